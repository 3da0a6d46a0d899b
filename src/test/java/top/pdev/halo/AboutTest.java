/*
 * Robolectric tests of the About tab and the developer screen. The first test opens About through
 * the bottom bar, checks the version and model labels, then cycles pause and resume to show that
 * each tenth resume starts DeveloperActivity. The second test clicks the developer screen's
 * notification and log buttons. It checks the posted notification's channel and importance, and
 * that the log view lists entries newest first. Both tests rely on static counters and buffers
 * that setUp clears.
 */
package top.pdev.halo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.util.Logger;
import top.pdev.halo.ui.activity.DeveloperActivity;
import top.pdev.halo.ui.activity.MainActivity;
import top.pdev.halo.ui.fragment.about.AboutFragment;

/** About and the developer screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void reset() {
        // The resume count is static and outlives a test, so without this reset the tenth-resume
        // point would shift from run to run.
        AboutFragment.resumeCount = 0;
        // The log buffer is static too; the expected log text assumes it holds nothing from
        // earlier tests.
        Logger.logBuffer.clear();
    }

    @Test
    public void aboutShowsVersionAndModelAndTenthResumeOpensDeveloper() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_about);
        // The tab switch commits its fragment through the main looper; without idling, the About
        // views are not attached yet.
        ShadowLooper.idleMainLooper();
        assertEquals("版本：1.0 (1)", ((TextView) activity.findViewById(R.id.fragment_about_info_version)).getText().toString());
        assertEquals("型号：robolectric", ((TextView) activity.findViewById(R.id.fragment_about_model)).getText().toString());

        // The loop starts at 2 because setup() already made the first resume; the tenth and
        // twentieth resumes should each open DeveloperActivity.
        for (int resume = 2; resume <= 20; resume++) {
            controller.pause().resume();
            if (resume % 10 != 0) {
                // getNextStartedActivity removes what it returns, so each pass sees only what that
                // resume started.
                assertNull(shadowOf(activity).getNextStartedActivity());
            } else {
                assertEquals(DeveloperActivity.class.getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void developerPostsTestNotificationAndShowsLogsNewestFirst() {
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        activity.findViewById(R.id.activity_developer_notification).performClick();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the notification under id 13.
        Notification notification = shadowOf(manager).getNotification(13);
        assertEquals("CHANNEL_TEXT_TEST_ID", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_MIN, manager.getNotificationChannel("CHANNEL_TEXT_TEST_ID").getImportance());

        // Clears what the screen logged while opening and clicking, so only the two entries below
        // and what the logs click adds remain.
        Logger.logBuffer.clear();
        Logger.logDebug("first");
        Logger.logError("second");
        activity.findViewById(R.id.activity_developer_logs).performClick();
        // The logs view takes the place of the function layout.
        assertEquals(View.GONE, activity.functionLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.logScroll.getVisibility());
        // The model line comes first in newest-first order, so it is logged after "first" and
        // "second", during the logs click.
        assertEquals("# I[手机型号: robolectric]\n# E[second]\n# D[first]",
                ((TextView) activity.findViewById(R.id.activity_developer_log)).getText().toString());
    }
}
