/*
 * Push-message event that PushMessageType pairs with CONSULT_LIST, code 10.
 */
package cn.galnotro.doctor.event;

import cn.galnotro.doctor.bean.message.PushMessage;

public class ConsultListReceiverEvent extends ReceiverBaseEvent {

	public ConsultListReceiverEvent(PushMessage notifyBean) {
		super(notifyBean);
	}

}
