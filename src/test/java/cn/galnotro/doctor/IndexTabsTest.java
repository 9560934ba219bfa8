/*
 * Checks the index screen's tab host and its consult tab: badge counts, which screen, icon and
 * text colour each tab shows, exit on a second back, and the consult list's order, texts and
 * colours. It also covers pull-to-refresh, search and the rewards screen the list links to. data
 * reorders and extends the stock orders and adds a reward image before login, and the tests read
 * the UI back through the static helpers, which ConsultChatTest shares. Those helpers imitate
 * phone input the host does not give: pressBack focuses the tab child so back reaches it, and pull
 * drags a real gesture and ends the spinner animation by hand.
 */
package cn.galnotro.doctor;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import cn.galnotro.doctor.activity.*;
import cn.galnotro.doctor.enums.OrderStatus;
import cn.galnotro.doctor.util.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The index tabs, the consult list (tab A) and the rewards it links to. */
public class IndexTabsTest extends AppTestBase {
    /** An 8x4 image. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAEUlEQVR42mP4z8CAFTFQTwIAWl4f4Q122OMAAAAASUVORK5CYII=";

    /**
     * Edits the stock data before login: statuses and times set the list order, o3 gets a large
     * unread count, o7 is an unpaid copy of the first order, and the discount image file gets
     * PNG's content.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void data(Map<String, Object> data) {
        // o2 (waiting) is older than o1 (in progress) but comes first; o3 (closed, free) is the newest.
        List<Map<String, Object>> orders = (List<Map<String, Object>>) data.get("orders");
        orders.get(0).put("status", OrderStatus.ORDER_ING.value());
        orders.get(1).put("status", OrderStatus.PAY_END.value());
        orders.get(1).put("createTime", 1457956800000L);
        orders.get(2).put("createTime", 1459000000000L);
        // o3's row shows 150 unread messages as 99, while the index badge adds the full 150 to
        // o2's 2 and shows 152.
        orders.get(2).put("doctorUnReadMsg", 150);
        Map<String, Object> unpaid = new HashMap<String, Object>(orders.get(0));
        unpaid.put("id", "o7");
        // Status 1 is not among the statuses the list shows, so o7 must stay out of it.
        unpaid.put("status", 1);
        orders.add(unpaid);
        ((Map<String, Object>) data.get("files")).put("discount/disc1.png", PNG);
    }

    @Test
    public void badgesShowAndEachTabShowsItsScreenAndMarksItsIconAndText() {
        IndexActivity idx = loginToIndex();
        // One new contact (ct3), one unread system message (mr2).
        assertEquals("1", text(idx, R.id.contacts_index_message));
        assertEquals(View.VISIBLE, vis(idx, R.id.contacts_index_message));
        assertEquals(View.VISIBLE, vis(idx, R.id.menu_point_usercenter));
        int[] tabs = {R.id.menu_reserve, R.id.menu_contacts, R.id.menu_usercenter};
        int[] imgs = {R.id.menu_img_reserve, R.id.menu_img_contacts, R.id.menu_img_usercenter};
        int[] txts = {R.id.menu_txt_reserve, R.id.menu_txt_contacts, R.id.menu_txt_usercenter};
        int[][] icons = {{R.drawable.btn_consult_nor, R.drawable.btn_consult_sel},
                {R.drawable.btn_consult_patient_nor, R.drawable.btn_consult_patient_sel},
                {R.drawable.btn_consult_myself_nor, R.drawable.btn_consult_myself_sel}};
        Class<?>[] screens = {ConsultListActivity.class, ContactsListActivity.class, UsercenterIndexActivity.class};
        // Visits tab 1, then 2, then 0, so every tab, including the consult tab the index opens
        // on, is entered by a switch from another tab.
        for (int tab : new int[] {1, 2, 0}) {
            idx.findViewById(tabs[tab]).performClick();
            settle();
            assertTrue(screens[tab].isInstance(idx.getCurrentActivity()));
            for (int i = 0; i < 3; i++) {
                ImageView img = (ImageView) idx.findViewById(imgs[i]);
                // The selected tab's icon comes from its _sel drawable and its text is blue; the
                // other two tabs use _nor and gray.
                assertEquals(icons[i][i == tab ? 1 : 0], shadowOf(img.getDrawable()).getCreatedFromResId());
                assertEquals(color(idx, i == tab ? R.color.common_blue : R.color.common_gray_font),
                        ((TextView) idx.findViewById(txts[i])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void backTwiceExits() {
        IndexActivity idx = loginToIndex();
        Activity consult = idx.getCurrentActivity();
        // The first back only shows a toast and leaves the tab child running; the second finishes
        // it.
        pressBack(idx);
        assertEquals("再按一次退出程序", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(consult.isFinishing());
        pressBack(idx);
        // On the phone a tab child's finish() finishes the index (Activity.finishFromChild).
        assertTrue(consult.isFinishing());
    }

    @Test
    public void rowOpensItsDetailAndTheRewardLinkTheRewardsSizedToTheScreen() {
        ConsultListActivity consult = consultList(loginToIndex());
        // Position 2 is o1, after the search header at 0 and o2 at 1; its row sends o1's id to the
        // detail screen.
        click((ListView) consult.findViewById(R.id.lsvConsult), 2);
        assertEquals("o1", nextIntent(ConsultDetailActivity.class).getStringExtra(Config.ORDER_ONLINE_ID));
        consult.findViewById(R.id.item_consultReward).performClick();
        ConsultRewardActivity rewards = nextBeforeResults(ConsultRewardActivity.class);
        ListView images = (ListView) rewards.findViewById(R.id.listView_consultRewardPic);
        // The loaded list reaches the adapter on the UI thread only, with its notify.
        assertEquals(0, images.getAdapter().getCount());
        settle();
        View image = images.getAdapter().getView(0, null, images).findViewById(R.id.imageView_reward);
        settle();
        // After the further settle the reward image's height must equal half the screen width,
        // e.g. 240 on a 480-pixel-wide screen.
        assertEquals(rewards.getResources().getDisplayMetrics().widthPixels / 2, image.getLayoutParams().height);
        assertEquals(View.GONE, vis(rewards, R.id.item_empty));
    }

    @Test
    public void noRewardsShowTheEmptyState() {
        ConsultListActivity consult = consultList(loginToIndex());
        // The discounts are cleared after login but before the rewards screen opens and loads
        // them.
        list("discounts").clear();
        consult.findViewById(R.id.item_consultReward).performClick();
        assertEquals(View.VISIBLE, vis(next(ConsultRewardActivity.class), R.id.item_empty));
    }

    @Test
    public void ordersOfTheListedStatusesSortedAndShownWithPriceStatusAndUnreadCounts() {
        IndexActivity idx = loginToIndex();
        ListView lv = (ListView) consultList(idx).findViewById(R.id.lsvConsult);
        // o2, o1, then newest first: o3, o4, o5, o6; not the unpaid o7.
        String[] statuses = {"待接诊", "咨询中", "已评价", "申诉中", "申诉完成", "已取消"};
        // Six listed orders plus the search header at position 0 give seven list items.
        assertEquals(statuses.length + 1, lv.getCount());
        for (int i = 0; i < statuses.length; i++) {
            assertEquals(statuses[i], text(row(lv, i + 1), R.id.consult_item_status));
        }
        View waiting = row(lv, 1), closed = row(lv, 3);
        assertEquals("王芳", text(waiting, R.id.consult_item_name));
        // o2's price shows the yuan sign with one decimal and its status text is white; the closed
        // o3 shows the free text in gray.
        assertEquals("￥20.0", text(waiting, R.id.consult_item_price));
        assertEquals("2016-03-14", text(waiting, R.id.consult_item_date));
        assertEquals("2", text(waiting, R.id.consult_item_message));
        assertEquals(color(idx, R.color.common_white), ((TextView) waiting.findViewById(R.id.consult_item_status)).getCurrentTextColor());
        assertEquals(color(idx, R.color.common_gray_border_depth), ((TextView) closed.findViewById(R.id.consult_item_status)).getCurrentTextColor());
        assertEquals("免费", text(closed, R.id.consult_item_price));
        assertEquals("99", text(closed, R.id.consult_item_message));
        // o1 has no unread messages, so its count view is hidden.
        assertEquals(View.GONE, vis(row(lv, 2), R.id.consult_item_message));
        assertEquals(View.VISIBLE, vis(idx, R.id.consult_index_message));
        assertEquals("152", text(idx, R.id.consult_index_message));
    }

    @Test
    public void pullReloadsAndShowsTheEmptyStateWhenNoOrdersAreLeft() {
        ConsultListActivity consult = consultList(loginToIndex());
        assertEquals(View.GONE, vis(consult, R.id.item_empty));
        // Removes every order before the pull. The adapter keeps the old seven items until settle,
        // after which only the search header is left and the empty state shows.
        list("orders").clear();
        pull((SwipeRefreshLayout) consult.findViewById(R.id.consult_list_srl_pullrefresh));
        bg.runAll();
        // The reloaded list reaches the adapter on the UI thread only, with its notify.
        assertEquals(7, ((ListView) consult.findViewById(R.id.lsvConsult)).getAdapter().getCount());
        settle();
        assertEquals(1, ((ListView) consult.findViewById(R.id.lsvConsult)).getCount());
        assertEquals(View.VISIBLE, vis(consult, R.id.item_empty));
    }

    @Test
    public void searchHidesTheBarsFindsByNameAndReturnOrBackRestores() {
        IndexActivity idx = loginToIndex();
        ConsultListActivity consult = consultList(idx);
        ListView lv = (ListView) consult.findViewById(R.id.lsvConsult);
        // Runs the search twice, leaving by back the first time and by the return button the
        // second. Each time the keyword finds three rows plus the header, and leaving restores all
        // seven items.
        for (int way = 0; way < 2; way++) {
            consult.findViewById(R.id.consult_list_search).performClick();
            assertEquals(View.GONE, vis(consult, R.id.main_head));
            assertEquals(View.GONE, vis(idx, R.id.menu_table));
            ((EditText) consult.findViewById(R.id.consult_list_search_keyword)).setText("王");
            consult.findViewById(R.id.consult_list_search_submit).performClick();
            settle();
            assertEquals(4, lv.getCount());
            for (int i = 1; i < 4; i++) {
                assertEquals("王芳", text(row(lv, i), R.id.consult_item_name));
            }
            if (way == 0) {
                pressBack(idx);
            } else {
                consult.findViewById(R.id.consult_list_search_return).performClick();
            }
            assertEquals(View.VISIBLE, vis(consult, R.id.main_head));
            assertEquals(View.VISIBLE, vis(idx, R.id.menu_table));
            assertEquals(7, lv.getCount());
        }
        // The backs that ended search did not count toward exiting, so the consult screen is still
        // running.
        assertFalse(consult.isFinishing());
    }

    // ---------------------------------------------------------------- helpers (also for ConsultChatTest)

    /** Back as the phone delivers it: to the window, then down the focus to the current tab's screen. */
    static void pressBack(IndexActivity idx) {
        // The phone focuses the tab's content (TabHost.setCurrentTab); the host gives no window focus.
        if (idx.getCurrentFocus() == null) {
            idx.getCurrentActivity().getWindow().getDecorView().requestFocus();
        }
        // Both the down and the up event are sent, as a key press on the phone delivers them.
        idx.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idx.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Drags a finger down a pull-to-refresh layout until it refreshes, then ends the spinner's
     * animation (the host never draws it, so the view never hears that it ended).
     */
    static void pull(SwipeRefreshLayout layout) {
        // All events share one timestamp. The finger goes down at y 20, moves in 40-pixel steps to
        // y 600 (fifteen moves), and lifts there, which is far enough to start a refresh.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue("the pull did not start a refresh", layout.isRefreshing());
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(layout, "mCircleView"), "onAnimationEnd");
    }

    static ConsultListActivity consultList(IndexActivity idx) {
        // Returns the tab child registered under A_TAB.
        return (ConsultListActivity) idx.getLocalActivityManager().getActivity("A_TAB");
    }

    /** The list's row at this position (0 is the search header). */
    static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    static void click(ListView lv, int position) {
        // The position is passed as the row id too.
        lv.performItemClick(row(lv, position), position, position);
    }

    static String text(Object screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    static int vis(Object screen, int id) {
        return view(screen, id).getVisibility();
    }

    private static View view(Object screen, int id) {
        // Accepts either a row View or an Activity, so the text and visibility helpers serve rows
        // and screens alike.
        return screen instanceof View ? ((View) screen).findViewById(id) : ((Activity) screen).findViewById(id);
    }

    private static int color(Activity screen, int res) {
        // Resolves a colour resource with the screen's resources, for comparison with a TextView's
        // current colour.
        return screen.getResources().getColor(res);
    }
}
