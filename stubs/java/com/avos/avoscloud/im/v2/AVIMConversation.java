/*
 * Stand-in for the chat service's client (LeanCloud IM): a plain stand-in with the members the app
 * calls. The chat service itself is not rebuilt.
 * A conversation of a client, known by its id.
 */
package com.avos.avoscloud.im.v2;

public class AVIMConversation {

    private final String conversationId;

    AVIMConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
