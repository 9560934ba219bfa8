package cn.galnotro.doctor.event;

/**
 * 输入栏事件。eventAction 是动作（文件事件：0 相册，1 拍照），tag 是输入栏的 tag（会话 id）。
 */
public class InputBottomBarEvent {

	public int eventAction;

	public Object tag;

	public InputBottomBarEvent(int action, Object tag) {
		this.eventAction = action;
		this.tag = tag;
	}

}
