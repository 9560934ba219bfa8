/*
 * Keeps a set of tags for conversations currently on screen and builds notifications keyed by tag.
 * Screens add their tag when shown and remove it when hidden; ChatClientManager asks isShowing
 * before notifying. showNotification wraps the given intents in one PendingIntent, creates the
 * channel on API 26 and later, and posts an auto-cancelling notification.
 */
package cn.galnotro.doctor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * 聊天和推送的通知。tag 为正在屏幕上显示的会话 id，这些会话的消息不再通知。
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "chat";

    /**
     * Shared static set, always touched through the synchronized methods. Adding a tag twice and
     * removing it once leaves it absent.
     */
    private static final Set<String> tags = new HashSet<String>();

    public static synchronized void addTag(String tag) {
        tags.add(tag);
    }

    public static synchronized void removeTag(String tag) {
        tags.remove(tag);
    }

    public static synchronized boolean isShowing(String tag) {
        return tags.contains(tag);
    }

    /**
     * tag 相同的通知互相替换（聊天以会话 id 为 tag）。点击后依次打开 intents（最后一个在最上面）。
     */
    public static void showNotification(Context context, String tag, String title, String content, Intent... intents) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT makes a pending intent with the same request code take the new
        // extras; FLAG_IMMUTABLE is added from API 23, where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The tag's hash is the request code, so different tags normally get separate pending
        // intents. A null tag throws here, and intents must hold at least one intent.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, tag.hashCode(), intents, flags);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists does not add a second channel, so doing
            // this on every call is allowed.
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The notification is identified by the pair (tag, 0), so posting again with the same tag
        // replaces the one already shown.
        manager.notify(tag, 0, builder.build());
    }
}
