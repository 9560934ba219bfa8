/*
 * Stand-in for the Aliyun OSS Android SDK (object storage client): it puts the file into the
 * stand-in server's store with a plain HTTP PUT to <endpoint><bucket>/<key>.
 * No credentials: the stand-in store takes the file as it is.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OSSClient {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    private final Context context;
    private final String endpoint;

    /**
     * @param endpoint base address of the store, e.g. "http://127.0.0.1:8080/oss/"
     */
    public OSSClient(Context context, String endpoint) {
        this.context = context;
        this.endpoint = endpoint.endsWith("/") ? endpoint : endpoint + "/";
    }

    /**
     * Puts the file synchronously (not on the main thread).
     */
    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        File file = new File(request.getUploadFilePath() == null ? "" : request.getUploadFilePath());
        if (!file.isFile()) {
            throw new ClientException("file not found: " + request.getUploadFilePath());
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL(endpoint + encode(request.getBucketName()) + "/" + encodeKey(request.getObjectKey()));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            String contentType = request.getMetadata() == null ? null : request.getMetadata().getContentType();
            conn.setRequestProperty("Content-Type", contentType == null ? "application/octet-stream" : contentType);
            conn.setFixedLengthStreamingMode((int) file.length());
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                InputStream err = conn.getErrorStream();
                String body = err == null ? "" : read(err);
                throw new ServiceException(code, "put object failed: HTTP " + code, body);
            }
            InputStream ok = conn.getInputStream();
            if (ok != null) {
                read(ok);
            }
            return new PutObjectResult(code, conn.getHeaderField("ETag"));
        } catch (IOException e) {
            throw new ClientException(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Puts the file on a background thread; the callback is called there.
     */
    public void asyncPutObject(final PutObjectRequest request,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // This stub's asyncPutObject returns nothing and keeps no handle to the upload, so a
        // started upload cannot be cancelled or waited on. The SDK's asyncPutObject returns a task
        // object that allows both.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    PutObjectResult result = putObject(request);
                    if (callback != null) {
                        callback.onSuccess(request, result);
                    }
                } catch (ClientException e) {
                    if (callback != null) {
                        callback.onFailure(request, e, null);
                    }
                } catch (ServiceException e) {
                    if (callback != null) {
                        callback.onFailure(request, null, e);
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String encodeKey(String key) throws IOException {
        StringBuilder path = new StringBuilder();
        for (String part : (key == null ? "" : key).split("/", -1)) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(encode(part));
        }
        return path.toString();
    }

    private static String encode(String part) throws IOException {
        return URLEncoder.encode(part == null ? "" : part, "UTF-8").replace("+", "%20");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
