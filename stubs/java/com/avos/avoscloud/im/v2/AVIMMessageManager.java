/*
 * Stand-in for the chat service's client (LeanCloud IM): a plain stand-in with the members the app
 * calls. The chat service itself is not rebuilt.
 * The way a message reaches the app: the (stand-in) chat service calls receive(clientId, message),
 * and the registered default handler gets it on the main thread if that client is open.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

public class AVIMMessageManager {

    private static volatile AVIMMessageHandler defaultHandler;

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }

    /**
     * Delivers a message to the client with this id. Returns false (and delivers nothing) when no
     * handler is registered or the client is not open.
     */
    public static boolean receive(String clientId, final AVIMMessage message) {
        final AVIMMessageHandler handler = defaultHandler;
        final AVIMClient client = AVIMClient.getInstance(clientId);
        if (handler == null || !client.isOpen() || message == null) {
            return false;
        }
        final AVIMConversation conversation = client.getConversation(message.getConversationId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onMessage(message, conversation, client);
            }
        });
        return true;
    }
}
