/*
 * Writes verbose logs under one tag when DEBUG is on; a null message prints as "null".
 */
package cn.galnotro.doctor.util;

import android.util.Log;

/**
 * 日志
 */
public class LogHelper {

	private static final String TAG = "doctor";

	/** 是否输出日志 */
	public static boolean DEBUG = true;

	public static void v(String msg) {
		if (DEBUG) {
			Log.v(TAG, String.valueOf(msg));
		}
	}
}
