/*
 * Drives the login, register, password reset and update-question screens through Robolectric,
 * against server data that the test both seeds and reads back. The data hook adds four doctors at
 * different registration steps. Each test builds screens, fills fields with type(), taps with
 * click() so pending work settles, and follows started intents with next() or nextIntent().
 * Assertions read toasts, dialogs, result codes, finishing state, saved preferences and the
 * server's doctor records through byMobile(). The send-code timers are cancelled by reflection
 * once the needed text has been checked.
 */
package cn.galnotro.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import cn.galnotro.doctor.activity.IndexActivity;
import cn.galnotro.doctor.activity.LoginActivity;
import cn.galnotro.doctor.activity.MainActivity;
import cn.galnotro.doctor.activity.RegisterActivity;
import cn.galnotro.doctor.activity.RegisterUpdateNameActivity;
import cn.galnotro.doctor.activity.RegisterUpdateWorkActivity;
import cn.galnotro.doctor.activity.RegisterUploadActivity;
import cn.galnotro.doctor.activity.ResetPasswordActivity;
import cn.galnotro.doctor.activity.UsercenterSetAgreementActivity;
import cn.galnotro.doctor.custom.CustomConfirm;
import cn.galnotro.doctor.util.SharedHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, register and reset password, and the start's update question (it changes the
 * stand-in's version, so it is not in StartTest, which also runs against a stand-in already running).
 */
public class LoginRegisterTest extends AppTestBase {
    /**
     * Mobile with no record in the seeded data, so byMobile returns null for it until registration
     * creates its doctor.
     */
    private static final String NEW_MOBILE = "13700000001";

    /** Doctors part-way through registration (13800000011..14: regStep 1, 2, 3, and 4 under review). */
    @Override
    @SuppressWarnings("unchecked")
    protected void data(Map<String, Object> data) {
        // Each pair is {regStep, status}. Only the last pair, {4, 3}, has a different status, and
        // it is the doctor that login answers with a toast instead of a screen.
        int[][] states = {{1, 2}, {2, 2}, {3, 2}, {4, 3}};
        for (int i = 0; i < states.length; i++) {
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("id", "dr" + i);
            // Mobiles run from "13800000011" for i = 0 to "13800000014" for i = 3. The login tests
            // rebuild them with the same "1380000001" + (i + 1) pattern.
            d.put("mobile", "1380000001" + (i + 1));
            d.put("password", PASSWORD);
            d.put("regStep", states[i][0]);
            d.put("status", states[i][1]);
            ((List<Object>) data.get("doctors")).add(d);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void updateAnswerAsksCancelContinuesOkDownloadsTheApk() throws Exception {
        // Bytes the server later serves as the download. The test compares the downloaded file
        // with exactly these bytes.
        byte[] apk = Base64.getDecoder().decode("UEsFBgAAAAAAAAAAAAAAAAAAAAAAAA==");
        // Both writes happen under the state map's lock, so code that reads the state under the
        // same lock sees the new version and the file together.
        synchronized (server.state()) {
            // Changing the served version is what makes the start and the login screen ask the
            // update question.
            server.state().put("version", "1.0.3");
            ((Map<String, Object>) server.state().get("files")).put("app.apk", Base64.getEncoder().encodeToString(apk));
        }
        // The download is written under external storage, so storage has to read as mounted for
        // the file to appear.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saveLogin(MOBILE, PASSWORD);
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(600);
        // Cancel is tested first: with the question dismissed, the start carries on to the index
        // screen as an ordinary saved login.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof CustomConfirm && ask.isShowing());
        ask.findViewById(R.id.btn_confirm_cancel).performClick();
        settle();
        next(IndexActivity.class);

        // A second start with the same saved login is answered with OK, to exercise the download.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(600);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        settle();
        // Path under the external storage root where the downloaded file is expected.
        File file = new File(Environment.getExternalStorageDirectory(), "download/app.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The placeholder is not signed like the app, so it is not installed.
        assertEquals("下载失败，请前往官网下载", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        // The login screen asks the same and refuses the placeholder the same way, installing nothing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login screen raises the same question after a successful login, and OK is tapped
        // again.
        login(login, MOBILE, PASSWORD);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        settle();
        // No activity follows the refusal, neither an install screen nor the main screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesAWrongPasswordThenReachesIndexThroughMain() {
        // Without a saved login the start lands on the login screen, which both the wrong and the
        // right password then use.
        LoginActivity login = startToLogin();
        login(login, MOBILE, "654321");
        assertEquals("登录失败:用户名或密码错误", ShadowToast.getTextOfLatestToast());

        // Same screen, right password: it starts MainActivity with a "login" extra of "success".
        login(login, MOBILE, PASSWORD);
        Intent main = nextIntent(MainActivity.class);
        assertEquals("success", main.getStringExtra("login"));
        // Building Main from that exact intent lets it see the extra. After the idle it moves on
        // to the index.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        idleFor(600);
        next(IndexActivity.class);
        // A successful login keeps the password in the user_info preferences. StartTest's refused
        // case checks that this key is cleared.
        assertNotNull(SharedHelper.getKey(RuntimeEnvironment.getApplication(), "user_info", "user_input_password"));
    }

    @Test
    public void loginOpensTheRegistrationStepOrSaysUnderReview() {
        // Index i is the screen expected for the doctor with regStep i + 1. For example,
        // "13800000012" (regStep 2) must open RegisterUpdateWorkActivity.
        Class<?>[] steps = {RegisterUpdateNameActivity.class, RegisterUpdateWorkActivity.class, RegisterUploadActivity.class};
        for (int i = 0; i < steps.length; i++) {
            login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "1380000001" + (i + 1), PASSWORD);
            nextIntent(steps[i]);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Status 3 stops this doctor at the login screen with a toast, and the screen stays open.
        login(login, "13800000014", PASSWORD);
        assertEquals("您的资料正在审核中", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithTheSmsCodeReturnsToLoginAndMainLogsInByItself() throws Exception {
        LoginActivity login = startToLogin();
        // The register screen is built from the login's own intent, so its result can later be
        // delivered back to that login.
        login.findViewById(R.id.btnToRegister).performClick();
        Intent toRegister = nextIntent(RegisterActivity.class);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();

        // The first send, made without a mobile, shows the fill-in toast.
        click(register, R.id.register_send_code);
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_moibile, NEW_MOBILE);
        click(register, R.id.register_send_code);
        assertEquals("验证码已发送！", ShadowToast.getTextOfLatestToast());
        Button send = (Button) register.findViewById(R.id.register_send_code);
        // Waits at most 100 rounds of 20 ms, about two seconds. Each round idles the main looper
        // so the text change posted from the timer thread is applied, and the loop stops as soon
        // as the button leaves its initial label.
        for (int i = 0; i < 100 && send.getText().toString().equals("发送验证码"); i++) {
            Thread.sleep(20); // the countdown runs on a timer thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((Timer) ReflectionHelpers.getField(register, "timer")).cancel();
        // The text must be a number of seconds followed by the countdown suffix. On timeout it is
        // still the initial label, which becomes the failure message.
        assertTrue(send.getText().toString(), send.getText().toString().matches("\\d+秒后可发送"));

        // The code the server recorded for this mobile is used, so the registration is accepted.
        type(register, R.id.register_valid_code, server.lastCode(NEW_MOBILE));
        type(register, R.id.register_password, "abc123");
        click(register, R.id.btn_register);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(register.isFinishing());

        // Delivers the register result to the login screen as the system would, keyed by the
        // original intent. The login then starts MainActivity.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        next(MainActivity.class);
        idleFor(600);
        // A new doctor logs in and starts at the first registration step.
        next(RegisterUpdateNameActivity.class);
        // String.valueOf makes the check pass whether regStep is stored as a number or as text.
        assertEquals("1", String.valueOf(byMobile(NEW_MOBILE).get("regStep")));
    }

    @Test
    public void registerNamesEachMissingFieldAndTheServersRefusal() {
        // Built without an intent, since the field checks and the agreement link need no login
        // screen behind them.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_moibile, NEW_MOBILE);
        // With the mobile filled, each tap names the first empty field in order: code, then
        // password.
        click(register, R.id.btn_register);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_valid_code, "000000");
        click(register, R.id.btn_register);
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        // No dialog has been shown, so both empty-field refusals come before any request.
        assertNull("refused before any request", ShadowDialog.getLatestDialog());
        type(register, R.id.register_password, "abc123");
        // "000000" is not a code the server issued, so with every field filled the server's
        // refusal is shown and no doctor record is created.
        click(register, R.id.btn_register);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertNull(byMobile(NEW_MOBILE));

        // The agreement link still opens the agreement screen after a refused registration.
        click(register, R.id.btn_agreenment_show);
        next(UsercenterSetAgreementActivity.class);
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        LoginActivity login = startToLogin();
        login.findViewById(R.id.btnToResetPassword).performClick();
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        type(reset, R.id.resetPassword_moibile, MOBILE);
        // Sending the code starts the countdown timer. It is cancelled at once because this test
        // does not wait for it.
        click(reset, R.id.resetPassword_send_code);
        ((Timer) ReflectionHelpers.getField(reset, "timer")).cancel();
        type(reset, R.id.resetPassword_valid_code, server.lastCode(MOBILE));
        // With the code filled but the new password empty, the reset names the missing new
        // password.
        click(reset, R.id.btn_resetPassword);
        assertEquals("请填写新密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.resetPassword_newPassword, "new654");
        click(reset, R.id.btn_resetPassword);
        assertEquals("密码重置成功，请登录！", ShadowToast.getTextOfLatestToast());
        // Success closes the reset screen and leaves the same login screen, whose fields are
        // overwritten next.
        assertTrue(reset.isFinishing());

        // The old password is now refused, and only "new654" leads on to MainActivity.
        login(login, MOBILE, PASSWORD);
        assertEquals("登录失败:用户名或密码错误", ShadowToast.getTextOfLatestToast());
        login(login, MOBILE, "new654");
        nextIntent(MainActivity.class);
    }

    /**
     * Starts with nothing saved, so the start opens the login screen, which is returned.
     */
    private LoginActivity startToLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(600);
        return next(LoginActivity.class);
    }

    /**
     * Fills both fields and taps login. click() settles, so the toast or started intent is ready
     * for the caller's assert.
     */
    private void login(LoginActivity login, String mobile, String password) {
        type(login, R.id.ETxtMobile, mobile);
        type(login, R.id.ETxtPassword, password);
        click(login, R.id.btnLogin);
    }

    /**
     * Sets the text without settling; the click that follows does the settling.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps the view, then settles so work the tap queued is handled before the caller checks.
     */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Linear scan of the doctors list for the first record with this mobile. It returns null when
     * none matches, which the refused registration relies on.
     */
    private Map<String, Object> byMobile(String mobile) {
        for (Map<String, Object> d : list("doctors")) {
            if (mobile.equals(d.get("mobile"))) {
                return d;
            }
        }
        return null;
    }
}
