/*
 * Base push-notification event holding one PushMessage, reachable directly and through accessors;
 * null if built without arguments.
 */
package cn.galnotro.doctor.event;

import cn.galnotro.doctor.bean.message.PushMessage;

public class ReceiverBaseEvent {
	public ReceiverBaseEvent() {
	}

	public ReceiverBaseEvent(PushMessage notifyBean) {
		this.data = notifyBean;
	}

	public PushMessage data;

	public PushMessage getData() {
		return data;
	}

	public void setData(PushMessage data) {
		this.data = data;
	}

}
