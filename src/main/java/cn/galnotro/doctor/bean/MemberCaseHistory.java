/*
 * Bean for one patient case-history entry: its id, the owning member's id, the creation time, a
 * remark and a list of attachments. It is not Serializable, unlike Member.
 */
package cn.galnotro.doctor.bean;

import java.util.Date;
import java.util.List;

/**
 * 患者病历
 */
public class MemberCaseHistory {

	private String id;
	private String memberId;
	private Date createTime;
	private String remark;
	/**
	 * Null until it is set, not an empty list, so code that loops over it must check for null.
	 */
	private List<Attachment> attachment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}
}
