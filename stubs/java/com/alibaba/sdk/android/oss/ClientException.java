/*
 * Stand-in for the Aliyun OSS Android SDK (object storage client): it puts the file into the
 * stand-in server's store with a plain HTTP PUT to <endpoint><bucket>/<key>.
 * Raised when the request could not be made or its answer not read (no file, network error).
 */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
