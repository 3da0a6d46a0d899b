/*
 * A test run used as an entry point: it builds MainActivity, selects each bottom-bar tab in turn
 * and prints the visible text of the nav host's view tree to standard output. It asserts nothing.
 */
package top.pdev.halo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import top.pdev.halo.ui.activity.MainActivity;

/** The start: launches MainActivity as the launcher would and prints each bottom-bar screen. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        for (int id : new int[]{R.id.navigation_home, R.id.navigation_settings, R.id.navigation_about}) {
            nav.setSelectedItemId(id);
            // Idling commits the tab's fragment, so its views exist before printing.
            ShadowLooper.idleMainLooper();
            System.out.println("== " + nav.getMenu().findItem(id).getTitle() + " ==");
            print(activity.findViewById(R.id.nav_host_fragment));
        }
    }

    private static void print(View view) {
        // Invisible views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Checked before TextView because CompoundButton is a TextView subclass; in the other
        // order switches would print without their on or off state.
        if (view instanceof CompoundButton) {
            System.out.println(((CompoundButton) view).getText() + ": " + (((CompoundButton) view).isChecked() ? "on" : "off"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Walks the children depth-first, in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
