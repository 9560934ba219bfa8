/*
 * Push-message event that only forwards its PushMessage to the base class.
 */
package cn.galnotro.doctor.event;

import cn.galnotro.doctor.bean.message.PushMessage;

public class UsercenterIndexReceiverEvent extends ReceiverBaseEvent {

	public UsercenterIndexReceiverEvent(PushMessage notifyBean) {
		super(notifyBean);
	}

}
