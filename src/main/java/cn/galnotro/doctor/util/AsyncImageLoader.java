/*
 * Loads bitmaps for ImageViews in three tiers: an in-memory LruCache keyed by URL, a disk cache of
 * files named by the MD5 hex of the URL, and then an HTTP download through HttpHelper. config must
 * be called on the singleton before disk caching works; until then getDiskFile returns null and
 * only memory is used. On a cache miss a LoadTask starts on the thread pool. Its background step
 * runs loadBitmap, and its UI-thread step stores the result in memory, then hands it to an event
 * or sets it on the view if the view's tag still matches. putBitMapToDisk fills the disk cache
 * from a local file, recompressing it to a size limit.
 */
package cn.galnotro.doctor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

import cn.galnotro.doctor.event.BaseAsyncEvent;

/**
 * 异步加载图片：先内存缓存，再磁盘缓存（应用缓存目录下），最后从网络下载。
 * ImageView的tag须为要显示的url，加载完成时tag已改变则不显示（列表复用）。
 */
public class AsyncImageLoader {

	/** 解码时的最大边长 */
	private static final int MAX_SIDE = 2048;

	private static AsyncImageLoader instance;

	private final LruCache<String, Bitmap> memCache;
	/** 磁盘缓存目录，config之前为null（只用内存缓存） */
	private File cacheDir;

	private AsyncImageLoader() {
		// Memory budget in kilobytes is one eighth of the VM heap limit; for example, a 256 MB
		// heap gives 262144 / 8 = 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entries are sized in KB to match the budget unit. The floor of 1 makes every
				// entry count against the budget, so bitmaps under 1 KB cannot pile up for free.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	/**
	 * Creates the shared loader lazily; synchronized so that two threads cannot build two caches.
	 */
	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * 设置磁盘缓存目录
	 */
	public void config(Context context) {
		// The result of mkdirs is ignored because writeFile re-creates the parent directory before
		// each write.
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		cacheDir = dir;
	}

	/**
	 * 加载图片并显示到ImageView（tag须等于url）
	 */
	public void loadImage(ImageView imageView, String url) {
		if (imageView == null || TextUtils.isEmpty(url)) {
			return;
		}
		// A memory hit is shown at once with no task; otherwise decoding happens off the UI
		// thread.
		Bitmap bitmap = memCache.get(url);
		if (bitmap != null) {
			setImageBitMap(imageView, bitmap, url);
			return;
		}
		// The thread pool executor lets several images load in parallel instead of queuing on
		// AsyncTask's serial default executor.
		new LoadTask(imageView, url, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 加载图片，结果交给event处理（失败时为null），不设置到ImageView
	 */
	public void loadImage(ImageView imageView, String url, BaseAsyncEvent<Bitmap> event) {
		// An empty URL counts as a finished load with a null bitmap, and a memory hit also
		// completes at once. In both cases the event's two callbacks run in order on the calling
		// thread.
		Bitmap bitmap = TextUtils.isEmpty(url) ? null : memCache.get(url);
		if (bitmap != null || TextUtils.isEmpty(url)) {
			event.onPreExecute();
			event.onPostExecute(bitmap);
			return;
		}
		// The imageView is passed along, but LoadTask does not touch it when an event is given.
		new LoadTask(imageView, url, event).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * ImageView的tag仍为url且图片不为空时显示
	 */
	public void setImageBitMap(ImageView imageView, Bitmap bitmap, String url) {
		// The tag check drops stale results: a recycled list row whose tag now holds another URL
		// keeps its current image.
		if (imageView != null && bitmap != null && url != null && url.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Returns false whenever config has not been called, because getDiskFile then gives null.
	 */
	public boolean containsFileFromDisk(String url) {
		File file = getDiskFile(url);
		return file != null && file.exists();
	}

	public void removeFileFromDisk(String url) {
		File file = getDiskFile(url);
		if (file != null) {
			file.delete();
		}
	}

	public void removeFileFromMem(String url) {
		if (url != null) {
			memCache.remove(url);
		}
	}

	/**
	 * 把本地图片按宽高缩小（0为不限），压缩到maxKb以内，存入url对应的磁盘缓存。
	 * 没有磁盘缓存目录时存入内存缓存。
	 *
	 * @param async true时在后台执行，结果交给event（可为null），并立即返回true
	 * @return 是否成功
	 */
	public boolean putBitMapToDisk(final String url, final String localPath, final int width, final int height,
			final int maxKb, boolean async, final BaseAsyncEvent<Boolean> event) {
		// The synchronous path returns the real outcome. The async path below always returns true
		// and reports the real outcome only through event.
		if (!async) {
			return putBitMapToDisk(url, localPath, width, height, maxKb);
		}
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				if (event != null) {
					event.onPreExecute();
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return putBitMapToDisk(url, localPath, width, height, maxKb);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (event != null) {
					event.onPostExecute(success);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

	private boolean putBitMapToDisk(String url, String localPath, int width, int height, int maxKb) {
		// Fails early on a missing URL or source file, before any decoding.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
			return false;
		}
		Bitmap bitmap = decodeFile(localPath, width, height);
		if (bitmap == null) {
			return false;
		}
		// Without a disk directory, the decoded bitmap itself goes into memory so that later loads
		// still find it.
		File file = getDiskFile(url);
		if (file == null) {
			memCache.put(url, bitmap);
			return true;
		}
		// Starts at JPEG quality 90 and steps down by 10 until the output fits maxKb or quality
		// reaches 10. For example, with maxKb 100 and 180 KB at quality 90, it retries at 80, 70
		// and so on. maxKb 0 skips the loop.
		int quality = 90;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (maxKb > 0 && out.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		boolean success = writeFile(file, out.toByteArray());
		// Drops any older memory entry so the next load reads the new file from disk.
		if (success) {
			memCache.remove(url);
		}
		return success;
	}

	private File getDiskFile(String url) {
		if (cacheDir == null || url == null) {
			return null;
		}
		// The MD5 hex of the URL gives a fixed-length file name with no path characters.
		return new File(cacheDir, md5(url));
	}

	/** 读取图片：磁盘缓存 -> 网络（下载后存入磁盘缓存） */
	private Bitmap loadBitmap(String url) {
		File file = getDiskFile(url);
		if (file != null && file.exists()) {
			// Disk images are decoded with the same side cap as downloads.
			Bitmap bitmap = decodeFile(file.getPath(), MAX_SIDE, MAX_SIDE);
			if (bitmap != null) {
				return bitmap;
			}
			// A file that exists but will not decode is deleted, so the download below replaces
			// it.
			file.delete();
		}
		byte[] data = HttpHelper.download(url);
		if (data == null) {
			return null;
		}
		// Only data that decodes is written to disk, and the raw downloaded bytes are stored
		// rather than a re-encoded bitmap.
		Bitmap bitmap = decodeBytes(data);
		if (bitmap != null && file != null) {
			writeFile(file, data);
		}
		return bitmap;
	}

	private static boolean writeFile(File file, byte[] data) {
		// Writes to a .tmp sibling and then renames it over the target, so a cache read never sees
		// a half-written file.
		File tmp = new File(file.getPath() + ".tmp");
		// 缓存目录可能已被系统清理
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			file.delete();
			return tmp.renameTo(file);
		} catch (Exception e) {
			LogHelper.v("write image " + e);
			tmp.delete();
			return false;
		}
	}

	private static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the bounds, so the sample size is chosen before any pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static Bitmap decodeBytes(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, MAX_SIDE, MAX_SIDE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** 缩小到不超过宽高（0为不限）的2的幂 */
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		// Doubles the sample while halving once more still leaves the side at or above the target.
		// For example, width 5000 with target 2048: 5000/2 = 2500 >= 2048 gives sample 2, then
		// 5000/4 = 1250 stops, so the result is 2500 wide. The height loop continues from the
		// width's sample.
		int sample = 1;
		if (width > 0) {
			while (options.outWidth / (sample * 2) >= width) {
				sample *= 2;
			}
		}
		if (height > 0) {
			while (options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		return sample;
	}

	private static String md5(String text) {
		try {
			// Produces lowercase hex with two digits per byte; if hashing fails, the decimal
			// hashCode becomes the file name.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}

	/**
	 * Runs one load request, carrying the target view, URL and optional event from the UI thread
	 * to the worker and back.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView imageView;
		private final String url;
		private final BaseAsyncEvent<Bitmap> event;

		LoadTask(ImageView imageView, String url, BaseAsyncEvent<Bitmap> event) {
			this.imageView = imageView;
			this.url = url;
			this.event = event;
		}

		@Override
		protected void onPreExecute() {
			if (event != null) {
				event.onPreExecute();
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadBitmap(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Successful loads enter the memory cache before delivery, so the next loadImage for
			// this URL is an immediate hit.
			if (bitmap != null) {
				memCache.put(url, bitmap);
			}
			// With an event, the bitmap (null on failure) goes only to the event and the view is
			// left alone.
			if (event != null) {
				event.onPostExecute(bitmap);
			} else {
				setImageBitMap(imageView, bitmap, url);
			}
		}
	}
}
