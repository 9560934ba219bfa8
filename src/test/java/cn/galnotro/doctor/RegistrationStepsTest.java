/*
 * Walks doctors through the registration screens (name, work place, four image uploads, submit)
 * and checks the server's doctor record after each step. The data hook seeds d9 at the first step
 * and d8 at the upload step with its images stored. The Gallery provider, registered under the
 * media authority, answers every image pick with one file path. start() opens the step a saved
 * login leads to, and pick() drives the chooser and the pick result. The tests compare toasts,
 * image views and stored files.
 */
package cn.galnotro.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.galnotro.doctor.activity.MainActivity;
import cn.galnotro.doctor.activity.RegisterSuccessActivity;
import cn.galnotro.doctor.activity.RegisterUpdateNameActivity;
import cn.galnotro.doctor.activity.RegisterUpdateWorkActivity;
import cn.galnotro.doctor.activity.RegisterUploadActivity;
import cn.galnotro.doctor.custom.CustomChoiceFile;
import cn.galnotro.doctor.custom.CustomDialogFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The registration steps: name, work, then the four images and the submit. */
public class RegistrationStepsTest extends AppTestBase {
    /**
     * Base64 text used for both the stored files and the picked file. The server's files map holds
     * this same text.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mPQ6w6HIwbiOAC3sxEBVcfpVAAAAABJRU5ErkJggg==";
    /**
     * Storage folder for each image slot, in the same order as the image field lists: head, ID
     * card, practice certificate, post certificate.
     */
    private static final String[] DIRS = {"headimg", "idcard", "practcert", "postcert"};

    /** d9 has just registered (step 1); d8 is back at the upload step with its four images saved. */
    @Override
    @SuppressWarnings("unchecked")
    protected void data(Map<String, Object> data) {
        String[] images = {"headimg", "idCardImg", "practCertImg", "postCertImg"};
        for (String id : new String[] {"d9", "d8"}) {
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("id", id);
            // charAt(1) gives "13800000009" for d9 and "13800000008" for d8.
            d.put("mobile", "1380000000" + id.charAt(1));
            d.put("password", PASSWORD);
            // d9 starts at the name step. d8 starts at step 3, which opens the upload screen.
            d.put("regStep", id.equals("d9") ? 1 : 3);
            d.put("status", 2);
            ((List<Object>) data.get("doctors")).add(d);
        }
        // Index 2 is d8 only if the list held exactly one doctor before this hook, with d9 then at
        // index 1.
        Map<String, Object> d8 = ((List<Map<String, Object>>) data.get("doctors")).get(2);
        for (int i = 0; i < DIRS.length; i++) {
            // Each image field names "d8.jpg", and the file sits under
            // test-base/doctor/<folder>/d8.jpg; the head image, for example, is
            // test-base/doctor/headimg/d8.jpg.
            d8.put(images[i], "d8.jpg");
            ((Map<String, Object>) data.get("files")).put("test-base/doctor/" + DIRS[i] + "/d8.jpg", PNG);
        }
    }

    /** The phone's media store: every picked uri is the file at {@link #path}. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before the provider is created; every query reads it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nameThenWorkThenFourImagesThenSubmitOpensSuccess() throws Exception {
        // The picked file is written into the cache directory from the PNG text, so uploads read
        // real bytes.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(image.toPath(), Base64.getDecoder().decode(PNG));
        Gallery.path = image.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Later asserts read this same map, so it must reflect the server's writes as the steps
        // advance.
        Map<String, Object> d9 = record("doctors", "d9");

        RegisterUpdateNameActivity name = start("13800000009", RegisterUpdateNameActivity.class);
        // An empty name is refused with a toast, and the screen stays open.
        click(name, R.id.btn_register_update_name);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(name, R.id.register_name, "王医生");
        click(name, R.id.btn_register_update_name);
        RegisterUpdateWorkActivity work = next(RegisterUpdateWorkActivity.class);
        // Saving the name already writes realName on the server, before the work step.
        assertEquals("王医生", d9.get("realName"));
        click(work, R.id.btn_register_update_work);
        assertEquals("医院和科室必填", ShadowToast.getTextOfLatestToast());
        // Back from work reopens the name screen with the saved name filled in, and continuing
        // from it reaches work again.
        click(work, R.id.head_back);
        name = next(RegisterUpdateNameActivity.class);
        assertEquals("王医生", ((EditText) name.findViewById(R.id.register_name)).getText().toString());
        click(name, R.id.btn_register_update_name);
        work = next(RegisterUpdateWorkActivity.class);
        type(work, R.id.register_hospital, "市中心医院");
        type(work, R.id.register_dept, "儿科");
        click(work, R.id.btn_register_update_work);
        RegisterUploadActivity upload = next(RegisterUploadActivity.class);
        // The hospital is stored as a nested map, and finishing the work step moves regStep to 3.
        assertEquals("市中心医院", ((Map<String, Object>) d9.get("hospital")).get("hospitalName"));
        assertEquals(3, d9.get("regStep"));

        // The example button shows a CustomDialogFrame. Tapping the first child of its panel
        // dismisses it.
        click(upload, R.id.btn_register_upload_simple);
        Dialog example = ShadowDialog.getLatestDialog();
        assertTrue(example instanceof CustomDialogFrame && example.isShowing());
        ((ViewGroup) example.findViewById(R.id.customPanel)).getChildAt(0).performClick();
        assertFalse(example.isShowing());

        // Each pair is {view tapped to pick, view that shows the image}. The head slot uses one
        // view for both.
        int[][] slots = {{R.id.focus_head, R.id.focus_head}, {R.id.focus_id_card, R.id.iv_card},
                {R.id.focus_pract, R.id.iv_pract}, {R.id.focus_post, R.id.iv_post}};
        String[] missing = {"未上传头像", "未上传身份证", "未上传执业注册证", "未上传职称证"};
        String[] saved = {"headimg", "idCardImg", "practCertImg", "postCertImg"};
        Map<String, Object> files = (Map<String, Object>) server.state().get("files");
        // Each round first submits and expects the first slot still missing, then fills it. For i
        // = 1 it expects the ID-card toast, picks through focus_id_card, and then finds the PNG
        // text at test-base/doctor/idcard/d9.jpg, "d9.jpg" in idCardImg and a drawable in iv_card.
        for (int i = 0; i < slots.length; i++) {
            click(upload, R.id.btn_register_upload_submit);
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
            pick(upload, slots[i][0]);
            assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
            assertEquals(PNG, files.get("test-base/doctor/" + DIRS[i] + "/d9.jpg"));
            assertEquals("d9.jpg", d9.get(saved[i]));
            assertNotNull(((ImageView) upload.findViewById(slots[i][1])).getDrawable());
        }
        // With all four slots filled, submit opens the success screen and sets status to 3.
        click(upload, R.id.btn_register_upload_submit);
        next(RegisterSuccessActivity.class);
        assertEquals(3, d9.get("status"));
    }

    @Test
    public void savedImagesShowAndCountButAFailedUploadMakesItsSlotMissing() {
        // gone.png is never written, so the provider hands out a path with no file and the upload
        // fails.
        Gallery.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        RegisterUploadActivity upload = start("13800000008", RegisterUploadActivity.class);
        // The screen shows d8's four stored images as soon as it opens.
        for (int id : new int[] {R.id.focus_head, R.id.iv_card, R.id.iv_pract, R.id.iv_post}) {
            assertNotNull(((ImageView) upload.findViewById(id)).getDrawable());
        }
        // The failed upload empties the practice-certificate slot, so submit names it as missing
        // even though d8 had one stored.
        pick(upload, R.id.focus_pract);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        click(upload, R.id.btn_register_upload_submit);
        assertEquals("未上传执业注册证", ShadowToast.getTextOfLatestToast());
    }

    /** The start with this doctor's saved login, as far as the registration step it opens. */
    private <T extends Activity> T start(String mobile, Class<T> step) {
        // Saves the login first, so the start logs in by itself and opens the doctor's current
        // step.
        saveLogin(mobile, PASSWORD);
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(600);
        return next(step);
    }

    /** Taps the slot, then the gallery in the chooser, and answers the pick with a gallery uri. */
    private void pick(RegisterUploadActivity upload, int slot) {
        // The chooser that opens must be a showing CustomChoiceFile; btn_select picks from the
        // gallery.
        upload.findViewById(slot).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof CustomChoiceFile && chooser.isShowing());
        chooser.findViewById(R.id.btn_select).performClick();
        // The pick request is answered with a uri under the media authority, which Gallery
        // resolves to its path.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Settling lets the upload run, after which the chooser must be closed.
        settle();
        assertFalse(chooser.isShowing());
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }
}
