/*
 * Stores values in a private SharedPreferences file chosen by name: strings as they are, other
 * objects through Java serialization and Base64. Every write uses commit, which saves to disk
 * before returning.
 */
package cn.galnotro.doctor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * SharedPreferences存取：字符串原样保存，对象序列化后以Base64保存
 */
public class SharedHelper {

	private static SharedPreferences getShared(Context context, String sharedName) {
		return context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
	}

	public static void setKey(Context context, String sharedName, String key, String value) {
		getShared(context, sharedName).edit().putString(key, value).commit();
	}

	/**
	 * 没有保存时返回null
	 */
	public static String getKey(Context context, String sharedName, String key) {
		return getShared(context, sharedName).getString(key, null);
	}

	public static void removeKey(Context context, String sharedName, String key) {
		getShared(context, sharedName).edit().remove(key).commit();
	}

	/**
	 * 保存对象（须实现Serializable），对象为null时删除
	 */
	public static <T> void setObject(Context context, String sharedName, String key, T t) {
		if (t == null) {
			// A null object removes the key, so getObject then returns null.
			removeKey(context, sharedName, key);
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(t);
			oos.close();
			// NO_WRAP keeps the Base64 on one line and matches the decode flag in getObject.
			setKey(context, sharedName, key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取对象，没有保存或读取失败时返回null
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getObject(Context context, String sharedName, String key) {
		String value = getKey(context, sharedName, key);
		// An empty stored string is treated as absent.
		if (value == null || value.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream ois = new AppObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
			try {
				return (T) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			// Bad Base64, stream errors and missing classes all end here and return null.
			e.printStackTrace();
			return null;
		}
	}

	/** 用应用的ClassLoader加载类 */
	private static class AppObjectInputStream extends ObjectInputStream {

		AppObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			try {
				// Classes resolve through the app's class loader first, falling back to the
				// default lookup if that fails.
				return Class.forName(desc.getName(), false, SharedHelper.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				return super.resolveClass(desc);
			}
		}
	}
}
