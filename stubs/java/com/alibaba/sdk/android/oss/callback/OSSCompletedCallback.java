/*
 * Stand-in for the Aliyun OSS Android SDK (object storage client): it puts the file into the
 * stand-in server's store with a plain HTTP PUT to <endpoint><bucket>/<key>.
 * Result of an asynchronous request, called on a background thread.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<T1, T2> {

    void onSuccess(T1 request, T2 result);

    /** One of the two exceptions is set, the other is null. */
    void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
}
