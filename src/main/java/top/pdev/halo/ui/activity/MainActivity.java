/*
 * Hosts three bottom-navigation destinations and prepares the app's runtime state each time it is
 * created. onCreate links the navigation controller to the action bar and bottom bar. It registers
 * a receiver that turns SNACKBAR broadcasts into snackbars over the coordinator layout. It starts
 * the floating window service when permissions and the "enabled" preference allow, rebinds the
 * notification listener, writes per-model ring defaults the first time, and fills in a status bar
 * height when none is stored. A granted result for permission request code 1 turns on the music
 * wave feature.
 */
package top.pdev.halo.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.base.BaseActivity;
import app.device.DeviceRegistry;
import app.device.RingState;
import app.settings.model.OverlayConfig;
import app.ui.action.MicroAdjustClickListener;
import app.ui.base.BaseFragment;
import app.ui.support.AppUtils;
import app.util.Logger;
import app.util.PreferenceStore;
import app.util2.BroadcastUtil;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import top.pdev.halo.R;
import top.pdev.halo.service.FloatWindowService;
import top.pdev.halo.service.NotificationService;

/** Main {@code Activity} hosting the bottom navigation. */
public class MainActivity extends BaseActivity {

  /**
   * Sentinel that means no status bar height is stored; it is also the value used when the store
   * is not ready.
   */
  public static final int defaultFlag = 0;

  public Context context = this;
  public int microAdjustValue;
  public PreferenceStore settings;
  public BottomNavigationView bottomNav;
  public CoordinatorLayout coordinatorLayout;

  /**
   * Actions the receiver listens for; each one gets its own IntentFilter in onCreate.
   */
  public String[] snackbarActions = new String[] {
      "top.pdev.halo.SNACKBAR",
      "top.pdev.halo.SNACKBAR_ACTION_MICRO_ADJUST"
  };

  public SnackbarReceiver snackbarReceiver;

  public class SnackbarReceiver extends BroadcastReceiver {

    public MainActivity activity = MainActivity.this;

    @Override
    public void onReceive(final Context context, final Intent intent) {

      switch (intent.getAction()) {

        case "top.pdev.halo.SNACKBAR":
          Logger.logDebug("SnackBarBroadCast -> onReceive: SNACKBAR");
          Bundle data;
          String message;

          try {
            data = intent.getExtras();
            // The text is read from an extra keyed by the same string as the action. Missing
            // extras or missing text throw, and the catch only logs the error, so no snackbar
            // appears.
            message = data.getString("top.pdev.halo.SNACKBAR");
            if (!message.isEmpty())
              Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                  .show();
          } catch (Exception e) {
            BroadcastUtil.logError("SNACKBAR ERROR: ", e);
          }

          break;

        case "top.pdev.halo.SNACKBAR_ACTION_MICRO_ADJUST":
          // LENGTH_SHORT keeps this tip up only briefly, unlike the LENGTH_LONG used for plain
          // messages.
          Snackbar s = Snackbar.make(
              coordinatorLayout,
              getString(R.string.snack_bar_message_tip_micro_adjust),
              Snackbar.LENGTH_SHORT
          );
          // Built for each broadcast, so every snackbar's action is tied to the intent that raised
          // it.
          MicroAdjustClickListener listener = new MicroAdjustClickListener(SnackbarReceiver.this, intent);
          // attach the "OK" action to the snackbar
          s.setAction(android.R.string.ok, listener);
          s.show();
          break;

        default:
          break;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    bottomNav = (BottomNavigationView) findViewById(R.id.nav_view);
    coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_main_layout);

    // These three destinations are treated as top level, so the action bar shows no up arrow on
    // any of them.
    AppBarConfiguration appBarConfig = new AppBarConfiguration
                              .Builder(R.id.navigation_home, R.id.navigation_settings, R.id.navigation_about).build();

    NavController navController;
    // requireViewById exists from API 28 and throws by itself when the id is missing; the older
    // branch repeats that check by hand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      navController = Navigation.findNavController(requireViewById(R.id.nav_host_fragment));
    } else {
      View navHost = findViewById(R.id.nav_host_fragment);
      if (navHost == null) {
        throw new IllegalArgumentException("ID does not reference a View inside this Activity");
      }
      navController = Navigation.findNavController(navHost);
    }

    if (navController == null) {
      throw new IllegalStateException("Activity " + this + " does not have a " +
          "NavController set on 2131296500");
    }

    NavigationUI.setupActionBarWithNavController(this, navController, appBarConfig);
    NavigationUI.setupWithNavController(bottomNav, navController);

    // Drops any receiver this instance still has registered before making a new one, so one
    // instance never holds two registrations.
    if (snackbarReceiver != null) {
      unregisterReceiver(snackbarReceiver);
      snackbarReceiver = null;
    }
    snackbarReceiver = new SnackbarReceiver();

    for (String snackbarAction : snackbarActions)
      registerReceiver(snackbarReceiver, new IntentFilter(snackbarAction));

    settings = new PreferenceStore(context);

    // The service starts only if the app may draw overlays, the notification listener is enabled,
    // the store is ready and the "enabled" preference is true.
    if (AppUtils.canDrawOverlays(context)
            && AppUtils.isNotificationListenerEnabled(context)
            && settings.isReady()
            && settings.prefs.getBoolean("enabled", false))
        startService(new Intent(context, FloatWindowService.class));

    // disable and re-enable the listener component so the system rebinds it
    Logger.logDebug("toggleNotificationListenerService");
    PackageManager packageManager = context.getPackageManager();
    packageManager.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    packageManager.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    // Runs when the store isn't ready or set_default has never been written; writing set_default
    // at the end keeps this from running again.
    if (!settings.isReady() || !settings.prefs.getBoolean("set_default", false)) {
      String model = Build.MODEL;
      OverlayConfig config = null;

      // The build model name maps to a device key, which in turn maps to an overlay profile;
      // unknown models fall through to the generic values.
      if (DeviceRegistry.modelByName.containsKey(model))
        config = DeviceRegistry.profilesByModel.get(DeviceRegistry.modelByName.get(model));

      if (config != null) {
        settings.putValue("ring_size", config.ringSize);
        settings.putValue("ring_horizontal", config.ringHorizontal);
        settings.putValue("ring_vertical", config.ringVertical);
        settings.putValue("ring_width", config.ringWidth);
        settings.putValue("float_size", config.floatSize);
        settings.putValue("is_oled", config.oled);
        BaseFragment.showSnackbar(context, String.format(getString(R.string.snack_bar_default_ok), config.model.name()));
      } else {
        // Generic fallback: ring size and float size 100, no offsets, ring width 8, OLED on.
        settings.putValue("ring_size", 100);
        settings.putValue("ring_horizontal", 0);
        settings.putValue("ring_vertical", 0);
        settings.putValue("ring_width", 8);
        settings.putValue("float_size", 100);
        settings.putValue("is_oled", true);
        BaseFragment.showSnackbar(context, getString(R.string.snack_bar_default_not_exists));
      }

      settings.putValue("set_default", true);
    }

    // Runs when no height is stored or the stored value is 0. For example, at density 2.75, 20 dp
    // becomes ceil(55.0) = 55 px, and at density 1.5 it becomes 30.
    if ((settings.isReady()
        ? settings.prefs.getInt("statusbar_height", defaultFlag) : defaultFlag) == defaultFlag) {
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      int statusbarHeight = (int) Math.ceil(20 * displayMetrics.density);
      settings.putValue("statusbar_height", statusbarHeight);
      Logger.logInfo("statusbar_height: " + statusbarHeight);
    }
  }

  @Override
  public void onDestroy() {
    // Undoes the registration made in onCreate so the receiver does not outlive the activity.
    if (snackbarReceiver != null)
      unregisterReceiver(snackbarReceiver);
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {

    // Only request code 1 is handled here; other codes go straight to the superclass.
    if (requestCode == 1) {
      // Android delivers an empty grantResults when the request is cancelled, and that case counts
      // as denied.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Logger.logDebug("onRequestPermissionsResult -> PERMISSION_GRANTED");
        // A grant stores the preference and also sets the shared flag, so the in-memory state
        // matches what is saved.
        settings.putValue("music_wave", true);
        RingState.musicStatus = true;
      } else {
        Logger.logDebug("onRequestPermissionsResult -> PERMISSION_DENIED");
        BaseFragment.showSnackbarRes(context, R.string.snack_bar_message_tip_music);
      }
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
