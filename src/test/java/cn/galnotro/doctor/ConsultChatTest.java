/*
 * Robolectric tests of a consult order's detail screen against the test server's example data.
 * They cover its chat list, sending text and gallery pictures, paging to older messages, the order
 * menu, calling the patient, the complaint detail and the picture preview. Before the server
 * starts, data() rewrites the first ten chat log timestamps by MINUTES so the gaps between time
 * labels are known. open() logs in to the index screen once per test, keeps it in the index field,
 * taps the order's row in the consult list and builds the detail screen. Tests change server
 * records through record() and list(), act through the helpers and call settle() before checking
 * rows, server state and toasts.
 */
package cn.galnotro.doctor;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.*;

import cn.galnotro.doctor.activity.*;
import cn.galnotro.doctor.bean.OrderOnline;
import cn.galnotro.doctor.enums.OrderStatus;
import cn.galnotro.doctor.util.AsyncImageLoader;
import cn.galnotro.doctor.util.Config;
import cn.galnotro.doctor.util.ListViewAdapter;

import static cn.galnotro.doctor.IndexTabsTest.text;
import static cn.galnotro.doctor.IndexTabsTest.vis;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Consult detail and chat, chat pictures, complaint detail; each opened from the consult list. */
public class ConsultChatTest extends AppTestBase {
    /** Minutes of conv-o2's ten logs (log-conv-o2-1..10): 12 minutes before the 5th, exactly 10 before the 8th. */
    private static final int[] MINUTES = {0, 1, 2, 3, 15, 16, 17, 27, 28, 29};

    @Override
    @SuppressWarnings("unchecked")
    protected void data(Map<String, Object> data) {
        List<Map<String, Object>> logs = (List<Map<String, Object>>) data.get("chatLogs");
        for (int n = 0; n < 10; n++) {
            // Entry n gets the base plus MINUTES[n] minutes in milliseconds; for example, n = 4
            // gives base + 15 × 60000 = base + 900000. This runs before the server starts, so the
            // server serves the shifted times.
            logs.get(n).put("timestamp", 1457914200000L + MINUTES[n] * 60000L);
        }
    }

    @Test
    public void chatShowsTheNewestMessagesAndSendsText() {
        ConsultDetailActivity detail = open("o2");
        assertEquals("王芳", text(detail, R.id.head_title));
        RecyclerView chat = chat(detail);
        // The first page shows eight of the ten logs; the pull test later finds the remaining two
        // before them.
        assertEquals(8, chat.getAdapter().getItemCount());
        assertEquals("大概一周了，血压150/95。", text(row(chat, 0), R.id.chat_left_text_tv_content));
        // Opening the chat resets the order's doctor unread count on the server.
        assertEquals(0, record("orders", "o2").get("doctorUnReadMsg"));
        String picture = (String) row(chat, 7).findViewById(R.id.chat_left_text_tv_content_img).getTag();
        // Picture rows are tagged with the chat image URL under files/test-chat, followed by a
        // size suffix.
        assertTrue(picture, picture.startsWith(Config.SERVER_URL + "files/test-chat/o2/chat1.jpg@"));

        send(detail, "请按时服药");
        assertEquals("请按时服药", text(row(chat, 8), R.id.chat_right_text_tv_content));
        // The sent row shows its progress bar until the background send runs.
        assertEquals(View.VISIBLE, vis(row(chat, 8), R.id.chat_right_text_progressbar));
        settle();
        // After settling, the status area is hidden and the server's last log is the doctor's text
        // message.
        assertEquals(View.GONE, vis(row(chat, 8), R.id.chat_right_text_layout_status));
        assertEquals("d1", lastLog().get("from"));
        assertEquals("请按时服药", ((Map<?, ?>) lastLog().get("data")).get("_lctext"));
    }

    @Test
    public void pullLoadsTheEightBeforeAndTimesShowAfterTenMinutes() {
        ConsultDetailActivity detail = open("o2");
        RecyclerView chat = chat(detail);
        // The eight rows are logs 3 to 10, at minutes 2, 3, 15, 16, 17, 27, 28 and 29. Row 0 shows
        // a time as the first row, and row 2 shows one because it is 12 minutes after row 1. Row 5
        // is exactly 10 minutes after row 4 and shows none, so the gap must be more than ten
        // minutes.
        assertTimesShownAt(chat, "0 2 ");
        IndexTabsTest.pull((SwipeRefreshLayout) detail.findViewById(R.id.fragment_chat_srl_pullrefresh));
        settle();
        assertEquals(10, chat.getAdapter().getItemCount());
        assertEquals("医生您好，我最近总是头晕。", text(row(chat, 0), R.id.chat_left_text_tv_content));
        assertEquals("您好，头晕多久了？有没有测过血压？", text(row(chat, 1), R.id.chat_right_text_tv_content));
        // With all ten logs loaded, the row at minute 15 moves to position 4.
        assertTimesShownAt(chat, "0 4 ");

        // A failed page request stops the spinner too.
        record("orders", "o2").put("doctorId", "d9");
        IndexTabsTest.pull((SwipeRefreshLayout) detail.findViewById(R.id.fragment_chat_srl_pullrefresh));
        settle();
        assertFalse(((SwipeRefreshLayout) detail.findViewById(R.id.fragment_chat_srl_pullrefresh)).isRefreshing());
    }

    @Test
    public void recycledPictureRowsShowTheUnsupportedNotice() {
        List<Map<String, Object>> logs = list("chatLogs");
        // Messages with this _lctype are expected to show the unsupported notice.
        Object voice = Collections.singletonMap("_lctype", -3);
        // Three extra logs copied from the tenth: a doctor picture reusing its data, then an
        // unsupported message from patient m2 and another from doctor d1.
        Object[][] added = {{"d1", logs.get(9).get("data")}, {"m2", voice}, {"d1", voice}};
        for (Object[] a : added) {
            Map<String, Object> log = new LinkedHashMap<String, Object>(logs.get(9));
            // Each copy gets a new msg-id and a timestamp later by the current list size, for
            // example N, N + 1 and N + 2 ms for a list of N entries, so the copies follow the
            // original in order.
            log.put("msg-id", "log-x" + logs.size());
            log.put("from", a[0]);
            log.put("data", a[1]);
            log.put("timestamp", ((Number) log.get("timestamp")).longValue() + logs.size());
            logs.add(log);
        }
        RecyclerView chat = chat(open("o2"));
        // The newest eight are now logs 6 to 13: rows 4 and 5 are the patient's and the doctor's
        // pictures, and rows 6 and 7 are the two unsupported messages.
        View left = row(chat, 4), right = row(chat, 5);
        // The picture rows (4 left, 5 right) recycled for the two unsupported messages.
        chat.getAdapter().onBindViewHolder(chat.findViewHolderForAdapterPosition(4), 6);
        chat.getAdapter().onBindViewHolder(chat.findViewHolderForAdapterPosition(5), 7);
        // Rebinding a picture row to an unsupported message must show the text view again and hide
        // the image view.
        assertEquals("暂不支持此消息类型", text(left, R.id.chat_left_text_tv_content));
        assertEquals(View.VISIBLE, vis(left, R.id.chat_left_text_tv_content));
        assertEquals(View.GONE, vis(left, R.id.chat_left_text_tv_content_img));
        assertEquals(View.VISIBLE, vis(right, R.id.chat_right_text_tv_content));
        assertEquals(View.GONE, vis(right, R.id.chat_right_text_tv_content_img));
    }

    @Test
    public void noConversationGetsARoomAndTheMenuCancelsOrFinishesAfterAConfirm() {
        ConsultDetailActivity detail = open("o1");
        // Opening an order with no conversation makes the app create one and store its convId on
        // the server.
        assertNotNull(record("orders", "o1").get("convId"));
        assertEquals("李华", text(detail, R.id.head_title));
        // Pulling the new, empty chat loads the newest page.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) detail.findViewById(R.id.fragment_chat_srl_pullrefresh);
        IndexTabsTest.pull(pull);
        settle();
        assertFalse(pull.isRefreshing());
        // The end item, once confirmed, cancels o1 and closes the page.
        menu(detail, R.id.consult_detail_orderEnd);
        assertEquals(OrderStatus.CANCEL.value(), record("orders", "o1").get("status"));
        assertTrue(detail.isFinishing());

        detail = open("o2");
        // For o2, the finish item moves the order to EVAL_NON and closes the page.
        menu(detail, R.id.consult_detail_orderFinish);
        assertEquals(OrderStatus.EVAL_NON.value(), record("orders", "o2").get("status"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void refusedSendShowsTheErrorMarkAndAnEndedOrderClosesThePage() {
        ConsultDetailActivity detail = open("o2");
        // With the order reassigned, the send is refused: the row shows its error mark and the
        // page stays open.
        record("orders", "o2").put("doctorId", "d9");
        send(detail, "您好");
        settle();
        assertEquals(View.VISIBLE, vis(row(chat(detail), 8), R.id.chat_right_text_tv_error));
        assertFalse(detail.isFinishing());

        record("orders", "o2").put("doctorId", "d1");
        // The order belongs to d1 again but is already EVAL_NON, so the send leads to a toast that
        // the user ended the order and the page finishes.
        record("orders", "o2").put("status", OrderStatus.EVAL_NON.value());
        send(detail, "您好");
        settle();
        assertEquals("订单已被用户结束", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void complaintStatesLinkTheComplaintWhoseHandlingShowsOnceHandled() {
        // o4's complaint is unhandled: there is no input bar and no menu icon, the menu text leads
        // to the complaint detail, and no handling time is shown.
        ConsultDetailActivity detail = open("o4");
        assertEquals(View.GONE, vis(detail, R.id.fragment_chat_inputbottombar));
        assertEquals(View.GONE, vis(detail, R.id.consolt_detail_order_menu_img));
        assertEquals("申诉详情", text(detail, R.id.consolt_detail_order_menu_text));
        detail.findViewById(R.id.consolt_detail_order_menu_text).performClick();
        ConsultComplainActivity complain = next(ConsultComplainActivity.class);
        assertEquals("医生回复太慢", text(complain, R.id.consult_complain_content));
        assertEquals(View.GONE, vis(complain, R.id.consult_complain_time_linear));

        // o5's complaint has been handled, so its detail shows the handling time and the result.
        open("o5").findViewById(R.id.consolt_detail_order_menu_text).performClick();
        complain = next(ConsultComplainActivity.class);
        // Expected times are formatted from millisecond values in the default time zone rather
        // than written as text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(format.format(new Date(1455494400000L)), text(complain, R.id.consult_complain_time));
        assertEquals("咨询未解决问题，申请退款", text(complain, R.id.consult_complain_content));
        assertEquals(View.VISIBLE, vis(complain, R.id.consult_complain_time_linear));
        assertEquals(format.format(new Date(1455667200000L)), text(complain, R.id.consult_complain_apply_time));
        assertEquals("已核实，咨询费用已退还", text(complain, R.id.consult_complain_apply_result));
    }

    @Test
    public void closedOrderHidesTheInputAndCallingNeedsANumberAndThePermission() {
        // o4's patient has no phone number, so tapping call shows a toast and opens no dialog.
        open("o4").findViewById(R.id.head_call).performClick();
        assertEquals("此患者未绑定手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ConsultDetailActivity detail = open("o3");
        // A closed order: no input, no menu.
        assertEquals(View.GONE, vis(detail, R.id.fragment_chat_inputbottombar));
        assertEquals(View.GONE, vis(detail, R.id.consolt_detail_order_menu_img));
        assertEquals(View.GONE, vis(detail, R.id.consolt_detail_order_menu_text));
        // Without CALL_PHONE granted, a confirmed call is blocked with a toast and starts no
        // screen.
        call(detail);
        assertEquals("呼叫被阻止", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Once the permission is granted, the same confirm starts an ACTION_CALL intent with the
        // patient's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        call(detail);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
    }

    @Test
    public void galleryPictureIsSentUploadedShownAndPreviewed() throws Exception {
        ConsultDetailActivity detail = open("o2");
        // pick leaves the upload and the send to this settle.
        pick(detail);
        settle();
        Map<?, ?> data = (Map<?, ?>) lastLog().get("data");
        assertEquals(-2, data.get("_lctype"));
        String url = (String) ((Map<?, ?>) data.get("_lcfile")).get("url");
        // The uploaded name is o2/ followed by the IMG pattern: eight date digits, an underscore
        // and nine time digits.
        assertTrue(url, url.matches("o2/IMG_\\d{8}_\\d{9}\\.jpg"));
        // The server's files map holds the upload under test-chat/ plus that name.
        assertTrue(((Map<?, ?>) server.state().get("files")).containsKey("test-chat/" + url));

        ImageView picture = (ImageView) row(chat(detail), 8).findViewById(R.id.chat_right_text_tv_content_img);
        // The thumbnail must already be in the image loader's disk cache and set on the row.
        assertTrue("thumbnail written", AsyncImageLoader.getInstance().containsFileFromDisk((String) picture.getTag()));
        assertNotNull(picture.getDrawable());
        picture.performClick();
        ConsultImgPreviewActivity preview = next(ConsultImgPreviewActivity.class);
        ImageView shown = (ImageView) preview.findViewById(R.id.consult_item_image_preview);
        // The preview loads the full picture by its URL, and tapping the picture closes the
        // preview.
        assertTrue(((String) shown.getTag()).endsWith("/files/test-chat/" + url));
        assertNotNull(shown.getDrawable());
        shown.performClick();
        assertTrue(preview.isFinishing());

        settle();
        // Tapping the first row's patient head starts the contact detail with member m2 and the
        // patient's name.
        row(chat(detail), 0).findViewById(R.id.chat_left_text_tv_head).performClick();
        Intent contact = nextIntent(ContactsDetailActivity.class);
        assertEquals("m2", contact.getStringExtra("member_id"));
        assertEquals("王芳", contact.getStringExtra("name"));
    }

    @Test
    public void twoPicturesSentAtOnceUploadEachUnderItsOwnName() throws Exception {
        ConsultDetailActivity detail = open("o2");
        pick(detail);
        // Waits 5 ms so the two picks fall in different milliseconds; the names carry
        // milliseconds, so each upload gets a name of its own.
        Thread.sleep(5);
        pick(detail);
        settle();
        List<Map<String, Object>> logs = list("chatLogs");
        // The last two logs are the two picture messages, and each must point at a file the server
        // received.
        for (Map<String, Object> log : logs.subList(logs.size() - 2, logs.size())) {
            String url = (String) ((Map<?, ?>) ((Map<?, ?>) log.get("data")).get("_lcfile")).get("url");
            assertTrue(url, ((Map<?, ?>) server.state().get("files")).containsKey("test-chat/" + url));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Picks a picture from the gallery in the input bar; the send is left to the caller's settle(). */
    private void pick(ConsultDetailActivity detail) throws Exception {
        // Writes IndexTabsTest's PNG bytes to a temporary file, whose path Gallery returns for the
        // picked image.
        File picked = File.createTempFile("picked", ".png");
        java.nio.file.Files.write(picked.toPath(), Base64.getDecoder().decode(IndexTabsTest.PNG));
        Gallery.path = picked.getPath();
        // Registers Gallery under the media authority so that the content URI given below resolves
        // to that file.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The album button starts a screen for result; the test answers it with a media URI, as a
        // gallery app would.
        barChild(detail, "相册").performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /**
     * Index screen reached through loginToIndex on the first open and reused by every later open
     * in the same test.
     */
    private IndexActivity index;

    /** Taps the order's row in the consult list and builds the detail screen it starts. */
    @SuppressWarnings("unchecked")
    private ConsultDetailActivity open(String orderId) {
        index = index == null ? loginToIndex() : index;
        // Settling lets the consult list finish loading before its rows are read.
        settle();
        ListView lv = (ListView) IndexTabsTest.consultList(index).findViewById(R.id.lsvConsult);
        // The app's adapter sits inside a HeaderViewListAdapter, so the order data is read from
        // the wrapped adapter.
        List<OrderOnline> orders = ((ListViewAdapter<OrderOnline>) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getData();
        for (int i = 0; i < orders.size(); i++) {
            if (orderId.equals(orders.get(i).getId())) {
                // The header occupies position 0, so data index i is list position i + 1.
                IndexTabsTest.click(lv, i + 1);
            }
        }
        // If no row had the id, no screen was started and next fails.
        return next(ConsultDetailActivity.class);
    }

    private void menu(ConsultDetailActivity detail, int item) {
        // Opens the order menu dialog, taps the item, confirms in the latest dialog, then settles
        // the resulting request.
        detail.findViewById(R.id.consolt_detail_order_menu_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        settle();
    }

    private void call(ConsultDetailActivity detail) {
        // Settles pending work first, then taps call and confirms the latest dialog; it does not
        // settle afterwards, so the caller checks the result straight away.
        settle();
        detail.findViewById(R.id.head_call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
    }

    /** Types into the chat's input bar and taps its send button. */
    private void send(ConsultDetailActivity detail, String text) {
        ((EditText) barChild(detail, null)).setText(text);
        barChild(detail, "发送").performClick();
    }

    /** The input bar's button with this label, or its text field (label null). */
    private View barChild(ConsultDetailActivity detail, String label) {
        ViewGroup bar = (ViewGroup) detail.findViewById(R.id.fragment_chat_inputbottombar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            // Without a label, this matches the first EditText; otherwise it matches the first
            // other child whose text equals the label, so every such child in the bar must be a
            // TextView.
            if (label == null ? v instanceof EditText : !(v instanceof EditText) && label.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        // The message names the label, or null when the text field is missing.
        throw new AssertionError("no " + label + " in the input bar");
    }

    private static RecyclerView chat(Activity detail) {
        return (RecyclerView) detail.findViewById(R.id.fragment_chat_rv_chat);
    }

    /** The chat row at this position, after laying out the list tall enough for every row. */
    private static View row(RecyclerView chat, int position) {
        // Lays the list out at 480 by 20000 pixels so the row at the position is laid out and
        // findViewHolderForAdapterPosition can find it.
        chat.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 480, 20000);
        return chat.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertTimesShownAt(RecyclerView chat, String positions) {
        String shown = "";
        for (int i = 0; i < chat.getAdapter().getItemCount(); i++) {
            View time = row(chat, i).findViewById(R.id.chat_left_text_tv_time);
            // A row has either a left or a right time view depending on its sender; rows whose
            // time is visible add their position to a string such as 0 2.
            time = time != null ? time : row(chat, i).findViewById(R.id.chat_right_text_tv_time);
            shown += time.getVisibility() == View.VISIBLE ? i + " " : "";
        }
        assertEquals(positions, shown);
    }

    private Map<String, Object> lastLog() {
        List<Map<String, Object>> logs = list("chatLogs");
        // Newest entry of the server's chatLogs, the list to which a send is appended.
        return logs.get(logs.size() - 1);
    }

    /** The phone's media store, as far as a gallery pick asks it: the picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by pick before each gallery result and read by whichever provider instance
         * Robolectric created.
         */
        static String path;

        /**
         * Only query matters here; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String sort) {
            // Returns one row with the DATA column set to path whatever the URI, projection or
            // selection, so any picked content URI resolves to the temporary file.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }
    }
}
