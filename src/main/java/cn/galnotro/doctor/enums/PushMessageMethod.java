/*
 * Gives the single push-message handling action an int code, read through value().
 */
package cn.galnotro.doctor.enums;

/**
 * 推送消息的处理方式
 */
public enum PushMessageMethod {
	/**
	 * 刷新
	 */
	REFRASH(1);

	private int value = 0;

	private PushMessageMethod(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
