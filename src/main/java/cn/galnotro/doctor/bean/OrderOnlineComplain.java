/*
 * Bean for a complaint against an online order: the order reference, complaint text, creation and
 * finish times, the result text and a status code. It has no logic.
 */
package cn.galnotro.doctor.bean;

import java.util.Date;

/**
 * 订单申诉
 */
public class OrderOnlineComplain {

	private String id;
	private String onlineId;
	private String contents;
	private Date createTime;
	private Date finishTime;
	private String result;
	// 1 已处理
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOnlineId() {
		return onlineId;
	}

	public void setOnlineId(String onlineId) {
		this.onlineId = onlineId;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Only 1 (handled) has a meaning given here; other values are passed through as they are.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
