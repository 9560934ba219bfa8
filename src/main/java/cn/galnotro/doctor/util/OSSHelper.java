/*
 * Wraps one OSSClient in a process-wide singleton for uploading local files. init must run before
 * any upload. Without it, the sync call logs and returns false, and the async call fails through
 * its callback. setObjectMetadata sets one content type, and every later request reuses it until
 * it is replaced.
 */
package cn.galnotro.doctor.util;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * OSS文件上传
 */
public class OSSHelper {

	private static OSSHelper instance;

	private OSSClient client;
	private ObjectMetadata objectMetadata;

	private OSSHelper() {
	}

	public static synchronized OSSHelper getInstance() {
		if (instance == null) {
			instance = new OSSHelper();
		}
		return instance;
	}

	/**
	 * 初始化OSS客户端
	 *
	 * @param endpoint OSS地址，如 Config.SERVER_URL + "oss/"
	 */
	public void init(Context context, String endpoint) {
		// The application context is used so that the client does not hold an Activity.
		client = new OSSClient(context.getApplicationContext(), endpoint);
	}

	/**
	 * 设置上传文件的类型，如 "image/jpeg"
	 */
	public void setObjectMetadata(String contentType) {
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType(contentType);
		this.objectMetadata = metadata;
	}

	/**
	 * 同步上传本地文件（在后台线程调用）
	 *
	 * @return 是否上传成功
	 */
	public boolean putObjectFromLocalFile(String bucketName, String objectKey, String localPath) {
		if (client == null) {
			LogHelper.v("OSS未初始化");
			return false;
		}
		try {
			// putObject blocks until the upload ends. Client errors and service errors are logged
			// separately, the latter with the HTTP status.
			client.putObject(createRequest(bucketName, objectKey, localPath));
			return true;
		} catch (ClientException e) {
			LogHelper.v("oss put " + objectKey + " " + e.getMessage());
		} catch (ServiceException e) {
			LogHelper.v("oss put " + objectKey + " " + e.getStatusCode() + " " + e.getMessage());
		}
		return false;
	}

	/**
	 * 异步上传本地文件，结果在后台线程回调
	 */
	public void asyncPutObjectFromLocalFile(String bucketName, String objectKey, String localPath,
			OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
		// The request is built before the null check so that the failure callback can receive it.
		PutObjectRequest request = createRequest(bucketName, objectKey, localPath);
		if (client == null) {
			// In this case the callback runs on the calling thread, not on a background thread.
			callback.onFailure(request, new ClientException("OSS未初始化"), null);
			return;
		}
		client.asyncPutObject(request, callback);
	}

	private PutObjectRequest createRequest(String bucketName, String objectKey, String localPath) {
		PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, localPath);
		// The same metadata object is attached to every request built after it is set.
		if (objectMetadata != null) {
			request.setMetadata(objectMetadata);
		}
		return request;
	}
}
