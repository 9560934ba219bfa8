/*
 * Event carrying one pulled chat message. After the no-argument constructor, message stays null
 * until setMessage is called.
 */
package cn.galnotro.doctor.event;

import cn.galnotro.doctor.bean.chat.PullMessage;

public class ChatMessageConsultEvent {

	private PullMessage message;

	public ChatMessageConsultEvent(){
		
	}
	public ChatMessageConsultEvent(PullMessage message) {
		this.message = message;
	}

	public PullMessage getMessage() {
		return message;
	}

	public void setMessage(PullMessage message) {
		this.message = message;
	}

}
