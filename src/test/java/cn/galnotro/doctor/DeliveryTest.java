/*
 * Feeds the app events from outside, namely chat messages, push broadcasts and network changes,
 * and checks that each reaches the screen waiting for it. The effects checked are badges, unread
 * counts, open chats, notifications and reloaded lists. Each test logs in, opens the screens it
 * watches, edits the shared fake data where a reload should show a change, then fires the event.
 * chat, push and connectivityChanged each settle before returning, so assertions see the handled
 * result. The data override adds order o7 and marks every message read, so the starting counts are
 * known.
 */
package cn.galnotro.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.galnotro.doctor.activity.ConsultDetailActivity;
import cn.galnotro.doctor.activity.ContactsListNewActivity;
import cn.galnotro.doctor.activity.IndexActivity;
import cn.galnotro.doctor.activity.UsercenterMessageActivity;
import cn.galnotro.doctor.adapter.MultipleItemAdapter;
import cn.galnotro.doctor.bean.OrderOnline;
import cn.galnotro.doctor.enums.PushMessageMethod;
import cn.galnotro.doctor.enums.PushMessageType;
import cn.galnotro.doctor.fragment.ChatFragment;
import cn.galnotro.doctor.util.UIHelper;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat messages, pushes and the network state reach the screens that wait for them. */
public class DeliveryTest extends AppTestBase {

    /** Order o7 (conv-o7) is this class's own, so no chat left open by another test tags it; all messages read. */
    @Override
    @SuppressWarnings("unchecked")
    protected void data(Map<String, Object> data) {
        List<Map<String, Object>> orders = (List<Map<String, Object>>) data.get("orders");
        // Copies the second order so o7 keeps its other fields; only id, conversation and doctor
        // unread count are replaced, and the original map is left as it was.
        Map<String, Object> o7 = new HashMap<String, Object>(orders.get(1));
        o7.put("id", "o7");
        o7.put("convId", "conv-o7");
        o7.put("doctorUnReadMsg", 0);
        orders.add(o7);
        // With every message marked read the Me badge starts hidden, which the message push test
        // asserts before pushing.
        for (Map<String, Object> r : (List<Map<String, Object>>) data.get("messageReceives")) {
            r.put("isRead", 1);
        }
    }

    @Test
    public void chatMessageRaisesConsultBadgeAndOrderUnread() {
        // The consult badge starts at 2. One message on o2's conversation raises it to 3 and
        // raises o2's unread count in the list to 3.
        IndexActivity idx = loginToIndex();
        TextView badge = (TextView) idx.findViewById(R.id.consult_index_message);
        assertEquals("2", badge.getText().toString());

        chat("conv-o2", "msg-a");
        assertEquals("3", badge.getText().toString());
        assertEquals(3, order(consultList(idx), "o2").getDoctorUnReadMsg());
    }

    @Test
    public void chatMessageShowsInOpenChatWithoutNotificationAndOtherOrderNotifies() {
        IndexActivity idx = loginToIndex();
        ListView list = consultList(idx);
        // Opens o2's chat by tapping its row, then reaches the message adapter through the chat
        // fragment's RecyclerView.
        int pos = position(list, "o2");
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        ConsultDetailActivity detail = next(ConsultDetailActivity.class);
        ChatFragment chat = (ChatFragment) detail.getFragmentManager().findFragmentById(R.id.fragment_chat);
        MultipleItemAdapter messages = (MultipleItemAdapter) ((RecyclerView) chat.getView()
                .findViewById(R.id.fragment_chat_rv_chat)).getAdapter();

        // A message for the open conversation lands in the chat and posts no notification; one for
        // o7 stays out of the chat and posts a notification.
        chat("conv-o2", "msg-a");
        assertNotNull(messages.getMessage("msg-a"));
        assertEquals(0, notifications().size());

        chat("conv-o7", "msg-b");
        assertNull(messages.getMessage("msg-b"));
        assertEquals(1, notifications().size());
    }

    @Test
    public void consultListPushReloadsTheList() {
        ListView list = consultList(loginToIndex());
        int rows = list.getCount();
        // Adds o8 to the data as a copy of o1, so only a reload can show the extra row.
        Map<String, Object> order = new HashMap<String, Object>(record("orders", "o1"));
        order.put("id", "o8");
        list("orders").add(order);

        push(PushMessageType.CONSULT_LIST);
        assertEquals(rows + 1, list.getCount());
    }

    @Test
    public void contactsNewsPushRaisesTabBadgeAndReloadsNewContacts() {
        IndexActivity idx = loginToIndex();
        Activity contacts = tab(idx, R.id.menu_contacts);
        contacts.findViewById(R.id.contacts_list_new_btn).performClick();
        ListView list = (ListView) next(ContactsListNewActivity.class).findViewById(R.id.lsvContactsNew);
        int rows = list.getCount();
        TextView badge = (TextView) idx.findViewById(R.id.contacts_index_message);
        assertEquals("1", badge.getText().toString());
        // Setting ct1 to status 0 adds a pending request, so the push should raise the tab badge
        // from 1 to 2 and reload the open new-contacts list.
        record("contacts", "ct1").put("status", 0);

        push(PushMessageType.CONTACTS_LIST_NEWS);
        assertEquals("2", badge.getText().toString());
        assertEquals(rows + 1, list.getCount());
    }

    @Test
    public void contactsPushReloadsTheContacts() {
        ListView list = (ListView) tab(loginToIndex(), R.id.menu_contacts).findViewById(R.id.lsvId);
        int rows = list.getCount();
        // ct3 becomes accepted, so the reloaded contacts list has one more row.
        record("contacts", "ct3").put("status", 1);

        push(PushMessageType.CONTACTS_LIST);
        assertEquals(rows + 1, list.getCount());
    }

    @Test
    public void messagePushShowsMeBadgeAndReloadsOpenMessageList() {
        IndexActivity idx = loginToIndex();
        tab(idx, R.id.menu_usercenter).findViewById(R.id.item_message).performClick();
        ListView list = (ListView) next(UsercenterMessageActivity.class).findViewById(R.id.listView_message);
        int rows = list.getCount();
        View badge = idx.findViewById(R.id.menu_point_usercenter);
        assertEquals(View.GONE, badge.getVisibility());
        // Adds an unread copy of mr1, which the push should turn into a visible Me dot and an
        // extra row in the open message list.
        Map<String, Object> receive = new HashMap<String, Object>(record("messageReceives", "mr1"));
        receive.put("isRead", 0);
        list("messageReceives").add(receive);

        push(PushMessageType.MESSAGE_LIST);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(rows + 1, list.getCount());
    }

    @Test
    public void tappingPushNotificationOpensIndexOnThePushTab() throws Exception {
        loginToIndex();
        push(PushMessageType.MESSAGE_LIST);

        // Sends the notification's PendingIntent as a tap would. The started Intents are taken in
        // order: first the message screen, then the index, which opens on the message tab C_TAB.
        notifications().get(0).contentIntent.send();
        nextIntent(UsercenterMessageActivity.class);
        IndexActivity idx = next(IndexActivity.class);
        assertEquals("C_TAB", idx.getTabHost().getCurrentTabTag());
        // The user picks another tab, leaves the app and comes back: that tab stays.
        idx.findViewById(R.id.menu_reserve).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(idx);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(idx);
        assertEquals("A_TAB", idx.getTabHost().getCurrentTabTag());
    }

    @Test
    public void startSendsThePushInstallationId() {
        loginToIndex();
        // After login, the device field of doctor record d1 holds this installation's push id.
        assertEquals(AVInstallation.getCurrentInstallation().getInstallationId(), record("doctors", "d1").get("device"));
    }

    @Test
    public void losingTheNetworkShowsTheBannerAndGettingItBackHidesIt() {
        // Reads the screen's private connectStatus dialog by reflection and saves the active
        // network so it can be restored later.
        Dialog banner = ReflectionHelpers.getField(consultActivity(loginToIndex()), "connectStatus");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        assertFalse(banner.isShowing());

        // A null active network plus the connectivity broadcast shows the banner and makes
        // UIHelper report no network. Restoring the saved network hides the banner again.
        shadowOf(cm).setActiveNetworkInfo(null);
        connectivityChanged();
        assertTrue(banner.isShowing());
        assertFalse(UIHelper.getInstance().isNetWork());

        shadowOf(cm).setActiveNetworkInfo(network);
        connectivityChanged();
        assertFalse(banner.isShowing());
    }

    /** The chat service delivers a text message of the patient to the doctor's open client. */
    private void chat(String convId, String msgId) {
        // Delivers to client d1, the logged-in doctor, from member m2 with the current time;
        // receive must report true, and settle then runs the app's handling.
        assertTrue(AVIMMessageManager.receive("d1", new AVIMMessage(convId, "m2", System.currentTimeMillis(), msgId,
                "{\"_lctype\":-1,\"_lctext\":\"医生您好\"}")));
        settle();
    }

    /** The push service's broadcast of a REFRASH push of this type. */
    private void push(PushMessageType type) {
        Intent intent = new Intent(PushReceiver.ACTION);
        // The payload carries the type's value as actionType and REFRASH's value as methods; the
        // text field holds the type's name, and the title is fixed.
        intent.putExtra(PushService.DATA, "{\"actionType\":" + type.value() + ",\"methods\":" + PushMessageMethod.REFRASH.value() + ",\"title\":\"通知\",\"text\":\"" + type + "\"}");
        // Sent as an app broadcast under PushReceiver.ACTION, then settled so receivers and any
        // reload have run.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    private void connectivityChanged() {
        // Sends the system connectivity broadcast; receivers read whatever active network was set
        // on the shadow ConnectivityManager.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    private List<android.app.Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification posted so far, as recorded by the shadow NotificationManager.
        return shadowOf(nm).getAllNotifications();
    }

    private Activity tab(IndexActivity idx, int menuId) {
        // Clicks a tab menu item, settles, and returns the index's current tab child.
        idx.findViewById(menuId).performClick();
        settle();
        return idx.getCurrentActivity();
    }

    private Activity consultActivity(IndexActivity idx) {
        // Returns the tab child registered under A_TAB, whichever tab is showing.
        return idx.getLocalActivityManager().getActivity("A_TAB");
    }

    private ListView consultList(IndexActivity idx) {
        return (ListView) consultActivity(idx).findViewById(R.id.lsvConsult);
    }

    private int position(ListView list, String orderId) {
        // Scans every list position, skipping items that are not orders, and fails when no order
        // has that id.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof OrderOnline && orderId.equals(((OrderOnline) item).getId())) {
                return i;
            }
        }
        throw new AssertionError("no order " + orderId);
    }

    private OrderOnline order(ListView list, String orderId) {
        // Reads the order object at that id's position, fetched at call time so it reflects
        // updates.
        return (OrderOnline) list.getItemAtPosition(position(list, orderId));
    }
}
