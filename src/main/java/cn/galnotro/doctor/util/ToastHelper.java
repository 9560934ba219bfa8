/*
 * Shows a short or long Android toast through one private method, which does nothing for a null
 * context and shows an empty text for a null message.
 */
package cn.galnotro.doctor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastHelper {

	public static void showToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	private static void show(Context context, String msg, int duration) {
		// 页面已关闭（如Fragment已脱离Activity）时不再提示
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg == null ? "" : msg, duration).show();
	}
}
