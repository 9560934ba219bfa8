/*
 * Wraps one instant-messaging client for the logged-in doctor. open stores the client id, gets the
 * client for that id, registers a default message handler and then opens the connection with the
 * caller's callback. Each incoming message for that id is copied into a PullMessage, its JSON
 * content is parsed into a chat Message, and the result is posted on the default EventBus as a
 * ChatMessageEvent. If the conversation is not marked as showing in NotificationUtils and a
 * context is available, a notification is also shown that opens IndexActivity. getClient and
 * getClientId return null until open has run.
 */
package cn.galnotro.doctor;

import android.content.Context;
import android.content.Intent;

import cn.galnotro.doctor.activity.IndexActivity;
import cn.galnotro.doctor.bean.chat.Message;
import cn.galnotro.doctor.bean.chat.PullMessage;
import cn.galnotro.doctor.enums.ChatMessageType;
import cn.galnotro.doctor.event.ChatMessageEvent;
import cn.galnotro.doctor.util.UIHelper;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.ypy.eventbus.EventBus;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 聊天客户端。open 之后 getClient() 即可使用；收到的消息转成 PullMessage，
 * 以 ChatMessageEvent 发出，不在屏幕上的会话再弹出通知。
 */
public class ChatClientManager {

    /**
     * Lazily created single instance; getInstance is synchronized so two threads cannot create two
     * managers.
     */
    private static ChatClientManager chatClientManager;

    private AVIMClient avimClient;
    private String clientId;

    /**
     * Unknown JSON properties are ignored, so extra fields in message content do not make parsing
     * fail and drop the message.
     */
    private ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static synchronized ChatClientManager getInstance() {
        if (chatClientManager == null) {
            chatClientManager = new ChatClientManager();
        }
        return chatClientManager;
    }

    private ChatClientManager() {
    }

    /**
     * The handler is registered before the connection opens, so messages that arrive right after
     * connecting are handled. The handler reads the clientId field each time a message arrives, so
     * a later open with another id changes which messages pass its filter.
     */
    public void open(String clientId, AVIMClientCallback callback) {
        this.clientId = clientId;
        avimClient = AVIMClient.getInstance(clientId);
        AVIMMessageManager.registerDefaultMessageHandler(new MessageHandler());
        avimClient.open(callback);
    }

    public AVIMClient getClient() {
        return avimClient;
    }

    public String getClientId() {
        return clientId;
    }

    private class MessageHandler extends AVIMMessageHandler {

        /**
         * Messages for any other client id, or with null content, are dropped. Content that fails
         * to parse is printed and dropped too, so neither an event nor a notification is produced.
         */
        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            // 只处理当前登录医生的消息
            if (client == null || !client.getClientId().equals(clientId) || message.getContent() == null) {
                return;
            }
            // Conversation, sender, timestamp and message id are copied first; parsing the content
            // is the only step that can abort.
            PullMessage pullMessage = new PullMessage();
            pullMessage.setConv_id(conversation.getConversationId());
            pullMessage.setFrom(message.getFrom());
            pullMessage.setTimestamp(message.getTimestamp());
            pullMessage.setMsg_id(message.getMessageId());
            try {
                pullMessage.setData(objectMapper.readValue(message.getContent(), Message.class));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The event is posted before the on-screen check, so an open chat view still gets the
            // message even though it gets no notification.
            EventBus.getDefault().post(new ChatMessageEvent(pullMessage));

            // 正在查看的会话不再通知
            if (!NotificationUtils.isShowing(pullMessage.getConv_id())) {
                Context context = UIHelper.getInstance().getContext();
                if (context != null) {
                    Message data = pullMessage.getData();
                    // Picture messages show a fixed placeholder text instead of _lctext; every
                    // other type uses _lctext as it is.
                    String content = data.get_lctype() == ChatMessageType.PICTURE.value() ? "[图片]" : data.get_lctext();
                    Intent intent = new Intent(context, IndexActivity.class);
                    // The intent is launched from a notification rather than from an activity, so
                    // it needs NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The conversation id is the tag, so a newer message from the same
                    // conversation replaces that conversation's earlier notification.
                    NotificationUtils.showNotification(context, pullMessage.getConv_id(), "您有一条新消息", content, intent);
                }
            }
        }
    }
}
