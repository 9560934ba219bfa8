/*
 * Stand-in for the chat service's client (LeanCloud IM): a plain stand-in with the members the app
 * calls. The chat service itself is not rebuilt.
 * A message as it reaches a client: content is the JSON text of the message
 * (e.g. {"_lctype":-1,"_lctext":"hi"}), plus conversation id, sender, time (epoch ms) and id.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

    public enum AVIMMessageStatus {
        AVIMMessageStatusSending(1),
        AVIMMessageStatusSent(2),
        AVIMMessageStatusFailed(3);

        private final int statusCode;

        AVIMMessageStatus(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /** The status with this code, or null for an unknown code. */
        public static AVIMMessageStatus getMessageStatus(int statusCode) {
            for (AVIMMessageStatus status : values()) {
                if (status.statusCode == statusCode) {
                    return status;
                }
            }
            return null;
        }
    }

    private String content;
    private String conversationId;
    private String from;
    private long timestamp;
    private String messageId;

    public AVIMMessage() {
    }

    public AVIMMessage(String conversationId, String from, long timestamp, String messageId, String content) {
        this.conversationId = conversationId;
        this.from = from;
        this.timestamp = timestamp;
        this.messageId = messageId;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
