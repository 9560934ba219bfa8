/*
 * Push-message event paired with code 20 in PushMessageType.
 */
package cn.galnotro.doctor.event;

import cn.galnotro.doctor.bean.message.PushMessage;

public class ContactsListReceiverEvent extends ReceiverBaseEvent {
	public ContactsListReceiverEvent(PushMessage data) {
		super(data);
	}

}
