/*
 * Holds the file URL of one case-history attachment, listed under MemberCaseHistory.
 */
package cn.galnotro.doctor.bean;

/**
 * 病历附件
 */
public class Attachment {

	private String fileUrl;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
