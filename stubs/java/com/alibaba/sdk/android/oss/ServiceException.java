/*
 * Stand-in for the Aliyun OSS Android SDK (object storage client): it puts the file into the
 * stand-in server's store with a plain HTTP PUT to <endpoint><bucket>/<key>.
 * Raised when the store answered the PUT with an error status.
 */
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {

    private final int statusCode;
    private final String rawMessage;

    public ServiceException(int statusCode, String message, String rawMessage) {
        super(message);
        this.statusCode = statusCode;
        this.rawMessage = rawMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRawMessage() {
        return rawMessage;
    }
}
