/*
 * Input-bar event that also carries the typed text, keeping the parent's action and tag.
 */
package cn.galnotro.doctor.event;

/**
 * 输入栏发送文本事件，sendContent 是输入的文字。
 */
public class InputBottomBarTextEvent extends InputBottomBarEvent {

	public String sendContent;

	public InputBottomBarTextEvent(int action, String sendContent, Object tag) {
		super(action, tag);
		this.sendContent = sendContent;
	}

}
