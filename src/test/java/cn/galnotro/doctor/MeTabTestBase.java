/*
 * Base for tests that begin on the index screen's user-centre tab. meTab() logs in, taps the tab
 * and returns the tab's activity. It also stores the index screen in a field that open() reuses,
 * so meTab() must run before open(). The static helpers read what a screen shows: an image's
 * resource id, a view's text, a colour value.
 */
package cn.galnotro.doctor;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.galnotro.doctor.activity.IndexActivity;
import cn.galnotro.doctor.activity.UsercenterIndexActivity;
import cn.galnotro.doctor.bean.Doctor;
import cn.galnotro.doctor.util.SharedHelper;

import static org.robolectric.Shadows.shadowOf;

/** Tests that start on the me tab: login, then the third tab of IndexActivity. */
abstract class MeTabTestBase extends AppTestBase {
    /**
     * Set only by meTab(); it is null before that.
     */
    protected IndexActivity index;

    protected UsercenterIndexActivity meTab() {
        index = loginToIndex();
        index.findViewById(R.id.menu_usercenter).performClick();
        settle();
        // The tab's activity is looked up by the tag "C_TAB" in the index's local activity
        // manager.
        return (UsercenterIndexActivity) index.getLocalActivityManager().getActivity("C_TAB");
    }

    /** Taps the me tab's entry and builds the screen it opens. */
    protected <T extends Activity> T open(int entry, Class<T> cls) {
        Activity me = index.getLocalActivityManager().getActivity("C_TAB");
        me.findViewById(entry).performClick();
        return next(cls);
    }

    protected Doctor stored() {
        return SharedHelper.getObject(RuntimeEnvironment.getApplication(), "user_info", "user");
    }

    protected static int res(ImageView v) {
        // Resource id the image's drawable was created from, for comparing against a drawable
        // resource.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of a view of the screen. */
    protected static String text(Activity screen, int id) {
        // Searches the whole window, starting from its decor view.
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }
}
