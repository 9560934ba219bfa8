/*
 * Wraps a non-cancelable ProgressDialog for one Activity. show and dismiss check the current state
 * first, so repeated calls do nothing extra.
 */
package cn.galnotro.doctor.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 模态进度对话框，每个Activity一个
 */
public class ProssDialogHelper {

	private static final String DEFAULT_MESSAGE = "请稍候...";

	private final Activity activity;
	private final ProgressDialog dialog;

	private ProssDialogHelper(Activity activity) {
		this.activity = activity;
		// 标签页中的Activity用父Activity的窗口显示对话框
		dialog = new ProgressDialog(activity.getParent() != null ? activity.getParent() : activity);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(DEFAULT_MESSAGE);
	}

	public static ProssDialogHelper getInstance(Activity activity) {
		return new ProssDialogHelper(activity);
	}

	public void show() {
		// Showing is skipped while the Activity is finishing, because its window is going away.
		if (!activity.isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * 设置提示文字，null时恢复默认
	 */
	public void setMessage(String message) {
		dialog.setMessage(message == null ? DEFAULT_MESSAGE : message);
	}
}
