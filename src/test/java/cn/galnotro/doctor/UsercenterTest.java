/*
 * Robolectric tests of the me tab: its unread badges, the screens its entries start, the message
 * list and reader, and the consultation service toggles with their price dialog. Every test starts
 * from meTab(), edits rows through record(...), acts on views, and calls settle() before any
 * assertion that needs the app's answer. The "rows change only on the main thread" assertion shows
 * that those answers land there. Values are checked both in the record the app's requests see and
 * in the doctor object that stored() returns.
 */
package cn.galnotro.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.galnotro.doctor.activity.UsercenterBaseinfoActivity;
import cn.galnotro.doctor.activity.UsercenterIndexActivity;
import cn.galnotro.doctor.activity.UsercenterMessageActivity;
import cn.galnotro.doctor.activity.UsercenterMessageReadActivity;
import cn.galnotro.doctor.activity.UsercenterServiceActivity;
import cn.galnotro.doctor.activity.UsercenterWalletPayment;
import cn.galnotro.doctor.activity.UsercenterWalletWithdrawals;
import cn.galnotro.doctor.bean.message.PushMessage;
import cn.galnotro.doctor.enums.PushMessageMethod;
import cn.galnotro.doctor.event.MessageReceiverEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab, messages and service settings. */
public class UsercenterTest extends MeTabTestBase {

    @Test
    public void meTabBadgesUnreadMessagesAndOpensEachScreen() {
        // meTab() returns the me tab activity, but the tab bar badge belongs to the inherited
        // index activity, so the two badges are found in different activities.
        UsercenterIndexActivity me = meTab();
        TextView tabBadge = (TextView) index.findViewById(R.id.menu_point_usercenter);
        TextView entryBadge = (TextView) me.findViewById(R.id.txt_message_point);
        assertEquals(View.VISIBLE, tabBadge.getVisibility());
        assertEquals(View.VISIBLE, entryBadge.getVisibility());
        // Of the two messages only mr2 starts unread, so the entry badge reads "1".
        assertEquals("1", entryBadge.getText().toString());

        // A new message is pushed: IndexActivity passes it on and the tab asks the stand-in again.
        record("messageReceives", "mr1").put("isRead", 0);
        // The posted PushMessage is empty, so the new count comes from asking again and not from
        // the push; marking mr1 unread beforehand is what takes it from 1 to 2.
        com.ypy.eventbus.EventBus.getDefault().post(new MessageReceiverEvent(new PushMessage()));
        settle();
        assertEquals("2", entryBadge.getText().toString());
        assertEquals("2", tabBadge.getText().toString());

        // The two arrays pair up by index: each click must start the screen at the same index,
        // checked with nextIntent.
        int[] entries = {R.id.item_baseinfo, R.id.item_service, R.id.item_wallet_payment, R.id.item_wallet_withdrawals};
        Class<?>[] screens = {UsercenterBaseinfoActivity.class, UsercenterServiceActivity.class,
                UsercenterWalletPayment.class, UsercenterWalletWithdrawals.class};
        for (int i = 0; i < entries.length; i++) {
            me.findViewById(entries[i]).performClick();
            nextIntent(screens[i]);
        }
        // The messages entry is looked for among activities started for a result, because the me
        // tab waits for its answer before it refreshes the badges, as the next test shows.
        me.findViewById(R.id.item_message).performClick();
        assertEquals(UsercenterMessageActivity.class.getName(),
                shadowOf(me).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void openingAnUnreadMessageMarksItReadAndAPushReloadsTheList() {
        UsercenterIndexActivity me = meTab();
        me.findViewById(R.id.item_message).performClick();
        // The request is kept so that its intent can be passed back with the reader's result
        // through receiveResult further down.
        ShadowActivity.IntentForResult request = shadowOf(me).peekNextStartedActivityForResult();
        UsercenterMessageActivity messages = next(UsercenterMessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.listView_message);
        // populateItems lays out the rows so that getChildAt returns views; without it the list
        // has no children to inspect.
        shadowOf(list).populateItems();
        // Newest first: msg2 unread, msg1 read.
        assertEquals(2, list.getChildCount());
        // Row 0 is mr2, the newest, titled as a withdrawal arrival notice; its dot is visible
        // because it is unread, and row 1's dot is gone.
        assertEquals("提现到账通知", text(list.getChildAt(0), R.id.textView_message_title));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.textView_point).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.textView_point).getVisibility());

        // Opening the unread row fills the reader, writes isRead 1 into mr2 and hides that row's
        // dot, all checked below.
        shadowOf(list).performItemClick(0);
        UsercenterMessageReadActivity read = next(UsercenterMessageReadActivity.class);
        assertEquals("提现到账通知", text(read, R.id.textView_message_title));
        assertEquals("您申请的提现100.00元已到账。", text(read, R.id.textView_message_content));
        // The expected time is built from the same epoch milliseconds with the same pattern in the
        // JVM's default zone, not written as a fixed string.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1457740800000L)),
                text(read, R.id.textView_message_time));
        assertEquals(1, record("messageReceives", "mr2").get("isRead"));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.textView_point).getVisibility());

        // Back answers RESULT_OK, and the me tab's badges go once nothing is unread.
        messages.findViewById(R.id.btn_back).performClick();
        // Robolectric does not deliver the RESULT_OK to the me tab by itself, so the test passes
        // it on with receiveResult and the kept request intent.
        assertEquals(Activity.RESULT_OK, shadowOf(messages).getResultCode());
        shadowOf(me).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(messages).getResultIntent());
        settle();
        // With both messages read, the unread count is zero, and both badges are hidden rather
        // than showing "0".
        assertEquals(View.GONE, me.findViewById(R.id.txt_message_point).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.menu_point_usercenter).getVisibility());

        // Moving both messages to user d9 leaves d1 with none, so the freshly opened list shows
        // its empty view.
        record("messageReceives", "mr2").put("userId", "d9");
        record("messageReceives", "mr1").put("userId", "d9");
        messages = open(R.id.item_message, UsercenterMessageActivity.class);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.item_empty).getVisibility());
        // A push with the refresh method reloads the list.
        record("messageReceives", "mr1").put("userId", "d1");
        PushMessage push = new PushMessage();
        push.setMethods(PushMessageMethod.REFRASH.value());
        com.ypy.eventbus.EventBus.getDefault().post(new MessageReceiverEvent(push));
        // runAll runs the queued background work. The next assertion shows that the adapter stays
        // empty until settle() lets the main thread apply the rows, so both steps are needed to
        // reach the count of 1 that mr1's return to d1 gives.
        bg.runAll();
        assertEquals("rows change only on the main thread", 0, ((ListView) messages.findViewById(R.id.listView_message)).getAdapter().getCount());
        settle();
        assertEquals(1, ((ListView) messages.findViewById(R.id.listView_message)).getAdapter().getCount());
        assertEquals(View.GONE, messages.findViewById(R.id.item_empty).getVisibility());
    }

    @Test
    public void serviceTogglesAreKeptInTheStandInAndTheStoredDoctor() {
        // The doctor starts with both services on, so each first click turns a service off and the
        // second click turns it back on.
        meTab();
        UsercenterServiceActivity service = open(R.id.item_service, UsercenterServiceActivity.class);
        View priceRow = service.findViewById(R.id.item_service_setConsultPrice);
        ImageView consult = (ImageView) service.findViewById(R.id.imageView_isConsult_btn);
        assertEquals(View.VISIBLE, priceRow.getVisibility());
        // Turning consultation off writes referImgText 0 to the record and to the stored doctor.
        // It also hides the price row and switches the button, icon and label to the off drawables
        // and the gray colour.
        consult.performClick();
        settle();
        assertEquals(0, record("doctors", "d1").get("referImgText"));
        assertEquals(0, stored().getReferImgText());
        assertEquals(View.GONE, priceRow.getVisibility());
        assertEquals(R.drawable.btn_pers_off, res(consult));
        assertEquals(R.drawable.icon_pers_talk_nor, res((ImageView) service.findViewById(R.id.imageView_isConsult_icon)));
        assertEquals(color(R.color.common_gray_font), ((TextView) service.findViewById(R.id.textView_isConsult)).getCurrentTextColor());
        // The second click restores 1 and the price row; only the record, the row and the icon are
        // checked on the way back.
        consult.performClick();
        settle();
        assertEquals(1, record("doctors", "d1").get("referImgText"));
        assertEquals(View.VISIBLE, priceRow.getVisibility());
        assertEquals(R.drawable.icon_pers_talk_sel, res((ImageView) service.findViewById(R.id.imageView_isConsult_icon)));

        // The friend toggle follows the same pattern on addFriends, without a price row.
        ImageView friends = (ImageView) service.findViewById(R.id.imageView_isAddFriends_btn);
        friends.performClick();
        settle();
        assertEquals(0, record("doctors", "d1").get("addFriends"));
        assertEquals(0, stored().getAddFriends());
        assertEquals(R.drawable.btn_pers_off, res(friends));
        friends.performClick();
        settle();
        assertEquals(1, record("doctors", "d1").get("addFriends"));
    }

    @Test
    public void priceDialogSendsFenAndNothingWhenEmpty() {
        meTab();
        UsercenterServiceActivity service = open(R.id.item_service, UsercenterServiceActivity.class);
        // The price row opens a dialog prefilled in yuan, so the record's 2000 fen shows as "20".
        service.findViewById(R.id.item_service_setConsultPrice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText price = (EditText) dialog.findViewById(R.id.editText_password_new_check);
        assertEquals("20", price.getText().toString());

        // An empty field is refused: the dialog stays open and the record keeps 2000.
        price.setText("");
        dialog.findViewById(R.id.btn_popup_ok).performClick();
        settle();
        assertTrue(dialog.isShowing());
        assertEquals(2000, record("doctors", "d1").get("price"));

        // "25" yuan is sent as 25 × 100 = 2500 fen. It is saved in the record and the stored
        // doctor, and shown on the screen as "25" after the dialog closes.
        price.setText("25");
        dialog.findViewById(R.id.btn_popup_ok).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(2500, record("doctors", "d1").get("price"));
        assertEquals(2500, stored().getPrice());
        assertEquals("25", text(service, R.id.textView_consult_price));
    }
}
