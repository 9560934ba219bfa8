/*
 * Keeps one lazily created, process-wide object holding screen size, density, a network flag and
 * the application context, and builds image URLs and photo file names from them. Metrics come from
 * the system resources when the object is built and are replaced by the given context's resources
 * on init. Init also stores the context that getOssPath needs, so before init getOssPath returns
 * an empty string. The URL builders add image-processing suffixes such as @50w_50h_1e_1c.src to
 * paths under Config.SERVER_URL.
 */
package cn.galnotro.doctor.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 屏幕尺寸、图片地址、网络状态等
 */
public class UIHelper {

	private static UIHelper instance;

	private Context context;
	private int screenWidth;
	private int screenHeight;
	private float density;
	/** 网络是否连接，默认已连接 */
	private boolean netWork = true;

	private UIHelper() {
		// 未init前先用系统的屏幕参数
		setMetrics(Resources.getSystem().getDisplayMetrics());
	}

	/**
	 * Synchronized so that concurrent first calls create just one instance; every later call
	 * returns that same object.
	 */
	public static synchronized UIHelper getInstance() {
		if (instance == null) {
			instance = new UIHelper();
		}
		return instance;
	}

	/**
	 * 初始化屏幕参数，并保存应用的Context
	 */
	public void init(Context context) {
		Context app = context.getApplicationContext();
		// Keeps the application context when there is one and falls back to the given context only
		// when getApplicationContext returns null.
		this.context = app == null ? context : app;
		setMetrics(context.getResources().getDisplayMetrics());
	}

	/**
	 * init时保存的应用Context，未init时为null
	 */
	public Context getContext() {
		return context;
	}

	private void setMetrics(DisplayMetrics dm) {
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/** dp转px（宽） */
	public int getWidthPixels(int dp) {
		// Rounds to the nearest pixel: with density 1.5, 10 dp gives (int)(15.0 + 0.5) = 15, and
		// 11 dp gives (int)(16.5 + 0.5) = 17.
		return (int) (dp * density + 0.5f);
	}

	/** dp转px（高） */
	public int getHeightPixels(int dp) {
		// Same formula as getWidthPixels, because a single density value serves both axes.
		return (int) (dp * density + 0.5f);
	}

	public boolean isNetWork() {
		return netWork;
	}

	public void setNetWork(boolean netWork) {
		this.netWork = netWork;
	}

	/**
	 * 当前是否有可用网络
	 */
	public boolean getCurNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reads the live state and leaves the netWork flag unchanged. There is no connectivity
		// service, or no active network, the result is false.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 震动提示
	 */
	public void vibrator(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Does nothing on a device without a vibrator.
		if (vibrator == null || !vibrator.hasVibrator()) {
			return;
		}
		try {
			vibrator.vibrate(200);
		} catch (SecurityException e) {
			LogHelper.v("vibrate " + e);
		}
	}

	/**
	 * 聊天图片的OSS地址（登录后由服务器取得并保存），未知时为""
	 */
	public String getOssPath() {
		if (context == null) {
			return "";
		}
		// Reads key oss_path from the config preferences; a missing value becomes an empty string.
		String path = SharedHelper.getKey(context, "config", "oss_path");
		return path == null ? "" : path;
	}

	/**
	 * 拍照/上传的图片文件名
	 */
	public String getPhotoFileName() {
		// The quoted IMG is literal, followed by eight date digits, an underscore and nine time
		// digits that include milliseconds. Two calls within the same millisecond therefore give
		// the same name.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmssSSS", Locale.CHINA).format(new Date()) + ".jpg";
	}

	public String getUUID() {
		return UUID.randomUUID().toString();
	}

	/** 图片服务器（OSS bucket test-base）地址 */
	private String getBaseUrl() {
		return Config.SERVER_URL + "files/test-base/";
	}

	/** 图片处理后缀：按宽高缩放裁剪 */
	private String sizeSuffix(int width, int height) {
		// For example, sizeSuffix(50, 50) gives @50w_50h_1e_1c.src.
		return "@" + width + "w_" + height + "h_1e_1c.src";
	}

	public String getDoctorHeadUrl(String doctorId, int width, int height) {
		return getBaseUrl() + "doctor/headimg/" + doctorId + ".jpg" + sizeSuffix(width, height);
	}

	public String getMemberHeadUrl(String memberId, int width, int height) {
		return getBaseUrl() + "member/headimg/" + memberId + ".jpg" + sizeSuffix(width, height);
	}

	public String getDoctorQrsceneUrl(String doctorId, int width, int height) {
		return getBaseUrl() + "doctor/qrscene/" + doctorId + ".jpg" + sizeSuffix(width, height);
	}

	public String getDoctorQrsceneEmptyUrl(int width, int height) {
		return getBaseUrl() + "doctor/qrscene/empty.jpg" + sizeSuffix(width, height);
	}

	/**
	 * 聊天图片缩略图地址（宽为width）
	 */
	public String getChatMinUrl(String url, int width) {
		// Width only: width 200 gives url + @200w_1e_1c.src.
		return url + "@" + width + "w_1e_1c.src";
	}

	/**
	 * 图片处理地址：质量、宽、高
	 */
	public String getSeniorOssUrl(String url, int quality, int width, int height) {
		return url + "@" + width + "w_" + height + "h_1e_1c_" + quality + "Q.src";
	}

	/**
	 * 图片处理地址：质量、宽、高、圆角半径
	 */
	public String getSeniorOssUrl(String url, int quality, int width, int height, int radius) {
		// Adds the radius after the quality. Quality 90, 100 by 100 and radius 10 give
		// @100w_100h_1e_1c_90Q_10-2ci.src.
		return url + "@" + width + "w_" + height + "h_1e_1c_" + quality + "Q_" + radius + "-2ci.src";
	}
}
