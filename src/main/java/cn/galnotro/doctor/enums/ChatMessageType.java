/*
 * Maps integer message-kind codes 0 to -6 to constants with display labels; lookups by int or by
 * numeric string turn unknown codes into NULL.
 */
package cn.galnotro.doctor.enums;

public enum ChatMessageType {
	/**
	 * 未知类型
	 */
	NULL(0, "未知"),
	/**
	 * 文本消息
	 */
	TEXT(-1, "文本消息"),
	/**
	 * 图像消息
	 */
	PICTURE(-2, "图像"),
	/**
	 * 语音消息
	 */
	REDIO(-3, "音频"),
	/**
	 * 视频消息
	 */
	VIDEO(-4, "视频"),
	/**
	 * 地理位置消息
	 */
	POSITION(-5, "地理位置"),
	/**
	 * 文件消息
	 */
	FILE(-6, "通用文件");

	private int value = 0;

	private String text = "";

	private ChatMessageType(int value, String text) {
		this.value = value;
		this.text = text;
	}

	/**
	 * 转换成枚举值
	 */
	public static ChatMessageType valueStrOf(String valueStr) {
		// Throws NumberFormatException on null or non-numeric text. For example, "-2" parses to -2
		// and yields PICTURE. The built-in valueOf(String) matches constant names instead.
		int v = Integer.valueOf(valueStr);
		return valueOf(v);
	}

	/**
	 * 转换成枚举值
	 */
	public static ChatMessageType valueOf(int value) {
		ChatMessageType re;
		switch (value) {
		case 0:
			re = NULL;
			break;
		case -1:
			re = TEXT;
			break;
		case -2:
			re = PICTURE;
			break;
		case -3:
			re = REDIO;
			break;
		case -4:
			re = VIDEO;
			break;
		case -5:
			re = POSITION;
			break;
		case -6:
			re = FILE;
			break;
		// Any code outside 0 to -6, such as 5, falls back to NULL instead of throwing.
		default:
			re = NULL;
			break;
		}
		return re;
	}

	/**
	 * 提示信息
	 */
	public String text() {
		return text;
	}

	public int value() {
		return value;
	}

	public String valueStr() {
		return String.valueOf(value);
	}
}
