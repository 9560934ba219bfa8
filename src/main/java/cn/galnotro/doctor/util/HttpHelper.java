/*
 * Fetches URLs with HttpURLConnection into memory and, for downLoadFile, onto storage. download
 * returns the body bytes only for a 200 reply and null otherwise. readAll buffers a stream in 8 KB
 * chunks and closes it. GalnotroHelper and AsyncImageLoader reuse download and readAll.
 */
package cn.galnotro.doctor.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class HttpHelper {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	/**
	 * 下载文件到SD卡（没有SD卡时到临时目录），在后台线程调用。
	 * 从不返回null：下载失败时返回的文件不存在。
	 */
	public static File downLoadFile(String url) {
		File dir;
		// External storage is used only when it is mounted; otherwise the JVM temp directory is
		// used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), "download");
		} else {
			dir = new File(System.getProperty("java.io.tmpdir"));
		}
		dir.mkdirs();
		File file = new File(dir, fileName(url));
		// Any earlier file with the same name is deleted first, so that after a failure no stale
		// copy remains and exists() can be tested.
		file.delete();

		byte[] data = download(url);
		if (data != null) {
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				LogHelper.v("download " + url + " " + e);
				// A partly written file is removed so that exists() reflects success.
				file.delete();
			}
		}
		return file;
	}

	/**
	 * 下载url的内容，失败时返回null。
	 */
	static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any status other than 200, such as 204 or 206, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			LogHelper.v("download " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 读完并关闭输入流。
	 */
	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Takes the last path segment before any query; for example, .../app/v2.apk?t=1 gives v2.apk,
	 * and a URL ending in / gives download.apk.
	 */
	private static String fileName(String url) {
		String name = url == null ? "" : url;
		int end = name.indexOf('?');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		return name.length() == 0 ? "download.apk" : name;
	}
}
