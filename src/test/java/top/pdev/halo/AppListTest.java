/*
 * Robolectric tests for the two per-app screens, the ignored-apps list and the notification-colour
 * list. They run against three fake installed packages plus the app's own package, labelled Halo.
 * Both lists load and search on background AsyncTasks, so the tests poll a task's future or a
 * view's visibility while draining the main looper. The tests cover sorting by label, searches
 * whose results are applied on the main thread, and toggling ignore or picking a colour, with each
 * change saved to RingDatabase and mirrored in NotificationService's static set and map. They also
 * cover merging installed apps with stored rows, and a picked colour reaching the next
 * notification's theme colour.
 */
package top.pdev.halo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.async.AsyncTask;
import app.db.RingDatabase;
import app.device.ColorPalette;
import app.device.RingState;
import app.settings.model.AppSettings;
import top.pdev.halo.service.FloatWindowService;
import top.pdev.halo.service.NotificationService;
import top.pdev.halo.ui.activity.AppNotificationColorActivity;
import top.pdev.halo.ui.activity.NotificationIgnoredActivity;
import top.pdev.halo.ui.view.circleview.CircleView;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // These statics outlive a test, so the values from one test would leak into the next.
        NotificationService.ignoredPackages.clear();
        NotificationService.packageThemes.clear();
        FloatWindowService.isRunning = false;
        RingState.notification = false;
        NotificationService.themeColor = 0;
        // Installed out of label order, so the lists' alphabetical sort is visible.
        install("com.example.beta", "Beta");
        install("com.example.alpha", "Alpha");
        // The capital B in "Bar" lets the searches show case-insensitive matching: "ba" keeps
        // Gamma Bar but drops Beta.
        install("com.example.gamma", "Gamma Bar");
    }

    private void install(String pkg, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    /**
     * Polls for up to 20 s, sleeping 10 ms and draining the main looper each round, so results
     * posted back from background threads get applied. The final idle applies whatever the
     * completing work posted last.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            // Fails with "timed out" once the deadline passes while the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void await(AsyncTask task) throws Exception {
        // A done future only means the background part has finished; the trailing idle in the
        // other overload applies its main-thread result.
        await(() -> task.future.isDone());
    }

    private static List<String> names(List<AppSettings> apps) {
        List<String> names = new ArrayList<>();
        for (AppSettings a : apps) names.add(a.name);
        return names;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView only creates view holders during layout, so without this measure and layout
        // at 1080x1920 findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.layout_item_notification_ignored_name)).getText().toString();
    }

    @Test
    public void ignoredAppsListSearchAndToggle() throws Exception {
        NotificationIgnoredActivity activity = Robolectric.buildActivity(NotificationIgnoredActivity.class).setup().get();
        await(() -> activity.progressBar.getVisibility() == View.GONE);
        // Four entries: the three installed packages plus the app under test itself, all sorted by
        // label.
        assertEquals(List.of("Alpha", "Beta", "Gamma Bar", "Halo"), names(activity.apps));
        assertEquals("Alpha", name(row(activity.recyclerView, 0)));

        // misses at 0 (Alpha) and 3 (Halo) are removed in place as 0 and 2
        activity.onQueryTextChange("B");
        await(activity.searchTask);
        assertEquals(List.of("Beta", "Gamma Bar"), names(activity.apps));
        // "ba" matches "Bar" regardless of case, but "beta" does not contain it, so Beta drops
        // out.
        activity.onQueryTextChange("ba");
        await(activity.searchTask);
        assertEquals(List.of("Gamma Bar"), names(activity.apps));
        activity.onQueryTextChange("b");
        // the shown rows change on the main thread only
        while (!activity.searchTask.future.isDone()) Thread.sleep(10);
        // The future is done but the looper has not run, so the list still shows the previous
        // result.
        assertEquals(List.of("Gamma Bar"), names(activity.apps));
        await(activity.searchTask);
        // Widening the search puts Beta back ahead of Gamma Bar, keeping label order.
        assertEquals(List.of("Beta", "Gamma Bar"), names(activity.apps));
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());

        View beta = row(activity.recyclerView, 0);
        assertEquals("Beta", name(beta));
        SwitchCompat toggle = beta.findViewById(R.id.layout_item_notification_ignored_switch);
        // The toggle is saved asynchronously, so the test waits on the static ignored set before
        // checking the switch and the database row.
        beta.performClick();
        await(() -> NotificationService.ignoredPackages.contains("com.example.beta"));
        assertTrue(toggle.isChecked());
        assertTrue(new RingDatabase(app).queryByPackage("com.example.beta").notificationIgnored);
        // A second click reverses the flag in memory, in the switch and in the stored row.
        beta.performClick();
        await(() -> !NotificationService.ignoredPackages.contains("com.example.beta"));
        assertFalse(toggle.isChecked());
        assertFalse(new RingDatabase(app).queryByPackage("com.example.beta").notificationIgnored);
    }

    @Test
    public void loadMergesInstalledAppsWithDatabase() throws Exception {
        RingDatabase db = new RingDatabase(app);
        AppSettings stored = new AppSettings();
        stored.pkgName = "com.example.alpha";
        stored.notificationIgnored = true;
        stored.notificationColor = ColorPalette.ColorMode.RED;
        // Keeps the id so the test can check that the merged list reuses the stored row instead of
        // a new one.
        long id = db.insert(stored);
        // The same object is inserted again under a package that is not installed.
        stored.pkgName = "com.example.removed";
        db.insert(stored);

        NotificationIgnoredActivity ignored = Robolectric.buildActivity(NotificationIgnoredActivity.class).setup().get();
        await(ignored.loadTask);
        AppNotificationColorActivity colors = Robolectric.buildActivity(AppNotificationColorActivity.class).setup().get();
        await(colors.appLoadTask);
        // Both screens must produce the same merged list from one database.
        for (List<AppSettings> apps : List.of(ignored.apps, colors.apps)) {
            // stored row keeps its id, flag and colour, takes the label; the removed app is not listed
            assertEquals(List.of("Alpha", "Beta", "Gamma Bar", "Halo"), names(apps));
            assertEquals(id, apps.get(0).id);
            assertTrue(apps.get(0).notificationIgnored);
            assertEquals(ColorPalette.ColorMode.RED, apps.get(0).notificationColor);
            assertFalse(apps.get(1).notificationIgnored);
        }
        // new apps were inserted once, the removed one stays
        assertEquals(5, db.getAll().size());
        // The in-memory entry carries the id of the row that the load inserted.
        assertEquals(ignored.apps.get(1).id, db.queryByPackage("com.example.beta").id);

        // a raised schema version drops the table and creates it again, empty
        RingDatabase.DatabaseHelper helper = new RingDatabase.DatabaseHelper(app);
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        // The existing RingDatabase object sees the recreated, empty table.
        assertTrue(db.getAll().isEmpty());
    }

    @Test
    public void colorGridSearchAndPick() throws Exception {
        AppNotificationColorActivity activity = Robolectric.buildActivity(AppNotificationColorActivity.class).setup().get();
        await(() -> activity.progressBar.getVisibility() == View.GONE);
        assertEquals(List.of("Alpha", "Beta", "Gamma Bar", "Halo"), names(activity.apps));

        activity.onQueryTextChange("b");
        await(activity.searchTask);
        assertEquals(List.of("Beta", "Gamma Bar"), names(activity.apps));
        // An empty query should bring back all four apps.
        activity.onQueryTextChange("");
        while (!activity.searchTask.future.isDone()) Thread.sleep(10);
        // Same as above: until the looper runs, the shown list is still the "b" result.
        assertEquals(List.of("Beta", "Gamma Bar"), names(activity.apps));
        await(activity.searchTask);
        assertEquals(4, activity.recyclerView.getAdapter().getItemCount());

        // In the full sorted list Beta is at position 1.
        View beta = row(activity.recyclerView, 1);
        assertEquals("Beta", ((TextView) beta.findViewById(R.id.layout_item_app_notification_name)).getText().toString());
        beta.performClick();
        Dialog palette = ShadowDialog.getLatestDialog();
        assertTrue(palette.isShowing());
        RecyclerView grid = palette.findViewById(R.id.dialog_single_color);
        // Grid positions follow the enum order through indexOf, so RED is clicked at its ordinal.
        row(grid, ColorPalette.indexOf(ColorPalette.ColorMode.RED)).performClick();
        assertFalse(palette.isShowing());
        // The colour is saved in the background; the entry in packageThemes marks that the save
        // has finished.
        await(() -> NotificationService.packageThemes.containsKey("com.example.beta"));

        assertEquals(ColorPalette.ColorMode.RED, new RingDatabase(app).queryByPackage("com.example.beta").notificationColor);
        CircleView dot = row(activity.recyclerView, 1).findViewById(R.id.layout_item_app_notification_color);
        // The dot holds the colour's int value from toValue, not the enum.
        assertEquals(ColorPalette.toValue(ColorPalette.ColorMode.RED), dot.color);

        // the next notification of that app pulses in red
        FloatWindowService.isRunning = true;
        // setUp cleared both flags; they are turned on here before a notification is posted to the
        // service.
        RingState.notification = true;
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Notification notification = new Notification.Builder(app, "c").build();
        // Public constructor arguments in order: package, op package, id 1, null tag, uid 0,
        // initial pid 0, the notification, this process's user, null override group key, post time
        // 0.
        service.onNotificationPosted(new StatusBarNotification("com.example.beta", "com.example.beta", 1, null,
                0, 0, notification, Process.myUserHandle(), null, 0));
        assertEquals(ColorPalette.toValue(ColorPalette.ColorMode.RED), NotificationService.themeColor);
    }
}
