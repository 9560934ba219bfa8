/*
 * Drives the contacts tab under Robolectric, starting from login through the index's tab host. It
 * checks the letter-grouped patient list, its search mode, the new-contacts screen where pending
 * patients are accepted, and the patient detail with case history, picture preview and calling.
 * Each test seeds or edits the shared fake data through the inherited list and record helpers or
 * through addMember and addContact, then opens screens and reads them back. rows renders every
 * adapter row into text, and openRow taps one row and captures the detail Intent. openContacts
 * must run first, because it stores the index that assertBadges and the back and resume steps use.
 */
package cn.galnotro.doctor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.galnotro.doctor.activity.ConsultImgPreviewActivity;
import cn.galnotro.doctor.activity.ContactsDetailActivity;
import cn.galnotro.doctor.activity.ContactsListActivity;
import cn.galnotro.doctor.activity.ContactsListNewActivity;
import cn.galnotro.doctor.activity.IndexActivity;
import cn.galnotro.doctor.util.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts tab, new contacts and the contact detail with its case history. */
public class ContactsTest extends AppTestBase {
    /**
     * Set by openContacts to the logged-in index screen. assertBadges, the tab-bar lookup and the
     * back and pause/resume steps all read it, so each test opens contacts before using them.
     */
    private IndexActivity index;

    /**
     * Uses the stock data: two accepted contacts, each the first of its letter, so both rows show
     * a header. One pending contact makes both new-count badges read 1.
     */
    @Test
    public void contactsTabListsByLetterWithNewCountAndOpensDetail() {
        ContactsListActivity list = openContacts();
        assertEquals("L 李华|W 王芳|", rows(list));
        assertBadges(list, View.VISIBLE, "1");

        // openRow taps the row and returns the Intent sent to the detail screen, so the extras are
        // checked without starting that screen.
        Intent detail = openRow(list, "王芳");
        assertEquals("王芳", detail.getStringExtra("name"));
        // This member has no phone, so the tel extra is an empty string; the detail screen later
        // shows it as unbound.
        assertEquals("", detail.getStringExtra("tel"));
        assertEquals("m2", detail.getStringExtra("member_id"));
        // Only the prefix up to the '@' is checked; the message argument prints the full URL if
        // the check fails.
        assertTrue(detail.getStringExtra("head"),
                detail.getStringExtra("head").startsWith(Config.SERVER_URL + "files/test-base/member/headimg/m2.jpg@"));
        assertEquals("女", detail.getStringExtra("gender"));
        // The expected age comes from the same epoch-millisecond birthday through age(), so the
        // assertion stays right as the current date moves on.
        assertEquals(age(788918400000L) + "岁", detail.getStringExtra("age"));
    }

    /**
     * Adds a second L contact and a contact whose member m9 has no member record. The L header
     * then shows once, above the first L row, and the member-less row shows a dash as its name.
     */
    @Test
    public void letterHeaderOnlyOnFirstRowOfEachLetterAndDashWithoutMember() {
        addMember("m4", "刘洋");
        addContact("ct4", "m4", "L");
        addContact("ct5", "m9", "X");
        ContactsListActivity list = openContacts();
        assertEquals("L 刘洋|李华|W 王芳|X -|", rows(list));

        // A row reused for a contact without an image, or without a member, shows no other's avatar.
        ListView lv = (ListView) list.findViewById(R.id.lsvId);
        // Builds one row view and passes it back as the convertView for other positions, as a
        // scrolling list recycles rows. After the search header at 0, position 2 has an avatar, 1
        // has no image and 4 has no member.
        View row = lv.getAdapter().getView(2, null, lv);
        ImageView head = (ImageView) row.findViewById(R.id.contacts_item_head);
        lv.getAdapter().getView(1, row, lv);
        // Drains pending work, so any image load started for position 2 finishes before the check;
        // a late load into the view now bound to position 1 would make the drawable non-null.
        settle();
        assertNull(head.getDrawable());
        lv.getAdapter().getView(2, row, lv);
        // Rebinding to position 2 does give an avatar, so the null checks around it are not
        // passing merely because no image ever loads.
        assertNotNull(head.getDrawable());
        lv.getAdapter().getView(4, row, lv);
        assertNull(head.getDrawable());
    }

    /**
     * Adds a second L member whose name shares a character with the first, so one keyword can
     * match one row and a shorter one both.
     */
    @Test
    public void searchHidesBarsFiltersByNameAndReturnOrBackRestores() {
        addMember("m4", "李小华");
        addContact("ct4", "m4", "L");
        ContactsListActivity list = openContacts();
        View tabBar = index.findViewById(R.id.menu_table);
        EditText keyword = (EditText) list.findViewById(R.id.contacts_list_search_keyword);

        // Entering search hides the contacts header and the index's tab bar, and with no keyword
        // the list is empty rather than full.
        list.findViewById(R.id.contacts_list_search_btn).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.main_head).getVisibility());
        assertEquals(View.GONE, tabBar.getVisibility());
        assertEquals("", rows(list));
        keyword.setText("小华");
        // Matching is by substring of the name: the two-character keyword finds one row, the
        // single shared character finds both, and search rows show no letter headers.
        assertEquals("李小华|", rows(list));
        keyword.setText("华");
        assertEquals("李华|李小华|", rows(list));
        keyword.setText("");
        assertEquals("", rows(list));

        // Return leaves search and restores the full grouped list with its headers.
        list.findViewById(R.id.contacts_list_search_return).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.main_head).getVisibility());
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        assertEquals("L 李华|李小华|W 王芳|", rows(list));

        list.findViewById(R.id.contacts_list_search_btn).performClick();
        keyword.setText("王");
        assertEquals("王芳|", rows(list));
        // Back is sent to the index, not the contacts screen, and still ends search with the full
        // list restored.
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        assertEquals("L 李华|李小华|W 王芳|", rows(list));
    }

    @Test
    public void noContactsShowsTheEmptyState() {
        // Clearing every contact record leaves no rows and shows the empty-state view.
        list("contacts").clear();
        ContactsListActivity list = openContacts();
        assertEquals("", rows(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.item_empty).getVisibility());
    }

    @Test
    public void newContactsAcceptAddsThePatientAndDropsTheCount() {
        ContactsListActivity list = openContacts();
        // Opens the new-contacts screen from the list header; the stock data has one pending
        // request.
        list.findViewById(R.id.contacts_list_new_btn).performClick();
        ContactsListNewActivity news = next(ContactsListNewActivity.class);
        ListView lv = (ListView) news.findViewById(R.id.lsvContactsNew);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("赵强", text(row, R.id.contacts_item_new_name));
        assertEquals("医生您好，想咨询高血压用药", text(row, R.id.contacts_item_new_ask));

        // Tapping the row itself, not its accept button, sends the detail Intent for that pending
        // member, with the phone number included.
        lv.performItemClick(row, 0, 0);
        Intent detail = nextIntent(ContactsDetailActivity.class);
        assertEquals("m3", detail.getStringExtra("member_id"));
        assertEquals("13900000003", detail.getStringExtra("tel"));

        // Accepting shows a toast, sets the contact record's status to 1, removes the row and,
        // with none left, shows the empty state.
        row.findViewById(R.id.contacts_item_new_apply).performClick();
        settle();
        assertEquals("添加新患者成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Number) record("contacts", "ct3").get("status")).intValue());
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, news.findViewById(R.id.item_empty).getVisibility());

        // Back finishes the new-contacts screen; the contacts list under it has not reloaded yet.
        news.findViewById(R.id.head_back).performClick();
        settle();
        assertTrue(news.isFinishing());
        // Back on Index: the tab host resumes the contacts tab, which reloads.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(index);
        in.callActivityOnResume(index);
        // bg.runAll runs the queued background load, yet until settle the list still shows the old
        // two rows.
        bg.runAll();
        // The reloaded list reaches the adapter on the UI thread only, with its notify.
        assertEquals("L 李华|W 王芳|", rows(list));
        settle();
        // After settle the accepted patient appears under its own Z header. With no pending
        // requests left both badges are hidden, and a null count skips the text checks.
        assertEquals("L 李华|W 王芳|Z 赵强|", rows(list));
        assertBadges(list, View.GONE, null);
    }

    @Test
    public void newContactsLoadOnTheUiThreadAndTwoQuickAcceptsDropTheirOwnRows() {
        // Setting ct1 back to status 0 makes two pending requests.
        record("contacts", "ct1").put("status", 0);
        openContacts().findViewById(R.id.contacts_list_new_btn).performClick();
        // nextBeforeResults opens the screen before its load is delivered, so the adapter starts
        // empty; settle then delivers both rows.
        ContactsListNewActivity news = nextBeforeResults(ContactsListNewActivity.class);
        ListView lv = (ListView) news.findViewById(R.id.lsvContactsNew);
        assertEquals(0, lv.getAdapter().getCount());
        settle();
        assertEquals(2, lv.getAdapter().getCount());

        View first = lv.getAdapter().getView(0, null, lv), second = lv.getAdapter().getView(1, null, lv);
        // Both accept buttons are pressed before settle, so both requests complete together. Each
        // must remove its own row, leaving none, and both records end at status 1.
        first.findViewById(R.id.contacts_item_new_apply).performClick();
        second.findViewById(R.id.contacts_item_new_apply).performClick();
        settle();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(1, ((Number) record("contacts", "ct1").get("status")).intValue());
        assertEquals(1, ((Number) record("contacts", "ct3").get("status")).intValue());
    }

    @Test
    public void contactDetailShowsCaseHistoryPreviewsPicturesAndCalls() {
        // Gives case history ch2 seven attachments, more than the five thumbnails a record row
        // shows.
        List<Object> many = new ArrayList<Object>();
        for (int i = 0; i < 7; i++) {
            many.add(attachment("test-case/m1/ch1-1.png"));
        }
        record("caseHistories", "ch2").put("attachment", many);
        Intent open = openRow(openContacts(), "李华");
        ContactsDetailActivity detail = next(ContactsDetailActivity.class, open);
        View d = detail.getWindow().getDecorView();
        assertEquals("李华", text(d, R.id.contacts_detail_name));
        assertEquals("男", text(d, R.id.contacts_detail_gender));
        assertEquals(age(631152000000L) + "岁", text(d, R.id.contacts_detail_age));
        assertEquals("13900000001", text(d, R.id.contacts_detail_tel));
        // The head view's tag holds the URL it was given, the same one passed in as the head
        // extra.
        assertEquals(open.getStringExtra("head"), d.findViewById(R.id.contacts_detail_head).getTag());

        ListView records = (ListView) detail.findViewById(R.id.lsvMedicalRecord);
        assertEquals(2, records.getAdapter().getCount());
        View first = records.getAdapter().getView(0, null, records);
        // The expected time is formatted here with the default zone instead of being written out
        // as a fixed string.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1456963200000L)),
                text(first, R.id.medical_record_time));
        assertEquals("血压偏高，建议低盐饮食，两周后复查", text(first, R.id.medical_record_content));
        LinearLayout thumbs = (LinearLayout) first.findViewById(R.id.medical_record_img);
        // The first record shows one thumbnail; the second, given seven attachments, shows five.
        assertEquals(1, thumbs.getChildCount());
        View second = records.getAdapter().getView(1, null, records);
        assertEquals(5, ((LinearLayout) second.findViewById(R.id.medical_record_img)).getChildCount());

        // A thumbnail tap asks for the preview with the full URL: the server URL, then files/,
        // then the stored relative path.
        thumbs.getChildAt(0).performClick();
        Intent preview = nextIntent(ConsultImgPreviewActivity.class);
        assertEquals(Config.SERVER_URL + "files/test-case/m1/ch1-1.png", preview.getStringExtra("fileUrl"));
        // Starting the preview from that Intent loads the picture into its image view.
        ConsultImgPreviewActivity shown = next(ConsultImgPreviewActivity.class, preview);
        assertNotNull(((ImageView) shown.findViewById(R.id.consult_item_image_preview)).getDrawable());

        // Calling first shows a confirm dialog with the number. Without the CALL_PHONE permission,
        // confirming only shows the blocked toast.
        detail.findViewById(R.id.call_phone).performClick();
        confirm("将呼叫(13900000001)？");
        assertEquals("呼叫被阻止", ShadowToast.getTextOfLatestToast());
        // Once the permission is granted, the same confirm starts an ACTION_CALL Intent with a
        // tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.call_phone).performClick();
        confirm("将呼叫(13900000001)？");
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());

        detail.findViewById(R.id.head_back).performClick();
        settle();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void contactWithoutTelCannotBeCalled() {
        // The second stock contact has no phone: the detail shows the unbound text, and the call
        // button only shows a toast.
        ContactsDetailActivity detail = next(ContactsDetailActivity.class, openRow(openContacts(), "王芳"));
        assertEquals("手机号码未绑定", text(detail.getWindow().getDecorView(), R.id.contacts_detail_tel));
        detail.findViewById(R.id.call_phone).performClick();
        settle();
        assertEquals("此患者未绑定手机号码", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    private ContactsListActivity openContacts() {
        // Logs in, switches to the contacts tab and settles so the tab child is created and
        // loaded. The child is then looked up by its tab tag B_TAB.
        index = loginToIndex();
        index.findViewById(R.id.menu_contacts).performClick();
        settle();
        return (ContactsListActivity) index.getLocalActivityManager().getActivity("B_TAB");
    }

    /** Each row as "letter name|" (the letter only where its header shows). */
    private String rows(ContactsListActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.lsvId);
        ListAdapter a = lv.getAdapter();
        StringBuilder s = new StringBuilder();
        // Starts after the header views so only contact rows are rendered, each into a fresh view
        // with a null convertView. The letter is added only where its header view is visible.
        for (int i = lv.getHeaderViewsCount(); i < a.getCount(); i++) {
            View row = a.getView(i, null, lv);
            TextView split = (TextView) row.findViewById(R.id.contacts_item_split);
            if (split.getVisibility() == View.VISIBLE) {
                s.append(split.getText()).append(' ');
            }
            s.append(text(row, R.id.contacts_item_name)).append('|');
        }
        return s.toString();
    }

    /** Taps the row with that name and returns the detail screen it asks for. */
    private Intent openRow(ContactsListActivity list, String name) {
        ListView lv = (ListView) list.findViewById(R.id.lsvId);
        // Renders each contact row until the name matches, then taps it with its position as both
        // position and id. The next started Intent must target the detail screen; when no name
        // matches, the error lists all rows.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (name.equals(text(row, R.id.contacts_item_name))) {
                lv.performItemClick(row, i, i);
                return nextIntent(ContactsDetailActivity.class);
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(list));
    }

    private <T extends Activity> T next(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume; settle then lets the screen's first load arrive
        // before the caller reads it.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    private void assertBadges(ContactsListActivity list, int visibility, String count) {
        // The index tab badge and the list header badge must agree on visibility and, when a count
        // is given, on text.
        TextView tab = (TextView) index.findViewById(R.id.contacts_index_message);
        TextView head = (TextView) list.findViewById(R.id.contacts_news_count);
        assertEquals(visibility, tab.getVisibility());
        assertEquals(visibility, head.getVisibility());
        if (count != null) {
            assertEquals(count, tab.getText().toString());
            assertEquals(count, head.getText().toString());
        }
    }

    private void confirm(String text) {
        // The latest dialog must be showing with exactly this text; its OK button is pressed and
        // the result settled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text, ((TextView) dialog.findViewById(R.id.custom_confirm_text)).getText().toString());
        dialog.findViewById(R.id.btn_confirm_ok).performClick();
        settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int age(long birthday) {
        // Counts whole years between the birthday's local date in the default zone and today; a
        // birthday one day short of thirty years ago gives 29.
        return Period.between(Instant.ofEpochMilli(birthday).atZone(ZoneId.systemDefault()).toLocalDate(),
                LocalDate.now()).getYears();
    }

    private void addMember(String id, String name) {
        // Only id, name and gender are set, so the record carries no phone, head image or
        // birthday.
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        m.put("name", name);
        m.put("gender", 1);
        list("members").add(m);
    }

    private void addContact(String id, String memberId, String letter) {
        // Status 1 is the value that accepting a request writes, so the contact is listed on the
        // main screen at once. doctorId d1 is the doctor the tests log in as.
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("id", id);
        c.put("doctorId", "d1");
        c.put("memberId", memberId);
        c.put("firstLetter", letter);
        c.put("status", 1);
        list("contacts").add(c);
    }

    private static Map<String, Object> attachment(String url) {
        // One attachment entry holding only a relative file path, from which the preview URL is
        // built.
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("fileUrl", url);
        return a;
    }
}
