/*
 * Stand-in for the chat service's client (LeanCloud IM): a plain stand-in with the members the app
 * calls. The chat service itself is not rebuilt.
 */
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {

    public AVIMException(String message) {
        super(message);
    }
}
