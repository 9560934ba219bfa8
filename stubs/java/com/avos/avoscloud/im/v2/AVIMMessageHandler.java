/*
 * Stand-in for the chat service's client (LeanCloud IM): a plain stand-in with the members the app
 * calls. The chat service itself is not rebuilt.
 * Receives the messages of open clients once registered with AVIMMessageManager.
 */
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {

    public abstract void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client);
}
