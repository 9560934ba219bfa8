/*
 * Bean for a system notification with id, title, contents and creation time. It is a different
 * class from the chat Message that ChatClientManager parses message content into.
 */
package cn.galnotro.doctor.bean;

import java.util.Date;

/**
 * 系统通知
 */
public class Message {

	private String id;
	private String title;
	private String contents;
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
}
