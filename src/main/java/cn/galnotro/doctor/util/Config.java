/*
 * Holds global settings used by the network helpers. The server base URL comes from the
 * galnotro.server system property when set and is made to end with a slash. The class also holds
 * shared key and Intent extra names, plus a helper that opens the installer for a downloaded APK.
 */
package cn.galnotro.doctor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 全局配置
 */
public class Config {

	/** 服务器地址，以 "/" 结尾（测试时改为本机服务的端口） */
	public static String SERVER_URL = withSlash(System.getProperty("galnotro.server", "http://127.0.0.1:8080/"));

	/** 未登录时的密钥：密码的DES密钥及登录、注册、短信、重置密码的签名密钥 */
	public static final String APP_KEY = "gln2015doctor";

	/** 推送消息跳转的导航（Intent参数名） */
	public static final String NAVIGATION_KEY = "navigation";

	/** 在线咨询订单ID（Intent参数名） */
	public static final String ORDER_ONLINE_ID = "orderOnlineId";

	private static String withSlash(String url) {
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * 安装下载好的APK
	 */
	public static void openInstall(File apk, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
