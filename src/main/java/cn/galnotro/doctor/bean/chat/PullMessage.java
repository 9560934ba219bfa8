/*
 * Maps one pulled chat message record to and from JSON. The @JsonProperty names on the accessors
 * bind the hyphenated keys (ack-at, msg-id, conv-id, is-conv, is-room, from-ip) to
 * underscore-named fields. The data key binds to a nested Message. data starts as an empty
 * Message, so getData() returns a usable object until something stores null in it.
 */
package cn.galnotro.doctor.bean.chat;

import org.codehaus.jackson.annotate.JsonProperty;

public class PullMessage {

    private String ack_at;
    private String msg_id;
    private String conv_id;
    private boolean is_conv;
    private String from;
    private boolean bin;
    private long timestamp;
    private boolean is_room;
    private String from_ip;
    private String to;
    private int messageStatus;
    /**
     * Starts as a new empty Message so that callers can read data before any JSON sets it. A JSON
     * null or setData(null) replaces it with null.
     */
    private Message data = new Message();
    

    public int getMessageStatus() {
    	return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
    	this.messageStatus = messageStatus;
    }

	@JsonProperty("ack-at")
    public String getAck_at() {
        return ack_at;
    }
    @JsonProperty("ack-at")
    public void setAck_at(String ack_at) {
        this.ack_at = ack_at;
    }
    @JsonProperty("msg-id")
    public String getMsg_id() {
        return msg_id;
    }
    @JsonProperty("msg-id")
    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }
    @JsonProperty("conv-id")
    public String getConv_id() {
        return conv_id;
    }
    @JsonProperty("conv-id")
    public void setConv_id(String conv_id) {
        this.conv_id = conv_id;
    }
    @JsonProperty("is-conv")
    public boolean getIs_conv() {
        return is_conv;
    }
    @JsonProperty("is-conv")
    public void setIs_conv(boolean is_conv) {
        this.is_conv = is_conv;
    }
    @JsonProperty("from")
    public String getFrom() {
        return from;
    }
    @JsonProperty("from")
    public void setFrom(String from) {
        this.from = from;
    }
    @JsonProperty("bin")
    public boolean getBin() {
        return bin;
    }
    @JsonProperty("bin")
    public void setBin(boolean bin) {
        this.bin = bin;
    }
    /**
     * Stored as a long, so numeric timestamps beyond the int range are read without overflow.
     */
    @JsonProperty("timestamp")
    public long getTimestamp() {
        return timestamp;
    }
    @JsonProperty("timestamp")
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    @JsonProperty("is-room")
    public boolean getIs_room() {
        return is_room;
    }
    @JsonProperty("is-room")
    public void setIs_room(boolean is_room) {
        this.is_room = is_room;
    }
    @JsonProperty("from-ip")
    public String getFrom_ip() {
        return from_ip;
    }
    @JsonProperty("from-ip")
    public void setFrom_ip(String from_ip) {
        this.from_ip = from_ip;
    }
    @JsonProperty("to")
    public String getTo() {
        return to;
    }
    @JsonProperty("to")
    public void setTo(String to) {
        this.to = to;
    }
    @JsonProperty("data")
    public Message getData() {
        return data;
    }
    @JsonProperty("data")
    public void setData(Message data) {
        this.data = data;
    }
}
