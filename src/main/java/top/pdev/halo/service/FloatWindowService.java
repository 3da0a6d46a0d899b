/*
 * Draws a battery ring as a screen overlay, plus a narrow edge strip, and keeps both in step with
 * system and app broadcasts. On Android O and later it also runs as a foreground service.
 * onStartCommand does one-time setup behind the static isRunning flag: it copies preferences into
 * the static RingState fields, builds the layout params, adds both views through the shared
 * WindowManagerHelper, registers EventReceiver for every action in receivedActions and posts the
 * ongoing notification. EventReceiver.onReceive then picks a branch by action and changes
 * RingState, ringParams and ringView, calling addRingView, hideRing or pauseRingAnimation.
 * onDestroy undoes the setup.
 */
package top.pdev.halo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.db.RingDatabase;
import app.device.RingState;
import app.device.MusicStyle;
import app.service.tasks.InitValuesTask;
import app.service.tasks.ServiceRef;
import app.service.tasks.ShowWindowTask;
import app.service.tasks.UpdateWindowTask;
import app.service.tasks.VisibilityListenerImpl;
import app.service.timer.DelayedTaskScheduler;
import app.util.ColorUtils;
import app.util.Logger;
import app.util.PreferenceStore;
import app.view.fullscreen.FullScreenView;
import app.window.manager.WindowManagerHelper;
import app.util2.BroadcastUtil;
import app.ui.support.AppUtils;

import top.pdev.halo.R;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;
import top.pdev.halo.ui.view.ring.RingView;

public class FloatWindowService extends Service {
    /**
     * Set true by the first onStartCommand and false in onDestroy. onStartCommand runs on every
     * startService call, so this flag is what stops the views and receivers from being added
     * twice.
     */
    public static boolean isRunning;
    public Context context;
    public RingView ringView;
    public LinearLayout ringContainer;
    /**
     * Records whether a posted notification is still pending. NOTIFICATION_POSTED and
     * NOTIFICATION_REMOVED keep it current, and EXIT_SETTINGS uses it to restore notify mode after
     * ENTER_SETTINGS forced it on.
     */
    public boolean notified = false;
    /**
     * Assigned only inside showNotification on O and later, so it stays null on older releases;
     * every cancel call checks it first.
     */
    public NotificationManager notificationManager;
    public WindowManagerHelper windowController;
    public EventReceiver eventReceiver;
    public PreferenceStore prefs;
    public RingDatabase configStore;
    /**
     * Kept for the life of the service and changed in place by the SIZE, HORIZONTAL, VERTICAL and
     * FLOAT branches, which then pass it to updateView again.
     */
    public WindowManager.LayoutParams ringParams;
    /**
     * Stays null until the first HALO_DELAYED. Each new HALO_DELAYED cancels the previous
     * scheduler's task before replacing it, and onDestroy cancels it too.
     */
    public DelayedTaskScheduler delayedDisplayTimer;
    public String notificationContent;
    public String notificationTitle;
    public WindowManager.LayoutParams sideParams;
    public FullScreenView gestureView;
    /**
     * Read once from the display metrics at start. A later rotation does not refresh them.
     */
    public int screenWidth, screenHeight;
    /**
     * True while ringContainer is attached: addRingView sets it and pauseRingAnimation clears it.
     */
    public boolean ringVisible = true;
    /**
     * Set by hideRing and, in landscape, by the configuration branch. Cleared by addRingView.
     */
    public boolean ringHidden;
    /**
     * Each entry is registered as its own IntentFilter, and each one has a matching case in
     * onReceive. Adding an action therefore needs both an entry here and a case there.
     */
    public static String[] receivedActions = new String[]{
            Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_POWER_CONNECTED,
            Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_CONFIGURATION_CHANGED,
            Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT,
            "top.pdev.halo.SIZE", "top.pdev.halo.HORIZONTAL", "top.pdev.halo.VERTICAL", "top.pdev.halo.WIDTH",
            "top.pdev.halo.FLOAT", "top.pdev.halo.NOTIFICATION_CHANGE", "top.pdev.halo.ENTER_SETTINGS",
            "top.pdev.halo.EXIT_SETTINGS", "top.pdev.halo.ANI_OUT", "top.pdev.halo.NOTIFICATION_POSTED",
            "top.pdev.halo.NOTIFICATION_REMOVED", "top.pdev.halo.MUSIC_CHANGE", "top.pdev.halo.MUSIC_ENABLED",
            "top.pdev.halo.BATTERY_SHOWN_CHANGE", "top.pdev.halo.CHANGE_MUSIC_STYLE", "top.pdev.halo.CHANGE_RING_COLOR",
            "top.pdev.halo.HALO_DELAYED", "top.pdev.halo.HALO_STATUS_BAR_MODE"};

    /**
     * Writes the global charging flag and then restarts rotation, so the ring view sees the new
     * value when it animates. Used by the power broadcasts and by BATTERY_CHANGED.
     */
    public static void setCharging(FloatWindowService service, boolean charging) {
        RingState.charging = charging;
        service.ringView.startRotationAnimation();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through startService.
        return null;
    }

    /**
     * Re-attaches the container with the saved ringParams. Animations restart only when something
     * is to be shown: notify mode, music wave, charging or battery display. Battery-saver recovery
     * in BATTERY_CHANGED calls this.
     */
    public final void addRingView() {
        Logger.logInfo("addRingView");
        ringVisible = true;
        ringHidden = false;
        windowController.addView(ringContainer, ringParams);
        if (ringView.notifyMode || ringView.musicWaveMode || RingState.charging || RingState.batteryShown) {
            ringView.startFadeInAnimation();
            ringView.startRotationAnimation();
        }
    }

    public final void showNotification() {

        // Below O no channel is created and startForeground is not called, so no notification is
        // posted at all.
        if (AppUtils.isAtLeastO()) {
            String channelId = "foreground_service";

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is MIN importance, and sound, vibration, lights and badge are turned off
            // below, so the persistent notification stays silent.
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.notification_name), NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            notificationManager.createNotificationChannel(channel);

            final Notification mNotification = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationContent)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .build();

            // Id 1303 is the same id that onDestroy and NOTIFICATION_CHANGE cancel. Calling this
            // again reposts under the same id with the current title and text.
            startForeground(1303, mNotification);
        }
    }

    /**
     * Falls back to the resource strings only when both stored strings are empty. For example, a
     * title of "" and content of "abc" keep the empty title.
     */
    public final void loadNotificationText() {
        notificationTitle = prefs.getString("notification_title", getString(R.string.notification_title));
        notificationContent = prefs.getString("notification_content", getString(R.string.notification_content));
        if (notificationContent.isEmpty() && notificationTitle.isEmpty()) {
            notificationTitle = getString(R.string.notification_title);
            notificationContent = getString(R.string.notification_content);
        }
    }

    /**
     * Starts a fade-out and defers the window update. The view itself is not removed here. Called
     * from onDestroy, ANI_OUT and battery-saver mode.
     */
    public final void hideRing() {
        ringHidden = true;
        ringView.startFadeOutAnimation();
        // Let the fade-out animation finish before the window is updated
        new Handler().postDelayed(new UpdateWindowTask(this), 200);
    }

    /**
     * Unlike hideRing, this removes the container at once with no fade and sets pauseAfterStopped
     * on the view. The configuration branch uses it before ShowWindowTask shows the ring again.
     */
    public final void pauseRingAnimation() {
        ringVisible = false;
        Logger.logInfo("pauseAnimationAfterStopped");
        ringView.pauseAfterStopped = true;
        windowController.removeView(ringContainer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeat start only logs. It still reaches the super call at the end.
        if (isRunning) {
            Logger.logError("already running");
        } else {
            isRunning = true;
            context = this;
            prefs = new PreferenceStore(this);
            configStore = new RingDatabase(context);
            eventReceiver = new EventReceiver();
            // The helper is static, so a later instance of this service reuses the one created
            // here.
            if (WindowManagerHelper.instance == null) {
                WindowManagerHelper.instance = new WindowManagerHelper(context);
            }
            windowController = WindowManagerHelper.instance;

            screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
            screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;

            // Default margins are 1% of the screen. For example, 1080x2400 gives cX 10 and cY 24.
            // They apply only when the store is not ready or holds no saved value.
            int cX = (int) (screenWidth * 0.01f);
            int cY = (int) (screenHeight * 0.01f);
            Logger.logInfo("width: " + screenWidth + ", height: " + screenHeight);
            Logger.logInfo("matrixX: " + cX + ", matrixY: " + cY);

            loadNotificationText();

            RingState.colorHex = prefs.getString("ring_color", "FFFFFF");
            // Each isReady ternary falls back to the same default when the store is unavailable.
            // ringSize and floatSize keep whatever static value RingState already holds.
            RingState.ringSize = prefs.isReady() ? prefs.prefs.getInt("ring_size", RingState.ringSize) : RingState.ringSize;
            RingState.marginX = prefs.isReady() ? prefs.prefs.getInt("ring_horizontal", cX) : cX;
            RingState.marginY = prefs.isReady() ? prefs.prefs.getInt("ring_vertical", cY) : cY;
            RingState.batterySave = prefs.isReady() ? prefs.prefs.getBoolean("battery_save", true) : true;
            RingState.batteryShown = prefs.isReady() ? prefs.prefs.getBoolean("battery_shown", true) : true;
            RingState.notification = prefs.isReady() ? prefs.prefs.getBoolean("notification", false) : false;
            RingState.musicStatus = prefs.isReady() ? prefs.prefs.getBoolean("music_wave", false) : false;
            RingState.floatSize = prefs.isReady() ? prefs.prefs.getInt("float_size", RingState.floatSize) : RingState.floatSize;
            // The stored int is used directly as an ordinal, so a saved value outside the MusicStyle
            // range throws ArrayIndexOutOfBoundsException here.
            RingState.musicStyle = MusicStyle.values()[prefs.isReady() ? prefs.prefs.getInt("music_style", 0) : 0];
            RingState.musicHaptic = prefs.isReady() ? prefs.prefs.getBoolean("music_haptic", false) : false;
            // darkRingColor is derived from the colour rather than read from a preference, and the
            // CHANGE_RING_COLOR branch recomputes it the same way.
            RingState.darkRingColor = ColorUtils.isDarkColor(RingState.colorHex);
            RingState.ringRotation = prefs.isReady() ? prefs.prefs.getBoolean("ring_rotation", true) : true;
            if (prefs.isReady()) {
                prefs.prefs.getInt("statusbar_height", 0);
            }

            // Runs only after every RingState field above has been filled.
            InitValuesTask task = new InitValuesTask(this);
            task.execute();

            // Receivers are registered before ringView exists. Without a Handler, delivery happens
            // on the main thread, and that cannot happen until this method returns, so every case
            // sees the views. On API 33 and later, NOT_EXPORTED limits delivery to system and
            // same-app broadcasts.
            for (String action : receivedActions) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(eventReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(eventReceiver, new IntentFilter(action));
                }
            }

            // Music capture starts here only if it was enabled at launch; MUSIC_ENABLED starts it
            // later otherwise.
            if (RingState.musicStatus) {
                context.startService(new Intent(context, MusicCapturedService.class));
            }

            // The largest x offset at which a ring of ringSize still ends at the right edge. For
            // example, 1080 - 100 gives 980.
            SettingsFragment.maxValues[1] = screenWidth - RingState.ringSize;

            ringParams = new WindowManager.LayoutParams();
            // TYPE_APPLICATION_OVERLAY is the overlay type required from O on; older releases use
            // TYPE_SYSTEM_ALERT.
            if (AppUtils.isAtLeastO()) {
                ringParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                ringParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // NOT_FOCUSABLE and NOT_TOUCHABLE let touches and key input pass to the apps below.
            // LAYOUT_IN_SCREEN measures x and y from the screen origin.
            ringParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            ringParams.x = RingState.marginX;
            ringParams.y = RingState.marginY;
            Logger.logInfo("ring size: " + RingState.ringSize);
            // The window is a floatSize square, separate from the ring radius that setRingRadius
            // receives; the ring is drawn inside it.
            ringParams.height = RingState.floatSize;
            ringParams.width = RingState.floatSize;
            ringParams.format = PixelFormat.RGBA_8888;
            // TOP|START makes x and y offsets from the top-left corner.
            ringParams.gravity = Gravity.TOP | Gravity.START;
            ringContainer = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.float_window, null);

            ringView = ringContainer.findViewById(R.id.floatWindow_ring);
            ringView.setRingRadius(RingState.ringSize);

            // The result is only logged; setup carries on even if the add fails.
            boolean success = windowController.addView(ringContainer, ringParams);
            Logger.logInfo("success: " + success);

            // Measures after setRingRadius so the container's size reflects the radius before
            // updateView.
            ringContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // Uses the current static level, which the first BATTERY_CHANGED delivery later
            // replaces.
            ringView.setProgress(RingState.level);

            ringView.setRoundWidth(prefs.isReady() ? prefs.prefs.getInt("ring_width", 10) : 10);

            ringView.startRotationAnimation();
            ringView.setProgressColor(ColorUtils.parseHexColor(RingState.colorHex));

            windowController.updateView(ringContainer, ringParams);
            ringView.startFadeInAnimation();
            // Publishes the view statically so other classes can reach it through RingState.
            RingState.ringView = ringView;
            // Runs after loadNotificationText, so the title and content are already set.
            showNotification();

            // Narrow full-height strip at the screen edge for gestures
            sideParams = new WindowManager.LayoutParams();
            if (AppUtils.isAtLeastO()) {
                sideParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                sideParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            gestureView = new FullScreenView(context);

            // The strip gets the same no-focus, no-touch flags, but not LAYOUT_IN_SCREEN or
            // INSET_DECOR.
            sideParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            sideParams.gravity = Gravity.TOP | Gravity.START;
            sideParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            // A 100 px wide strip along the left edge, following the START gravity, at full
            // height.
            sideParams.width = 100;
            sideParams.format = PixelFormat.RGBA_8888;
            // From P on, this lets the strip extend into a short-edge display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                sideParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

            gestureView.setListener(new VisibilityListenerImpl(this));

            windowController.addView(gestureView, sideParams);
            Logger.logInfo("started");
        }
        // Returns the default result for every call, including repeats.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cleared first so a later start can run the full setup again.
        isRunning = false;
        hideRing();
        windowController.removeView(gestureView);
        if (notificationManager != null)
            notificationManager.cancel(1303);
        RingState.musicPlaying = false;
        // eventReceiver is only non-null when setup ran, so this skips unregistering when nothing
        // was registered.
        if (eventReceiver != null)
            unregisterReceiver(eventReceiver);
        if (delayedDisplayTimer != null) {
            // Cancels a pending delayed display so it cannot run once the service is gone.
            delayedDisplayTimer.task.cancel();
        }
        Logger.logDebug("stopMusicCapturedService");
        // Stopping music capture relies on whatever receives this broadcast; no stopService call
        // is made.
        BroadcastUtil.sendBroadcast("top.pdev.halo.MUSIC_CAPTURED_STOPPED", context);
        super.onDestroy();
    }

    /**
     * A non-static inner class, so every branch reads and writes the service's fields directly.
     * getService exposes the outer instance to holders such as ServiceRef.
     */
    public class EventReceiver extends BroadcastReceiver {
        public FloatWindowService getService() {
            return FloatWindowService.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "top.pdev.halo.NOTIFICATION_CHANGE":
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> NOTIFICATION_CHANGE");
                    // Cancels the old notification, then reposts it with freshly loaded text.
                    // Below O, nothing is posted.
                    if (notificationManager != null)
                        notificationManager.cancel(1303);
                    loadNotificationText();
                    showNotification();
                    break;
                case "top.pdev.halo.SIZE":
                    // Settings extras are keyed by the action string itself. For example, a SIZE
                    // intent carries its int under "top.pdev.halo.SIZE". Bundle.getInt returns 0
                    // when the key is missing. The new radius is not stored in RingState.
                    final int ringSize = intent.getExtras().getInt(intent.getAction());
                    ringView.setRingRadius(ringSize);
                    // Measures again after the radius change, the same way setup does.
                    ringContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    windowController.updateView(ringContainer, ringParams);
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> CHANGE_SIZE, size: " + ringSize);
                    break;
                case "top.pdev.halo.HORIZONTAL":
                    final int horizontal = intent.getExtras().getInt(intent.getAction(), 0);
                    // Only ringParams moves; RingState.marginX keeps its start-up value. VERTICAL
                    // below works the same way for y.
                    ringParams.x = horizontal;
                    windowController.updateView(ringContainer, ringParams);
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> CHANGE_HORIZONTAL, horizontal: " + horizontal);
                    break;
                case "top.pdev.halo.VERTICAL":
                    final int vertical = intent.getExtras().getInt(intent.getAction(), 0);
                    ringParams.y = vertical;
                    windowController.updateView(ringContainer, ringParams);
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> CHANGE_VERTICAL, vertical: " + vertical);
                    break;
                case "top.pdev.halo.WIDTH":
                    final int width = intent.getExtras().getInt(intent.getAction());
                    ringView.setRoundWidth(width);
                    boolean isSuccess = windowController.updateView(ringContainer, ringParams);
                    Logger.logDebug("updateView success: " + isSuccess);
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> CHANGE_WIDTH, width: " + width);
                    break;
                case "top.pdev.halo.BATTERY_SHOWN_CHANGE":
                    // Reads the preference rather than an extra, so the sender must save
                    // "battery_shown" before broadcasting.
                    boolean enabled = prefs.isReady() ? prefs.prefs.getBoolean("battery_shown", true) : true;
                    RingState.batteryShown = enabled;
                    // In notify mode the ring is left untouched; only RingState.batteryShown is
                    // updated.
                    if (ringView.notifyMode)
                        return;
                    if (!enabled) {
                        // While charging, the ring stays visible even with battery display turned
                        // off.
                        if (!RingState.charging) {
                            ringView.startFadeOutAnimation();
                            if (!RingState.batteryShown) {
                                ringView.animator.cancelRotation();
                            }
                        }
                    } else {
                        ringView.startFadeInAnimation();
                        ringView.startRotationAnimation();
                    }
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> BATTERY_SHOWN_CHANGE");
                    break;
                case "top.pdev.halo.FLOAT":
                    // Applies the current RingState.floatSize to the window, so the sender must
                    // write the new size into RingState before broadcasting.
                    final int size = RingState.floatSize;
                    ringParams.width = size;
                    ringParams.height = size;
                    RingState.floatSize = size;
                    windowController.updateView(ringContainer, ringParams);
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> CHANGE_FLOAT, size: " + RingState.floatSize);
                    break;
                case Intent.ACTION_CONFIGURATION_CHANGED:
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int displayMode = wm.getDefaultDisplay().getRotation();
                    // Any rotation other than ROTATION_0 counts as landscape, including
                    // ROTATION_180.
                    boolean isLandscape = displayMode != Surface.ROTATION_0;
                    Logger.logInfo("landscape: " + isLandscape);
                    // The ring is removed at once. In landscape it stays removed with ringHidden
                    // true; back in portrait, ShowWindowTask runs after 600 ms.
                    pauseRingAnimation();
                    RingState.landscape = isLandscape;
                    ringHidden = isLandscape;
                    if (!isLandscape)
                        new Handler().postDelayed(new ShowWindowTask(FloatWindowService.this), 600);
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> ACTION_CONFIGURATION_CHANGED");
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // Screen off pauses the animation. Both SCREEN_ON and USER_PRESENT resume it,
                    // so one unlock can resume it twice.
                    RingState.screenOff = true;
                    ringView.pauseAnimation("ACTION_SCREEN_OFF");
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> ACTION_SCREEN_OFF");
                    break;
                case Intent.ACTION_USER_PRESENT:
                    RingState.screenOff = false;
                    ringView.resumeAnimation();
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> ACTION_USER_PRESENT");
                    break;
                case Intent.ACTION_SCREEN_ON:
                    RingState.screenOff = false;
                    ringView.resumeAnimation();
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> ACTION_SCREEN_ON");
                    break;
                case "top.pdev.halo.ANI_OUT":
                    hideRing();
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> ANI_OUT");
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    setCharging(FloatWindowService.this, true);
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> ACTION_POWER_CONNECTED");
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    setCharging(FloatWindowService.this, false);
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> ACTION_POWER_DISCONNECTED");
                    break;
                case Intent.ACTION_BATTERY_CHANGED:
                    // Scale and level default to 0 when an extra is missing.
                    RingState.maxLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    RingState.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> level: " + RingState.level);
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    boolean isPowerSave = powerManager.isPowerSaveMode();
                    // Hides the ring when battery saver is on and the batterySave setting allows
                    // it. powerSaving records that this code hid it, so only that case re-adds the
                    // ring once battery saver ends.
                    if (isPowerSave && RingState.batterySave) {
                        hideRing();
                        RingState.powerSaving = true;
                    } else if (RingState.powerSaving) {
                        addRingView();
                        RingState.powerSaving = false;
                    }

                    // Gets the raw level, not a percentage; the scale is kept separately in
                    // maxLevel.
                    ringView.setProgress(RingState.level);

                    // Compares the raw level, so 15 means 15% only when the scale is 100.
                    if (RingState.level <= 15) {
                        RingState.batteryLow = true;
                    } else {
                        RingState.batteryLow = false;
                    }

                    // The setters are called only when the view's flag differs, so a repeated
                    // broadcast changes nothing.
                    if (RingState.batteryLow) {
                        if (!ringView.batteryLow)
                            ringView.setBatteryLow(true);
                    } else {
                        if (ringView.batteryLow)
                            ringView.setBatteryLow(false);
                    }

                    // Full means the level equals the scale, for example 100 of 100.
                    if (RingState.level == RingState.maxLevel) {
                        if (!ringView.batteryFull)
                            ringView.setBatteryFull(true);
                    } else {
                        if (ringView.batteryFull)
                            ringView.setBatteryFull(false);
                    }
                    // Only a plugged value of 1 sets charging here, and other values do not clear
                    // it; clearing comes from POWER_DISCONNECTED. isCharging is only logged.
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 7);
                    if (plugged == 1) {
                        if (!RingState.charging)
                            setCharging(FloatWindowService.this, true);
                    }
                    boolean isCharging = plugged == 1;
                    Logger.logDebug("plugged: " + isCharging);
                    break;
                case "top.pdev.halo.NOTIFICATION_POSTED":
                    if (!ringView.notifyMode)
                        ringView.setNotifyMode(true);
                    // Remembered so EXIT_SETTINGS can put notify mode back.
                    notified = true;
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> NOTIFICATION_POSTED");
                    break;
                case "top.pdev.halo.ENTER_SETTINGS":
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> ENTER_SETTINGS");
                    // Settings forces notify mode on whatever the notification state is.
                    ringView.setNotifyMode(true);
                    break;
                case "top.pdev.halo.EXIT_SETTINGS":
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> EXIT_SETTINGS");
                    ringView.setNotifyMode(notified);
                    break;
                case "top.pdev.halo.NOTIFICATION_REMOVED":
                    if (ringView.notifyMode)
                        ringView.setNotifyMode(false);
                    notified = false;
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> NOTIFICATION_REMOVED");
                    break;
                case "top.pdev.halo.MUSIC_CHANGE":
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> MUSIC_CHANGE");
                    // With music disabled, playback is marked stopped and nothing else happens.
                    // Otherwise the capture service is started again and the wave mode mirrors
                    // RingState.musicPlaying, which the sender must set first.
                    if (!RingState.musicStatus) {
                        RingState.musicPlaying = false;
                        return;
                    }
                    FloatWindowService.this.context.startService(new Intent(FloatWindowService.this.context,
                            MusicCapturedService.class));
                    ringView.setMusicWaveMode(RingState.musicPlaying);
                    break;
                case "top.pdev.halo.CHANGE_MUSIC_STYLE":
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> CHANGE_MUSIC_STYLE");
                    Logger.logInfo("CHANGE_MUSIC_STYLE: " + RingState.musicStyle.name());
                    // Reads the style already stored in RingState. Music alpha is stopped only
                    // while music is playing and the style is SIZE.
                    boolean state = RingState.musicPlaying && RingState.musicStyle == MusicStyle.SIZE;
                    if (state)
                        ringView.stopMusicAlpha();
                    break;
                case "top.pdev.halo.MUSIC_ENABLED":
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> MUSIC_ENABLED");
                    RingState.musicStatus = true;
                    FloatWindowService.this.context.startService(new Intent(FloatWindowService.this.context,
                            MusicCapturedService.class));
                    // If nothing is playing yet, this sends MUSIC_DISABLED_VISUALIZER.
                    if (!RingState.musicPlaying)
                        BroadcastUtil.sendBroadcast("top.pdev.halo.MUSIC_DISABLED_VISUALIZER", context);
                    break;
                case "top.pdev.halo.CHANGE_RING_COLOR":
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> CHANGE_RING_COLOR");
                    // Reads the colour from RingState, so the sender must update colorHex before
                    // broadcasting.
                    String hex = RingState.colorHex;
                    RingState.darkRingColor = ColorUtils.isDarkColor(hex);
                    ringView.setProgressColor(ColorUtils.parseHexColor(hex));
                    break;
                case "top.pdev.halo.HALO_DELAYED":
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> HALO_DELAYED");
                    try {
                        // TIME is logged as seconds. A missing extras bundle or any other
                        // exception is caught and logged.
                        final int time = intent.getExtras().getInt("TIME");
                        Logger.logDebug("delayed display: " + time + " s");
                        // Cancels the old timer first, so only one delayed display is pending at a
                        // time.
                        if (delayedDisplayTimer != null)
                            delayedDisplayTimer.task.cancel();
                        // Both overlays are taken down until DelayedDisplayTask fires.
                        windowController.removeView(ringContainer);
                        windowController.removeView(gestureView);
                        DelayedTaskScheduler scheduler = new DelayedTaskScheduler(time);
                        // Here `this` is the EventReceiver, not the service; ServiceRef gets the
                        // service through getService.
                        scheduler.holder = new ServiceRef(this);
                        delayedDisplayTimer = scheduler;
                    } catch (Exception e) {
                        BroadcastUtil.logError("HALO_DELAYED -> ERROR: ", e);
                    }
                    break;
                case "top.pdev.halo.HALO_STATUS_BAR_MODE":
                    Logger.logInfo("EventBroadCastReceiver -> onReceive -> HALO_STATUS_BAR_MODE");
                    try {
                        // Acts only when the view's darkMode actually changes. Switching back to
                        // light restores RingState.colorHex.
                        final boolean dark = intent.getExtras().getBoolean("DARK");
                        if (dark) {
                            if (!ringView.darkMode) {
                                ringView.setProgressColor(ColorUtils.parseHexColor("FF2C2C2C"));
                                ringView.setDarkMode(true);
                            }
                        } else {
                            if (ringView.darkMode) {
                                ringView.setProgressColor(ColorUtils.parseHexColor(RingState.colorHex));
                                ringView.setDarkMode(false);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
