/*
 * Stand-in for the chat service's client (LeanCloud IM): a plain stand-in with the members the app
 * calls. The chat service itself is not rebuilt.
 * One client per client id; open() marks it open and answers done(this, null) at once.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.HashMap;
import java.util.Map;

public class AVIMClient {

    private static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();

    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<String, AVIMConversation>();
    private volatile boolean open;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    public String getClientId() {
        return clientId;
    }

    public void open(AVIMClientCallback callback) {
        open = true;
        if (callback != null) {
            callback.done(this, null);
        }
    }

    boolean isOpen() {
        return open;
    }

    public synchronized AVIMConversation getConversation(String conversationId) {
        AVIMConversation conversation = conversations.get(conversationId);
        if (conversation == null) {
            conversation = new AVIMConversation(conversationId);
            conversations.put(conversationId, conversation);
        }
        return conversation;
    }
}
