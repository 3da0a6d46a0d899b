/*
 * Base activity that locks portrait orientation, applies a night-mode choice from the default
 * shared preferences, and fades views in or out over 300 ms.
 */
package app.base;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    public void hide(View view) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        view.setAnimation(animation);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // A missing app_theme_following preference counts as true, so the app follows the system
        // night mode by default.
        boolean used = (sp != null && editor != null) ? sp.getBoolean("app_theme_following", true) : true;
        // -1 follows the system night mode, 1 keeps the light theme
        getDelegate().setLocalNightMode(used ? -1 : 1);
        // Runs after the orientation and night-mode requests so the delegate already has them when
        // the activity is created.
        super.onCreate(savedInstanceState);
    }

    public void show(View view) {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        view.setAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }
}
