/*
 * Handles push broadcasts. The JSON in the PushService.DATA extra is parsed into a PushMessage,
 * and its actionType is mapped to a PushMessageType. The event for that type is posted, and then a
 * notification is shown that opens the type's activities. If parsing fails, the push is printed
 * and dropped; if building the event fails, the error is printed but the notification is still
 * shown.
 */
package cn.galnotro.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.galnotro.doctor.bean.message.PushMessage;
import cn.galnotro.doctor.enums.PushMessageType;
import cn.galnotro.doctor.event.EmptyEvent;
import cn.galnotro.doctor.util.Config;

import com.avos.avoscloud.PushService;
import com.ypy.eventbus.EventBus;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 推送消息。发出推送类型对应的事件，并弹出通知，点击后打开主页（进入推送对应的菜单）及推送类型的页面。
 */
public class PushReceiver extends BroadcastReceiver {

    /** 推送广播的 action（推送里指定，清单中注册） */
    public static final String ACTION = "cn.galnotro.doctor.action.PUSH";

    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessage pushMessage;
        try {
            // Unknown JSON properties are ignored, so extra fields in the push do not cause it to
            // be dropped.
            pushMessage = objectMapper.readValue(intent.getStringExtra(PushService.DATA), PushMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        PushMessageType type = PushMessageType.valueOf(pushMessage.getActionType());
        try {
            // EmptyEvent 只有无参构造，其他事件以 PushMessage 构造
            Class<?> cls = type.getEventClass();
            // Any event class other than EmptyEvent needs a public constructor taking a
            // PushMessage, because getConstructor only finds public ones; otherwise the exception
            // is printed and no event is posted.
            EventBus.getDefault().post(cls == EmptyEvent.class ? new EmptyEvent()
                    : cls.getConstructor(PushMessage.class).newInstance(pushMessage));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Class<?>[] activityCls = type.getAvtivityClasss();
        // The intents are launched in array order, so the last activity ends up on top. An empty
        // class array makes the access to intents[0] throw.
        Intent[] intents = new Intent[activityCls.length];
        for (int i = 0; i < activityCls.length; i++) {
            intents[i] = new Intent(context, activityCls[i]);
        }
        // 第一个是主页
        intents[0].putExtra(Config.NAVIGATION_KEY, pushMessage);
        // The first intent carries the whole PushMessage under NAVIGATION_KEY, which is possible
        // because it is Serializable. It also needs NEW_TASK since it is started from outside any
        // activity.
        intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The tag is "push" followed by the type, for example "push3" for actionType 3, so a new
        // push of the same type replaces the previous one.
        NotificationUtils.showNotification(context, "push" + pushMessage.getActionType(),
                pushMessage.getTitle(), pushMessage.getText(), intents);
    }
}
