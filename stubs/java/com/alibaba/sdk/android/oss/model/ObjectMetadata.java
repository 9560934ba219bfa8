/*
 * Stand-in for the Aliyun OSS Android SDK (object storage client): it puts the file into the
 * stand-in server's store with a plain HTTP PUT to <endpoint><bucket>/<key>.
 * Metadata sent with an object: only its content type.
 */
package com.alibaba.sdk.android.oss.model;

public class ObjectMetadata {

    private String contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
