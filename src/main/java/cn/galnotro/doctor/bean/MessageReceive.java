/*
 * Per-user receipt of a system notification, linking a user id and a message id to the embedded
 * Message and its read flag. UsercenterIndexActivity counts records with isRead 0 as unread.
 */
package cn.galnotro.doctor.bean;

/**
 * 通知接收记录
 */
public class MessageReceive {

	private String id;
	private String messageId;
	private String userId;
	// 0 未读，1 已读
	private int isRead;
	/**
	 * The embedded notification itself, alongside its messageId.
	 */
	private Message message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}
