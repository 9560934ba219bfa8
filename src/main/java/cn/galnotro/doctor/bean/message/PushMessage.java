/*
 * Push payload parsed from JSON by PushReceiver. It is Serializable so that PushReceiver can put
 * the whole object in the first activity intent under NAVIGATION_KEY.
 */
package cn.galnotro.doctor.bean.message;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushMessage implements Serializable {

	// 推送类型，见 PushMessageType
	private int actionType;
	// 处理方式，见 PushMessageMethod
	private int methods;
	/**
	 * title and text become the notification's title and text in PushReceiver.
	 */
	private String title;
	private String text;

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getMethods() {
		return methods;
	}

	public void setMethods(int methods) {
		this.methods = methods;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
