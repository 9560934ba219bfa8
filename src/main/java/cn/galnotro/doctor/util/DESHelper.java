/*
 * Encrypts a string with DES under a key cut or zero-padded to 8 bytes and returns Base64 text;
 * GalnotroHelper uses it for the fields listed in encryptFields.
 */
package cn.galnotro.doctor.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密（DES/ECB/PKCS5Padding），密钥取key的UTF-8字节前8位，不足补0
 */
public class DESHelper {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 加密并输出Base64（不换行）；加密失败返回""
	 */
	public static String encryptToBase64(String plain, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(key), "DES"));
			// A null plaintext is encrypted as the empty string instead of failing.
			byte[] data = cipher.doFinal((plain == null ? "" : plain).getBytes(UTF8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static byte[] keyBytes(String key) {
		byte[] bytes = new byte[8];
		if (key != null) {
			byte[] src = key.getBytes(UTF8);
			System.arraycopy(src, 0, bytes, 0, Math.min(8, src.length));
		}
		return bytes;
	}
}
