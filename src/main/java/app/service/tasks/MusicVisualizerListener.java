/*
 * Turns each FFT frame from an Android Visualizer into the music ring's wave value and optional
 * haptic pulses, using the music service's shared state. Bin 7, scaled and capped, is kept in
 * levelHistory; when more than 100 stored levels are all zero, music mode stops and
 * waitingForMusic is set, so later frames return at once.
 */
package app.service.tasks;

import android.content.Context;
import android.media.audiofx.Visualizer;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import app.device.RingState;
import app.device.MusicStyle;
import app.util.HapticHelper;
import app.util.Logger;
import app.ui.support.AppUtils;
import top.pdev.halo.service.MusicCapturedService;

public class MusicVisualizerListener implements Visualizer.OnDataCaptureListener {

    public final MusicCapturedService service;

    public MusicVisualizerListener(MusicCapturedService service) {
        this.service = service;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        // Frames are skipped while waiting for music, or when haptics are off and the ring cannot
        // be seen: screen off, landscape, or ring view in notify mode.
        if (service.waitingForMusic || (!RingState.musicHaptic && (RingState.screenOff || RingState.landscape || (service.ringView != null && service.ringView.notifyMode))))
            return;
        int[] level = new int[17];
        //用来存储解析出来的声音强度
        int[] arr = new int[bytes.length / 2 + 1];
        //计算声音强度
        for (int i = 1; i < arr.length - 1; i++) {
            // Past the two leading bytes, FFT data holds a real and an imaginary byte per bin, so
            // arr[i] is bin i's magnitude: 30 and 40 give 50. The first and last entries stay
            // zero.
            arr[i] = (int) Math.hypot(bytes[2 * i], bytes[(2 * i) + 1]);
        }
        if (RingState.musicHaptic) {
            HapticHelper helper = service.musicStateTracker;
            View view = RingState.ringView;
            if (view != null) {
                long now = System.currentTimeMillis();
                long elapsed = now - HapticHelper.lastHapticTime;
                // Elapsed time counts from the last stamp, which only the 500 ms branch below
                // refreshes, so the 80 ms vibration needs more than 100 ms since that stamp.
                if (elapsed > 100L && (arr[9] >= 70 && arr[9] <= 100 || arr[23] > 100)) {
                    ((Vibrator) helper.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(80);
                }
                if (elapsed >= 500L) {
                    if (arr[1] >= 100 && AppUtils.isAtLeastR()) {
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }
                    HapticHelper.lastHapticTime = now;
                }
            }
        }
        //过滤
        level[7] = arr[7] * 5;
        level[7] = Math.abs(level[7]);
        // Bin 7 is multiplied by 5 and capped at 390, so a magnitude of 90 gives 450 and then 390.
        if (level[7] > 390) level[7] = 390;
        if (level[7] < 100) {
            level[7] += level[16];
        }
        boolean allEquals = true;
        //当音乐模式下音乐超过一段时间没有输出值，则恢复默认效果
        if (service.levelHistory.size() > 100) {
            for (Integer recentLevel : service.levelHistory) {
                if (recentLevel != 0) {
                    allEquals = false;
                    break;
                }
            }
        } else allEquals = false;

        if (allEquals) {
            service.waitingForMusic = true;
            RingState.musicPlaying = false;
            if (service.ringView != null) {
                service.ringView.setMusicWaveMode(false);
            }
            service.levelHistory.clear();
            Logger.logError("No sound output for a long time, automatically stop Music Mode");
        } else {
            if (service.levelHistory.size() > 100) service.levelHistory.clear();
            service.levelHistory.add(level[7]);
        }
        // The level is mapped to 0 to 1.5: 260 gives 1.0 and the cap of 390 gives 1.5. The SIZE
        // style sends bin 1's raw magnitude instead.
        float scale = (float) (level[7] * 1.5) / 390;
        if (service.ringView != null)
            service.ringView.setMusicWave(
                    (RingState.musicStyle == MusicStyle.SIZE
                            ? arr[1]
                            : scale)
            );
    }
}
