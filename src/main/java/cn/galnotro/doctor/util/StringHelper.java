/*
 * Holds string checks and money formatting.
 */
package cn.galnotro.doctor.util;

/**
 * 字符串工具
 */
public class StringHelper {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 分转元，如 1250 -> "12.50"
	 */
	public static String getStrAmountYuan(int fen) {
		// Widened to long so that Math.abs works even for Integer.MIN_VALUE; for example, -5 gives
		// sign -, 0 yuan and cent 5, so -0.05.
		long value = fen;
		String sign = value < 0 ? "-" : "";
		value = Math.abs(value);
		long cent = value % 100;
		return sign + (value / 100) + "." + (cent < 10 ? "0" : "") + cent;
	}
}
