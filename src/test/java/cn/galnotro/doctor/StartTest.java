/*
 * Checks where the start leads with no saved login, with a valid saved login and with a refused
 * saved login, and prints the screens it reaches. Each test builds MainActivity, idles, and
 * follows the started screen with next().
 */
package cn.galnotro.doctor;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.galnotro.doctor.activity.IndexActivity;
import cn.galnotro.doctor.activity.LoginActivity;
import cn.galnotro.doctor.activity.MainActivity;
import cn.galnotro.doctor.util.SharedHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The start. Also the README's start command: with -Dgalnotro.server it runs against a
 * stand-in that is already running, and prints the screens it reaches.
 */
public class StartTest extends AppTestBase {

    @Test
    public void nothingSavedOpensLoginWithItsFieldsBound() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(600);
        LoginActivity login = next(LoginActivity.class);
        System.out.println("start without a saved login reached " + login.getClass().getSimpleName());

        // Tapping login with both fields empty shows the fill-in toast.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请填写用户名和密码", ShadowToast.getTextOfLatestToast());
        // A non-null text shows the mobile field is found in the login layout.
        assertNotNull(((EditText) login.findViewById(R.id.ETxtMobile)).getText());
    }

    @Test
    public void savedLoginLogsInByItselfAndOpensIndex() {
        IndexActivity index = loginToIndex();
        System.out.println("start with the saved login reached " + index.getClass().getSimpleName()
                + ", tab " + index.getTabHost().getCurrentTabTag());
    }

    @Test
    public void refusedSavedLoginOpensLoginAndForgetsThePassword() {
        // A saved login whose password the server refuses.
        saveLogin(MOBILE, "wrong-password");
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(600);
        assertEquals("登录失败,跳转登录页面", ShadowToast.getTextOfLatestToast());
        LoginActivity login = next(LoginActivity.class);
        // After the refusal the mobile is kept in the field while the saved password is removed.
        assertEquals(MOBILE, ((EditText) login.findViewById(R.id.ETxtMobile)).getText().toString());
        assertNull(SharedHelper.getKey(RuntimeEnvironment.getApplication(), "user_info", "user_input_password"));
    }
}
