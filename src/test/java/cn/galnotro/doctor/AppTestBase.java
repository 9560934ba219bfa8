package cn.galnotro.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.galnotro.doctor.activity.IndexActivity;
import cn.galnotro.doctor.activity.MainActivity;
import cn.galnotro.doctor.util.Config;
import cn.galnotro.doctor.util.DESHelper;
import cn.galnotro.doctor.util.SharedHelper;
import stubserver.GalnotroServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server in-process on a free port with the shipped example data (which a test
 * may change first in {@link #data}), points the app's server setting at it, and runs the app's
 * AsyncTasks on a paused executor so that a test can let them finish with {@link #settle()}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String MOBILE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected GalnotroServer server;
    protected PausedExecutorService bg;

    /** The example data; change it before the server starts by overriding this. */
    protected void data(Map<String, Object> data) {
    }

    @Before
    public void startServer() throws Exception {
        bg = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(bg);
        String external = System.getProperty("galnotro.server");
        if (external != null) {
            Config.SERVER_URL = external;
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> data = new ObjectMapper().readValue(new File("stubs/server/example-data.json"), Map.class);
        data(data);
        server = GalnotroServer.start(0, data);
        Config.SERVER_URL = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // The bus is a process-wide singleton: drop the subscribers of this test's screens.
        de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
        Map<Object, ?> subscribers = ReflectionHelpers.getField(bus, "typesBySubscriber");
        for (Object subscriber : new ArrayList<Object>(subscribers.keySet())) {
            bus.unregister(subscriber);
        }
    }

    /** Runs every queued background task and every due main-thread message until nothing is left. */
    protected void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100; i++) {
            int ran = bg.runAll();
            looper.idle();
            if (ran == 0 && !bg.hasQueuedTasks()) {
                return;
            }
        }
    }

    /** Lets time pass on the main thread (delayed messages), then settles. */
    protected void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    /** Saves mobile and password the way Login does after a successful login. */
    protected void saveLogin(String mobile, String password) {
        SharedHelper.setKey(RuntimeEnvironment.getApplication(), "user_info", "user_input_mobile", mobile);
        SharedHelper.setKey(RuntimeEnvironment.getApplication(), "user_info", "user_input_password",
                URLEncoder.encode(DESHelper.encryptToBase64(password, Config.APP_KEY)));
    }

    /** The screen the app starts next, asserted to be {@code cls}, created and shown as the phone would. */
    protected <T extends Activity> T next(Class<T> cls) {
        T activity = nextBeforeResults(cls);
        settle();
        return activity;
    }

    /** Like {@link #next}, but stops once the screen's background work ran, before the main thread takes its results. */
    protected <T extends Activity> T nextBeforeResults(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls, nextIntent(cls)).setup().get();
        bg.runAll();
        return activity;
    }

    protected Intent nextIntent(Class<?> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The start with the example doctor's saved login, as far as IndexActivity. */
    protected IndexActivity loginToIndex() {
        saveLogin(MOBILE, PASSWORD);
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(600);
        return next(IndexActivity.class);
    }

    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) server.state().get(name);
    }

    protected Map<String, Object> record(String list, String id) {
        for (Map<String, Object> r : list(list)) {
            if (id.equals(r.get("id"))) {
                return r;
            }
        }
        return null;
    }

    /**
     * ButterKnife's @OnClick ignores clicks until a posted runnable re-enables it; a test that ends
     * before its looper runs that post would leave every later test's clicks dead.
     */
    @Before
    public void enableButterKnifeClicks() {
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }
}
