/*
 * Bean for one wallet balance change: owner, payer code, amount in fen, remark and time. It has no
 * logic; the sign of the change is not stored in amount.
 */
package cn.galnotro.doctor.bean;

import java.util.Date;

/**
 * 钱包资金变动
 */
public class MoneyChange {

	private String id;
	private String owner;
	// "D" 表示支出
	private String payer;
	// 金额，单位分
	private Double amount;
	private String remark;
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPayer() {
		return payer;
	}

	public void setPayer(String payer) {
		this.payer = payer;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
