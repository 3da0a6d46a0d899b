/*
 * Runs a background service that, while audio is playing, captures the system output mix through a
 * Visualizer so the shared ring view can show a music wave. Starting it sets up the audio manager,
 * builds the visualizer through updateMusicState, registers one receiver for four actions and
 * prepares a pending timeout broadcast. On a music-change broadcast the receiver re-checks
 * playback: if music plays it enables capture and wave mode, otherwise it stops capture and arms a
 * five-second alarm whose broadcast re-checks and turns wave mode off. State is shared through
 * static RingState fields and isRunning, and onDestroy releases the visualizer, receiver and
 * alarm.
 */
package top.pdev.halo.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import app.util2.BroadcastUtil;

import app.device.RingState;
import app.service.tasks.MusicVisualizerListener;
import app.util.HapticHelper;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

import top.pdev.halo.R;
import top.pdev.halo.ui.view.ring.RingView;

public class MusicCapturedService extends Service {

    /**
     * Static guard: a second start while this is true only logs an error, and only onDestroy
     * clears it.
     */
    public static boolean isRunning = false;

    public Visualizer visualizer;
    public RingView ringView;
    public EventReceiver eventReceiver;
    public AudioManager audioManager;

    public AlarmManager alarmManager;
    public PendingIntent alarmIntent;

    /**
     * True only when the latest setup in updateMusicState finished without an exception;
     * MUSIC_CHANGE re-enables capture only while it is set.
     */
    public boolean visualizerReady = false;
    public boolean waitingForMusic = true; // 等待音乐播放还未有任何音乐播放过

    /**
     * 需要监听的action
     */
    public final String[] actions = new String[] {
            "top.pdev.halo.MUSIC_CHANGE"
            , "top.pdev.halo.MUSIC_DISABLED_VISUALIZER"
            , "top.pdev.halo.MUSIC_CAPTURED_STOPPED"
            , "top.pdev.halo.MUSIC_CAPTURED_OUT_OF_TIME"
    };

    public final List<Integer> levelHistory = new ArrayList<>();

    public Context appContext;
    public HapticHelper musicStateTracker;
    /**
     * Time of the last failure toast in epoch milliseconds; 0 means no setup failure yet, so the
     * first failure only records the time.
     */
    public long lastToastTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * 服务启动时触发
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isRunning) {
            isRunning = true;
            waitingForMusic = true;
            appContext = getApplicationContext();
            // Taken from RingState once per start and possibly null, which is why every later use
            // checks it.
            ringView = RingState.ringView;
            musicStateTracker = new HapticHelper(appContext); // 初始化音乐状态跟踪器

            // 初始化音乐跟踪
            this.audioManager = (AudioManager) appContext.getSystemService(AUDIO_SERVICE);
            // audioManager must be assigned first, because updateMusicState calls isMusicActive on
            // it.
            updateMusicState();

            // 初始化广播接收器
            if(eventReceiver != null)
                unregisterReceiver(eventReceiver);
            // One receiver instance is registered once for each action, so a single onReceive
            // handles all four.
            eventReceiver = new EventReceiver();
            for (String action : actions) {
                registerReceiver(eventReceiver, new IntentFilter(action));
            }

            // 超时广播
            alarmIntent = PendingIntent.getBroadcast(MusicCapturedService.this, 0,
                    new Intent("top.pdev.halo.MUSIC_CAPTURED_OUT_OF_TIME"), 0);

            Logger.logInfo("MusicCapturedService running");
        } else {
            Logger.logError("MusicCapturedService is already running");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cleared first so that a later start runs the full setup again.
        isRunning = false;

        if (visualizer != null) {
            Logger.logInfo("Canceling visualizer");
            // Capture is disabled, then released, then the field is nulled, so any later setup
            // builds a fresh Visualizer.
            visualizer.setEnabled(false);
            visualizer.release();
            this.visualizer = null;

            visualizerReady = false;
        }
        if (eventReceiver != null) {
            unregisterReceiver(eventReceiver);
        }
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
        // Forced to false so other readers of RingState do not keep a playing state after the
        // service stops.
        RingState.musicPlaying = false;
        if (ringView != null) {
            ringView.setMusicWaveMode(false);
        }
        Logger.logInfo("MusicCapturedService stopped");
        super.onDestroy();
    }

    /**
     * Stops capture but keeps the instance, so MUSIC_CHANGE can turn it back on with
     * setEnabled(true) and no rebuild.
     */
    public void disableVisualizer() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            Logger.logDebug("disableVisualizer");
        }
    }

    /**
     * 接收事件广播
     */
    public class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the four registered actions can arrive here; any other value matches no case
            // and does nothing.
            switch (action) {
                case "top.pdev.halo.MUSIC_CHANGE":
                    Logger.logDebug("MCS: EventBroadCastReceiver -> onReceive -> MUSIC_CHANGE");
                    // Refreshes musicPlaying, and retries visualizer setup if it is not ready,
                    // before the branch below reads them.
                    updateMusicState(); // 同步一次最新状态
                    try {
                        if (RingState.musicPlaying) {
                            if (waitingForMusic) {
                                waitingForMusic = false;
                            }
                            // If setup failed, only musicPlaying changes and the wave mode below
                            // follows it without capture.
                            if (visualizerReady) {
                                visualizer.setEnabled(true);
                                if (ringView != null) {
                                    ringView.setMusicWaveMode(true);
                                }
                                Logger.logDebug("enableVisualizer");
                            }
                        } else {
                            // Re-arming the alarm leaves one pending timeout, five seconds after
                            // the latest stop; stops at 0 s and 3 s give a single timeout at 8 s.
                            disableVisualizer();
                            // 设置5秒后的定时任务
                            {
                                // 在闹钟事件发生上一个事件后，取消上个计时器
                                if (alarmManager != null) {
                                    alarmManager.cancel(alarmIntent);
                                }
                                // 开启计时器
                                alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                // 1000 * 5 = 5000 ms on the elapsed-realtime clock, which keeps
                                // counting during sleep, and the WAKEUP type wakes the device when
                                // it fires.
                                long triggerAtTime = SystemClock.elapsedRealtime() + 1000 * 5;
                                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
                                        alarmIntent);
                            }
                        }
                    } catch (Exception e) {
                        // A failure while enabling or arming is only logged; the wave mode line
                        // below still runs.
                        BroadcastUtil.logError("MUSIC_CHANGE -> error: ", e);
                    }
                    if (ringView != null) {
                        // Wave mode follows musicPlaying even when capture could not be enabled.
                        ringView.setMusicWaveMode(RingState.musicPlaying);
                    }
                    break;
                case "top.pdev.halo.MUSIC_CAPTURED_OUT_OF_TIME": // 时间过长执行的事件
                    Logger.logDebug("MCS: EventBroadCastReceiver -> onReceive -> MUSIC_CAPTURED_OUT_OF_TIME");
                    Logger.logError("No sound for a long time, disable automatically");
                    // Playback is checked again when the timeout fires; if music resumed
                    // meanwhile, nothing is turned off.
                    RingState.musicPlaying = audioManager.isMusicActive();
                    if (!RingState.musicPlaying) {
                        disableVisualizer();
                        // ringView can be null in onStartCommand, so it is checked as elsewhere.
                        if (ringView != null) {
                            ringView.setMusicWaveMode(false);
                        }
                    }
                    break;
                // Stops capture only; musicPlaying and wave mode are left as they are.
                case "top.pdev.halo.MUSIC_DISABLED_VISUALIZER":
                    Logger.logDebug("MCS: EventBroadCastReceiver -> onReceive -> MUSIC_DISABLED_VISUALIZER");
                    disableVisualizer();
                    break;
                case "top.pdev.halo.MUSIC_CAPTURED_STOPPED":
                    Logger.logDebug("MCS: EventBroadCastReceiver -> onReceive -> MUSIC_CAPTURED_STOPPED");
                    // stopSelf leads to onDestroy, which does all the cleanup.
                    stopSelf(); // 停止服务
                    break;
            }
        }
    }

    /**
     * Reads whether music is active, (re)builds the Visualizer when needed, and publishes the
     * result to RingState.musicPlaying; onStartCommand and MUSIC_CHANGE both call it.
     */
    public final void updateMusicState() {
        // 初始化频谱
        boolean isMusicActive = audioManager.isMusicActive(); // 音乐是否活跃
        // && binds tighter than ||, so this is (active and no visualizer) or not ready: while
        // setup has not succeeded, each call retries, even with no music playing.
        if(isMusicActive && visualizer == null || !visualizerReady) {
            boolean ready = false;
            try {
                // A visualizer left by a failed setup is released before it is replaced.
                if (visualizer != null) {
                    visualizer.release();
                }
                this.visualizer = new Visualizer(0); // 0 为系统输出混音会话
                // 捕获频率，越大，提醒越快灵敏，效率更低
                int captureRate = Visualizer.getMaxCaptureRate() / 2;
                // 获取数据的大小，取支持的最大值
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                // The false/true pair requests FFT data only, with no waveform callbacks.
                visualizer.setDataCaptureListener(
                        new MusicVisualizerListener(MusicCapturedService.this), captureRate, false, true);
                // Capture starts as soon as setup succeeds, whether or not music is already
                // playing.
                visualizer.setEnabled(true);
                ready = true;
                Logger.logDebug("initVisualizer successfully");
            } catch (Exception e) {
                Logger.logError("initVisualizer failed: " + e);
                ready = false;
                // Throttles the toast: with failures at 0 s, 1 s and 4 s, the first only stores
                // the time, the second is under 3000 ms and is silent, and the third shows a toast
                // and resets the time.
                long nowTime = System.currentTimeMillis();
                if (lastToastTime == 0) {
                    lastToastTime = nowTime;
                } else if (nowTime - lastToastTime >= 3 * 1000) {
                    lastToastTime = nowTime;
                    Toast.makeText(appContext,
                            appContext.getString(R.string.toast_message_tip_init_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
            // Set from this attempt alone, so a failed retry marks the service not ready again.
            visualizerReady = ready;
        }

        // Uses the value read at the top, not a fresh read after setup.
        RingState.musicPlaying = isMusicActive;
        if(waitingForMusic && RingState.musicPlaying) {
            waitingForMusic = false;
        }

        Logger.logDebug("isMusicActive: " + RingState.musicPlaying);
    }
}
