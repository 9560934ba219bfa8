/*
 * Serializable bean linking a doctor id to a member id, with the embedded Member, a first letter,
 * ask text and a status code. Being Serializable lets it be put in Intent or Bundle extras.
 */
package cn.galnotro.doctor.bean;

import java.io.Serializable;

/**
 * 医生与患者的联系人关系
 */
public class Contacts implements Serializable {

	private String id;
	private String doctorId;
	private String memberId;
	/**
	 * Both memberId and the embedded Member are stored; nothing here keeps them consistent with
	 * each other.
	 */
	private Member member;
	private String firstLetter;
	/**
	 * Free text; no rules are kept on it here.
	 */
	private String ask;
	// 0 等待接受，1 联系人
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
