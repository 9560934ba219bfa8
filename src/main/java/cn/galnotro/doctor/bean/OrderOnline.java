/*
 * Bean for an online-consultation order: chat conversation id, patient, price in fen, status code
 * and the doctor's unread count. The status is kept as a raw int and turned into an enum through
 * OrderStatus.valueOf.
 */
package cn.galnotro.doctor.bean;

import java.util.Date;

/**
 * 在线咨询订单
 */
public class OrderOnline {

	private String id;
	private String convId;
	private Date createTime;
	/**
	 * Count of messages in this order the doctor has not read; 0 when unset.
	 */
	private int doctorUnReadMsg;
	private Member member;
	private String memberId;
	private String doctorId;
	// 价格，单位分
	private int price;
	// 订单状态，见 OrderStatus
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConvId() {
		return convId;
	}

	public void setConvId(String convId) {
		this.convId = convId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getDoctorUnReadMsg() {
		return doctorUnReadMsg;
	}

	public void setDoctorUnReadMsg(int doctorUnReadMsg) {
		this.doctorUnReadMsg = doctorUnReadMsg;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * Raw code; OrderStatus.valueOf maps unlisted codes to CANCEL, so for example 1 reads as
	 * cancelled.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
