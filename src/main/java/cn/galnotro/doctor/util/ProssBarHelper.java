/*
 * Shows a spinner over an Activity's content view without blocking input. getInstance makes a new
 * helper on each call, so show and dismiss must use the same instance to act on the same bar. The
 * bar is created and added on the first show; after that it is only shown or hidden.
 */
package cn.galnotro.doctor.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 非模态的加载进度（页面中间的圆形进度条，不挡住操作），每个Activity一个
 */
public class ProssBarHelper {

	private final Activity activity;
	private ProgressBar progressBar;

	private ProssBarHelper(Activity activity) {
		this.activity = activity;
	}

	public static ProssBarHelper getInstance(Activity activity) {
		return new ProssBarHelper(activity);
	}

	public void show() {
		if (progressBar == null) {
			View content = activity.findViewById(android.R.id.content);
			// If the content view is missing or is not a ViewGroup, show does nothing and
			// isShowing stays false.
			if (!(content instanceof ViewGroup)) {
				return;
			}
			progressBar = new ProgressBar(activity);
			progressBar.setIndeterminate(true);
			// Only FrameLayout params carry a gravity for centering; in other containers the bar
			// gets default placement.
			if (content instanceof FrameLayout) {
				((FrameLayout) content).addView(progressBar, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			} else {
				((ViewGroup) content).addView(progressBar, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		// bringToFront keeps the bar above views added to the content after it.
		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	public boolean isShowing() {
		return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
	}
}
