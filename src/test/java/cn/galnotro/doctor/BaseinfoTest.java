/*
 * Robolectric tests of the base info screen and its editors, run against the test server's example
 * data and extending MeTabTestBase. A test opens base info from the me tab, taps a row and builds
 * the editor that row starts, then edits and saves. It then checks the server's doctor record d1
 * and what stored() returns. Finally it passes the editor's result back to base info and checks
 * the text base info shows. The edit helper keeps base info in the info field, so several editors
 * can report back to it within one test.
 */
package cn.galnotro.doctor;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.galnotro.doctor.activity.UsercenterBaseinfoActivity;
import cn.galnotro.doctor.activity.UsercenterBaseinfoBirthdayActivity;
import cn.galnotro.doctor.activity.UsercenterBaseinfoGoodatActivity;
import cn.galnotro.doctor.activity.UsercenterBaseinfoMaxcardActivity;
import cn.galnotro.doctor.activity.UsercenterBaseinfoNativeplaceActivity;
import cn.galnotro.doctor.activity.UsercenterBaseinfoPractexpActivity;
import cn.galnotro.doctor.bean.SysRegion;
import cn.galnotro.doctor.util.UIHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base info and its editors. */
public class BaseinfoTest extends MeTabTestBase {
    /**
     * The base info screen, built on the first edit call and reused so that every later editor in
     * the same test returns to it.
     */
    private UsercenterBaseinfoActivity info;

    /** Taps a row of base info and builds the editor it starts. */
    private <T extends Activity> T edit(int row, Class<T> cls) {
        // Opens base info only once per test; a later edit taps a row on the screen already open.
        if (info == null) {
            meTab();
            info = open(R.id.item_baseinfo, UsercenterBaseinfoActivity.class);
        }
        info.findViewById(row).performClick();
        // next asserts that the started screen is cls and settles its background work before
        // returning it.
        return next(cls);
    }

    /** The editor closed with its result; base info receives it. */
    private void returned(Activity editor) {
        // Saving must have finished the editor, since an editor that is still open has no result
        // to hand on.
        assertTrue(editor.isFinishing());
        // Feeds the editor's result code and intent to base info as the answer to the request it
        // last started for result, as the system does when a screen returns.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static String day(Date d) {
        // Formats in the default time zone, so a millisecond timestamp compares as a calendar day
        // with the text on screen.
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    @Test
    public void baseinfoShowsTheProfileAndTheBirthdayPickerSaves() {
        UsercenterBaseinfoBirthdayActivity editor = edit(R.id.item_birthday, UsercenterBaseinfoBirthdayActivity.class);
        assertEquals("张明", text(info, R.id.txt_realName));
        assertEquals("主任医师", text(info, R.id.txt_postName));
        assertEquals("市第一人民医院  心血管内科", text(info, R.id.txt_hospital_department));
        assertEquals("男", text(info, R.id.txt_gender));
        // The expected day is formatted from the example data's millisecond value rather than
        // written out, so the check follows the local time zone.
        assertEquals(day(new Date(315504000000L)), text(info, R.id.txt_birthday));
        assertEquals("杭州市", text(info, R.id.txt_nativePlace));
        assertEquals("高血压、冠心病的诊治", text(info, R.id.txt_goodAt));
        assertEquals("从事心血管内科临床工作二十年", text(info, R.id.txt_practExp));
        ImageView head = (ImageView) info.findViewById(R.id.img_head);
        // The head image view is tagged with the URL it loaded: d1's head at 50 by 50, and an
        // image must actually be set.
        assertEquals(UIHelper.getInstance().getDoctorHeadUrl("d1", 50, 50), head.getTag());
        assertNotNull(head.getDrawable());

        ((DatePicker) editor.findViewById(R.id.datePicker_birthday)).updateDate(1985, 5, 15);
        editor.findViewById(R.id.btn_save).performClick();
        settle();
        // The server keeps the day as birthdayStr, and stored() must show the same day.
        assertEquals("1985-06-15", record("doctors", "d1").get("birthdayStr"));
        assertEquals("1985-06-15", day(stored().getBirthday()));
        returned(editor);
        assertEquals("1985-06-15", text(info, R.id.txt_birthday));
    }

    @Test
    public void emptyProfileFieldsShowPlaceholders() {
        Map<String, Object> d1 = record("doctors", "d1");
        // Removing these fields and setting gender 0 before base info opens covers every
        // placeholder and the 女 case.
        for (String k : new String[] {"birthday", "nativePlace", "goodAt", "practExp"}) {
            d1.remove(k);
        }
        d1.put("gender", 0);
        // Opened directly rather than through edit, because no editor is needed here.
        meTab();
        info = open(R.id.item_baseinfo, UsercenterBaseinfoActivity.class);
        assertEquals("未设置", text(info, R.id.txt_birthday));
        assertEquals("未设置", text(info, R.id.txt_nativePlace));
        assertEquals("未填写", text(info, R.id.txt_goodAt));
        assertEquals("未填写", text(info, R.id.txt_practExp));
        assertEquals("女", text(info, R.id.txt_gender));
    }

    @Test
    public void goodAtAndPractExpSaveTextAndAnEmptyEntrySendsNothing() {
        // Parallel arrays: index 0 is good-at and index 1 is practice experience, and each pass
        // runs the same empty save followed by a filled save.
        int[] rows = {R.id.item_goodAt, R.id.item_practExp}, shown = {R.id.txt_goodAt, R.id.txt_practExp};
        String[] fields = {"goodAt", "practExp"};
        List<Class<? extends Activity>> editors = Arrays.asList(
                UsercenterBaseinfoGoodatActivity.class, UsercenterBaseinfoPractexpActivity.class);
        for (int i = 0; i < rows.length; i++) {
            Activity editor = edit(rows[i], editors.get(i));
            Object before = record("doctors", "d1").get(fields[i]);
            EditText field = (EditText) editor.findViewById(R.id.editText);
            // The editor starts filled with the server's current value.
            assertEquals(before, field.getText().toString());

            // An empty entry must neither finish the editor nor change the server record.
            field.setText("");
            editor.findViewById(R.id.btn_save).performClick();
            settle();
            assertFalse(editor.isFinishing());
            assertEquals(before, record("doctors", "d1").get(fields[i]));

            field.setText("新的" + fields[i]);
            editor.findViewById(R.id.btn_save).performClick();
            settle();
            assertEquals("新的" + fields[i], record("doctors", "d1").get(fields[i]));
            // Each editor's result goes back to the same info screen before the next row is
            // tapped.
            returned(editor);
            assertEquals("新的" + fields[i], text(info, shown[i]));
        }
        assertEquals("新的goodAt", stored().getGoodAt());
        assertEquals("新的practExp", stored().getPractExp());
    }

    @Test
    public void nativePlaceListsProvincesThenCitiesAndAChosenCitySaves() {
        UsercenterBaseinfoNativeplaceActivity editor = edit(R.id.item_nativePlace, UsercenterBaseinfoNativeplaceActivity.class);
        ListView provinces = (ListView) editor.findViewById(R.id.listView_province);
        ListView cities = (ListView) editor.findViewById(R.id.listView_city);
        assertEquals(Arrays.asList("浙江省", "江苏省", "北京市"), names(provinces));
        assertEquals(Arrays.asList("杭州市", "宁波市"), names(cities));

        // Choosing the second province, 江苏省, loads its cities in the background.
        shadowOf(provinces).performItemClick(1);
        // Runs only the background work: the city list must still show the first province's cities
        // until the main thread takes the result.
        bg.runAll();
        assertEquals("rows change only on the main thread", Arrays.asList("杭州市", "宁波市"), names(cities));
        settle();
        assertEquals(Arrays.asList("南京市", "苏州市"), names(cities));
        // Choosing a city saves it at once, without a save button.
        shadowOf(cities).performItemClick(1);
        settle();
        assertEquals("苏州市", record("doctors", "d1").get("nativePlace"));
        assertEquals("苏州市", stored().getNativePlace());
        returned(editor);
        assertEquals("苏州市", text(info, R.id.txt_nativePlace));
    }

    @Test
    public void qrCardShowsTheDoctorsQrImageFromTheStandIn() {
        UsercenterBaseinfoMaxcardActivity card = edit(R.id.item_maxcard, UsercenterBaseinfoMaxcardActivity.class);
        // The QR view's tag holds the URL it was asked to load.
        ImageView qr = (ImageView) card.findViewById(R.id.QRImg);
        // A QR that failed to load would have been replaced by the empty one.
        assertTrue(String.valueOf(qr.getTag()).contains("doctor/qrscene/d1.jpg@"));
        assertNotNull(qr.getDrawable());
    }

    /**
     * Region names of every row in the list's adapter, in adapter order.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((SysRegion) list.getAdapter().getItem(i)).getRegionName());
        }
        return out;
    }
}
