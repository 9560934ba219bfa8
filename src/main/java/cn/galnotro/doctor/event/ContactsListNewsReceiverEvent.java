/*
 * Push-message event that PushMessageType pairs with code 21, CONTACTS_LIST_NEWS.
 */
package cn.galnotro.doctor.event;

import cn.galnotro.doctor.bean.message.PushMessage;

public class ContactsListNewsReceiverEvent extends ReceiverBaseEvent {
	public ContactsListNewsReceiverEvent(PushMessage data) {
		super(data);
	}
}
