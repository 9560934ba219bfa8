/*
 * Push-message event paired with code 30 in PushMessageType.
 */
package cn.galnotro.doctor.event;

import cn.galnotro.doctor.bean.message.PushMessage;

public class MessageReceiverEvent extends ReceiverBaseEvent {

	public MessageReceiverEvent(PushMessage data) {
		super(data);
	}

}
