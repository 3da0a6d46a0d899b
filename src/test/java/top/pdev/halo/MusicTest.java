/*
 * Robolectric tests of music mode. FloatWindowService starts MusicCapturedService on a
 * MUSIC_ENABLED broadcast, and MUSIC_CHANGE broadcasts, read together with AudioManager's
 * music-active flag, decide whether the Visualizer captures. FFT frames fed through a
 * ShadowVisualizer source drive the ring's alpha, its size style, haptics and the silence timeout.
 * Further tests cover the recheck alarm, toasts after a failed Visualizer setup, teardown, and the
 * haptics quick-settings tile. RingState and other statics are reset before each test because they
 * outlive it, and time is moved with idleFor.
 */
package top.pdev.halo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.time.Duration;
import java.util.List;

import app.device.RingState;
import app.device.MusicStyle;
import app.view.ring.RingPaintStyle;
import app.util.HapticHelper;
import app.window.manager.WindowManagerHelper;
import top.pdev.halo.service.FloatWindowService;
import top.pdev.halo.service.MusicCapturedService;
import top.pdev.halo.service.QSMusicCapturedService;
import top.pdev.halo.ui.view.ring.RingView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicTest.OutputMix.class)
public class MusicTest {

    /** The output mix as a device reports it (Robolectric's natives answer null and 0). */
    @Implements(Visualizer.class)
    public static class OutputMix extends ShadowVisualizer {
        /**
         * Returned by the Visualizer's native setup: 0 for success, -1 in the failure test.
         */
        static int setupResult;

        @Implementation
        protected static int[] getCaptureSizeRange() { return new int[] {128, 1024}; }

        @Implementation
        protected static int getMaxCaptureRate() { return 20000; }

        @Implementation
        protected int native_setup(Object self, int session, int[] id, Parcel source) { return setupResult; }
    }

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Bytes are read in pairs, so index 2n is slot n, as the notes at frame[2], frame[14] and
     * frame[18] show. JUnit makes a new instance per test, so each test starts with an all-zero,
     * silent frame.
     */
    byte[] frame = new byte[1024];
    ServiceController<FloatWindowService> ring;
    ServiceController<MusicCapturedService> capture;

    @Before
    public void reset() {
        // Frames run only as the clock moves; the ring's endless rotation never lets the looper idle.
        ShadowChoreographer.setPaused(true);
        FloatWindowService.isRunning = MusicCapturedService.isRunning = false;
        // Dropping the singleton makes each ring service build a fresh window helper.
        WindowManagerHelper.instance = null;
        RingState.ringView = null;
        RingState.musicPlaying = RingState.musicStatus = RingState.musicHaptic = false;
        RingState.screenOff = RingState.landscape = RingState.batteryLow = RingState.notification = false;
        RingState.musicStyle = MusicStyle.ALPHA;
        // Zero puts the last vibration far in the past, so the first strong frame may vibrate.
        HapticHelper.lastHapticTime = 0;
        OutputMix.setupResult = 0;
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void music(boolean on) {
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(on);
    }

    void send(String action) {
        app.sendBroadcast(new Intent(action));
        // 20 ms of clock lets the broadcast and anything it posts run.
        idle(20);
    }

    /** The ring service runs, the settings switch sends MUSIC_ENABLED, Android starts what the ring asked for. */
    MusicCapturedService startCapture() {
        // Flags 0 and start id 1.
        ring = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        send("top.pdev.halo.MUSIC_ENABLED");
        // Robolectric only records start requests, so the test builds the capture service from the
        // intent the ring asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MusicCapturedService.class.getName(), started.getComponent().getClassName());
        capture = Robolectric.buildService(MusicCapturedService.class, started).create().startCommand(0, 1);
        return capture.get();
    }

    void play(MusicCapturedService service) {
        // play() reads service.visualizer, so it needs the Visualizer created when the service
        // started.
        ShadowVisualizer shadow = Shadow.extract(service.visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Copies fft.length bytes, so the capture size must not exceed the 1024-byte
                // frame.
                System.arraycopy(frame, 0, fft, 0, fft.length);
                return 0;
            }
        });
        // Delivers one frame to the service's capture listener at once.
        shadow.triggerDataCapture();
    }

    @Test
    public void musicEnabledStartsCaptureAndFramesDriveTheWave() {
        music(true);
        MusicCapturedService service = startCapture();
        send("top.pdev.halo.MUSIC_CHANGE");
        RingView view = RingState.ringView;
        // The ring service and the capture service share one RingView.
        assertSame(ring.get().ringView, service.ringView);
        assertTrue(view.musicWaveMode);
        assertTrue(service.visualizer.getEnabled());

        frame[14] = 26; // slot 7: level 130 of 390, alpha 0.5
        play(service);
        // 200 ms lets the alpha change finish.
        idle(200);
        assertEquals(0.5f, view.getAlpha(), 0.01f);
    }

    @Test
    public void sizeStyleSwellsTheRingOnStrongBass() {
        music(true);
        MusicCapturedService service = startCapture();
        send("top.pdev.halo.MUSIC_CHANGE");
        // Set after wave mode is on, so the next frame uses the size style.
        RingState.musicStyle = MusicStyle.SIZE;
        frame[2] = 120; // slot 1
        play(service);
        assertEquals(RingPaintStyle.FILL, service.ringView.getStyle());
        assertTrue(service.ringView.animator.scaleXAnimator.isRunning());
        assertEquals(1.0f, service.ringView.getAlpha(), 0f);
    }

    @Test
    public void strongFramesVibrateWhenHapticsAreOnAtMostEvery100ms() {
        music(true);
        MusicCapturedService service = startCapture();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        frame[18] = 80; // slot 9: a mid level
        play(service);
        // Haptics are off, so even a mid-level frame does not vibrate.
        assertFalse(shadowOf(vibrator).isVibrating());

        RingState.musicHaptic = true;
        play(service);
        assertTrue(shadowOf(vibrator).isVibrating());
        // A strong frame vibrates for 80 ms.
        assertEquals(80, shadowOf(vibrator).getMilliseconds());
        vibrator.cancel();
        // With the last vibration a minute in the future, the next frame falls inside the 100 ms
        // gap.
        HapticHelper.lastHapticTime = System.currentTimeMillis() + 60000; // the helper's clock is the wall clock
        play(service);
        assertFalse(shadowOf(vibrator).isVibrating());
        // +60000 - 60150 leaves the last vibration 150 ms in the past, beyond the 100 ms gap.
        HapticHelper.lastHapticTime -= 60150;
        play(service);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void silenceDisablesCaptureAndTheAlarmRechecksFiveSecondsAfterTheLastStop() {
        // With auto-scheduling, alarms fire as the clock passes their time.
        ShadowAlarmManager.setAutoSchedule(true);
        music(true);
        MusicCapturedService service = startCapture();
        send("top.pdev.halo.MUSIC_CHANGE");
        music(false);
        send("top.pdev.halo.MUSIC_CHANGE");
        assertFalse(service.visualizer.getEnabled());
        assertFalse(service.ringView.musicWaveMode);
        idle(2000);
        // A second stop signal 2 s later moves the recheck instead of adding another alarm.
        send("top.pdev.halo.MUSIC_CHANGE");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // 5000 ms from this broadcast, minus the 20 ms that send() already advanced, gives 4980
        // from now.
        assertEquals(SystemClock.elapsedRealtime() + 4980, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        music(true); // back before the alarm: it keeps the playing state
        idle(5000);
        // The alarm fired and was removed; music was on again, so the playing state holds.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(RingState.musicPlaying);
    }

    @Test
    public void captureStartedWithoutARingViewTakesFramesAndTimesOut() {
        ShadowAlarmManager.setAutoSchedule(true);
        music(true);
        // Started directly, without a ring service, so there is no RingView to draw on.
        capture = Robolectric.buildService(MusicCapturedService.class).create().startCommand(0, 1);
        MusicCapturedService service = capture.get();
        assertNull(service.ringView);
        frame[14] = 26; // slot 7: level 130
        play(service);
        // The frame is still measured and recorded even with no ring.
        assertEquals(List.of(130), service.levelHistory);

        music(false);
        send("top.pdev.halo.MUSIC_CHANGE");
        // The five-second recheck finds music off and disables capture.
        idle(5000);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(service.visualizer.getEnabled());
    }

    @Test
    public void moreThan100SilentFramesEndMusicMode() {
        music(true);
        MusicCapturedService service = startCapture();
        send("top.pdev.halo.MUSIC_CHANGE");
        // Wave mode survives 101 silent frames and ends on the 102nd.
        for (int i = 0; i < 101; i++) play(service);
        assertTrue(service.ringView.musicWaveMode);
        play(service);
        assertFalse(service.ringView.musicWaveMode);
        assertFalse(RingState.musicPlaying);
        // Capture then waits for music again.
        assertTrue(service.waitingForMusic);
    }

    @Test
    public void failedVisualizerToastsAtMostEvery3sAfterTheFirstFailure() {
        // The Visualizer's native setup fails, so the service reports it is not ready.
        OutputMix.setupResult = -1;
        music(true);
        MusicCapturedService service = startCapture();
        assertFalse(service.visualizerReady);
        send("top.pdev.halo.MUSIC_CHANGE");
        // The first failure sets the throttle time, so no toast appears yet.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(service.ringView.musicWaveMode);
        // Moving the last toast 3000 ms back opens the throttle window.
        service.lastToastTime -= 3000; // the throttle reads the wall clock
        send("top.pdev.halo.MUSIC_CHANGE");
        assertEquals(app.getString(R.string.toast_message_tip_init_failed), ShadowToast.getTextOfLatestToast());
        send("top.pdev.halo.MUSIC_CHANGE");
        // A third change within 3 s shows no new toast; the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void ringStopSendsMusicCapturedStoppedAndTheServiceReleasesEverything() {
        music(true);
        MusicCapturedService service = startCapture();
        Visualizer visualizer = service.visualizer;
        music(false);
        send("top.pdev.halo.MUSIC_CHANGE");
        // Destroying the ring service makes the capture service stop itself.
        ring.destroy();
        idle(20);
        assertTrue(shadowOf(service).isStoppedBySelf());

        capture.destroy();
        assertFalse(MusicCapturedService.isRunning);
        assertNull(service.visualizer);
        // Calling the released Visualizer throws IllegalStateException.
        assertThrows(IllegalStateException.class, visualizer::getEnabled); // released
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // The MUSIC_CHANGE receiver is unregistered, and the assertion above shows no recheck
        // alarm is left.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("top.pdev.halo.MUSIC_CHANGE")).isEmpty());
    }

    @Test
    public void hapticsTileShowsAndFlipsMusicHaptic() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("music_haptic", true).commit();
        QSMusicCapturedService tile = Robolectric.buildService(QSMusicCapturedService.class).create().get();
        // The tile reads music_haptic from the default preferences.
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertEquals(app.getString(R.string.fragment_settings_title_haptic), tile.getQsTile().getLabel());

        // Each click flips the stored preference, RingState.musicHaptic and the tile state
        // together.
        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("music_haptic", true));
        assertFalse(RingState.musicHaptic);
        tile.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertTrue(RingState.musicHaptic);
    }
}
