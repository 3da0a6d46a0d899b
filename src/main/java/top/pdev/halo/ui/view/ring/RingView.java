/*
 * Renders a battery ring whose arc or pie sweep is progress/maxProgress of a full turn, and drives
 * its alpha, rotation and scale animations through a ViewAnimationController. Most decisions read
 * the shared static RingState: level, colour, charging, whether the battery is shown, screen and
 * music state. Three modes share the view: normal battery display, notify mode with a looping
 * pulse in the notification theme colour, and music wave mode, which follows incoming values by
 * alpha or by scale. Animation end callbacks chain the modes: fade-in leads to fade-out or the
 * notify loop, and the notify loop repeats or hands back to rotation. While batteryLow is set,
 * setProgressColor accepts only the low colour.
 */
package top.pdev.halo.ui.view.ring;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.device.RingState;
import app.device.MusicStyle;
import app.util.ColorUtils;
import app.util.Logger;
import app.util.ViewAnimationController;
import app.view.ring.RingInnerUpdater;
import app.view.ring.RingOuterUpdater;
import app.view.ring.RingPaintStyle;
import app.view.ring.RingRotationMode;

import top.pdev.halo.service.NotificationService;

/**
 * 电池状态可视化绘图类
 * 继承自 android View
 */
public class RingView extends View {

    public static final int INITIAL_VALUE
            = 0;
    public Paint  paint              = new Paint();
    public int    progressColor      = ColorUtils.whiteColor(); //颜色
    public int    ringRadius         = RingState.floatSize; //半径
    public float  roundWidth         = 10; //绘制的圆的宽度
    public final  int    maxProgress = RingState.maxLevel;
    public int    progress           = 0;                                 //百分比
    public RingPaintStyle style              = RingPaintStyle.STROKE;                  //扇形样式
    public boolean batteryLow         = false;
    public boolean batteryFull        = false;
    public boolean notifyMode         = false;
    public boolean musicWaveMode      = false;
    public boolean pauseAfterStopped  = false;
    /**
     * Starts true and is set false only when music wave mode begins; stopMusicAlpha fades only
     * while it is false, and both fade-out paths set it back to true.
     */
    public boolean fadedOut           = true;
    public boolean     darkMode       = false;
    public final ViewAnimationController animator = new ViewAnimationController(this);
    /**
     * Starting angles for the fast (charging) and slow rotations; startRotationAnimation wraps
     * each one once it passes 360.
     */
    public float        fastRotationAngle = 0;
    public float        rotationAngle = 0;
    /**
     * Last value applied by the ALPHA music style; stopMusicAlpha starts its fade from here.
     */
    public float        waveScale         = 1;

    //构造函数
    public RingView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG); //设置一个抗锯齿的打笔
    }

    /**
     * Pauses whichever of the rotation and alpha animators exist; the string is used only in the
     * log.
     */
    public void pauseAnimation (String method) {
        Logger.logInfo("pauseAnimation: " + method);
        if (animator.rotationAnimator != null) {
            animator.rotationAnimator.pause();
        }
        if (animator.alphaAnimator != null) {
            animator.alphaAnimator.pause();
        }
    }

    /**
     * In notify mode only the alpha pulse resumes; otherwise rotation resumes unless music wave
     * mode is on.
     */
    public void resumeAnimation() {
        Logger.logInfo("resumeAnimation");
        if (notifyMode) {
            if (animator.alphaAnimator != null)
                animator.alphaAnimator.resume();
        } else if (!musicWaveMode && animator.rotationAnimator != null) {
            animator.rotationAnimator.resume();
        }
    }

    public final void useStrokeStyle () {
        if (getStyle() != RingPaintStyle.STROKE)
            setStyle(RingPaintStyle.STROKE);
    }

    public void startFadeInAnimation () {
        Logger.logInfo("startFadeInAnimation");
        pauseAfterStopped = false;
        // Passes 0 and 1 as values, the reverse of startFadeOutAnimation's 1 and 0.
        animator.startAlpha(300, 0, new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd (Animator animator) {
                // Outside notify mode the ring fades straight back out unless the battery is
                // shown, charging or music wave mode holds it; in notify mode the pulse loop
                // starts once the ring is visible.
                if (!notifyMode) {
                    if (!RingState.batteryShown && !RingState.charging && !musicWaveMode)
                        startFadeOutAnimation();
                } else { //在渐变完成后执行通知动画
                    startNotifyAnimation();
                }
            }

            @Override
            public void onAnimationCancel (Animator animator) {}

            @Override
            public void onAnimationRepeat (Animator animator) {}

            @Override
            public void onAnimationStart (Animator animator) {}
        }, 0, 1);
    }

    public void startFadeOutAnimation () {
        Logger.logInfo("startFadeOutAnimation");
        // Marked before the fade begins, so stopMusicAlpha called during this fade does nothing.
        fadedOut = true;
        animator.startAlpha(200, 0, new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd (Animator animator) {
                if (pauseAfterStopped) {
                    pauseAnimation("pauseAnimationAfterStopped");
                }
                // Rotation is cancelled only after the fade ends, so the ring keeps spinning while
                // it disappears.
                RingView.this.animator.cancelRotation();
            }

            @Override
            public void onAnimationCancel (Animator animator) {}

            @Override
            public void onAnimationRepeat (Animator animator) {}

            @Override
            public void onAnimationStart (Animator animator) {}
        }, 1, 0);
    }

    public void startNotifyAnimation () {
        Logger.logInfo("startNotifyAnimation");
        // One 3-second pulse with values 1, 0, 1; the end callback starts another while notifyMode
        // is still set.
        animator.startAlpha(3000, 0, new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd (Animator animator) {
                Logger.logInfo("startNotifyAnimation -> onAnimationEnd");
                if (notifyMode) {
                    startNotifyAnimation(); //再次执行
                } else {
                    // Leaving notify mode restores level and colour from RingState. Rotation then
                    // restarts, or a full battery fades out; in music wave mode nothing restarts.
                    setProgress(RingState.level);
                    setProgressColor(ColorUtils.parseHexColor(RingState.colorHex));
                    RingView.this.animator.cancelRotation();
                    if (!musicWaveMode) { //不是音乐律动状态
                        if (!batteryFull) { //电池未充满状态
                            startRotationAnimation(); // 转起来
                        } else { //电池已充满
                            startFadeOutAnimation();
                        }
                    }
                }
            }

            @Override
            public void onAnimationStart (Animator animator) {
                // A pulse that starts while the screen is off is paused at once.
                if (RingState.screenOff)
                    animator.pause();
            }

            @Override
            public void onAnimationCancel (Animator animator) {}

            @Override
            public void onAnimationRepeat (Animator animator) {}
        }, 1, 0, 1);
    }

    public void startRotationAnimation () {
        // Rotation never starts in notify mode, in music wave mode or while music plays.
        if (notifyMode || musicWaveMode)
            return;
        if (RingState.musicPlaying) {
            return;
        }
        Logger.logInfo("startRotationAnimation");
        Logger.logInfo("Status: [" + new RingState().toString() + "]");
        // Level and colour are refreshed from RingState before an animation is chosen, so the ring
        // shows current data even when the branch below only fades.
        setProgress(RingState.level);
        if (getProgressColor() != ColorUtils.parseHexColor(RingState.colorHex))
            setProgressColor(ColorUtils.parseHexColor(RingState.colorHex));
        // Not charging and shown: fade in if needed and spin slowly. Not shown: fade out unless
        // full. Charging: fade in, then spin fast, or fade out when full.
        if (!RingState.charging) { //未充电状态
            if (RingState.batteryShown) {
                if (getAlpha() != 1) {
                    startFadeInAnimation();
                }
                // Start angle wraps once past 360 so the slow rotation continues from where it
                // stopped; for example 400 starts at 40 and ends at 400, one turn. It runs only
                // while the ring rotation setting is on.
                if (RingState.ringRotation) {
                    // The slow turn takes 60000 ms and uses the ROTATION listener, which pauses it
                    // while RingState.ringVisible is false.
                    animator
                            .startRotation(60000, new RingOuterUpdater(this), new RingAnimatorListener(RingRotationMode.ROTATION),
                                    rotationAngle > 360 ? rotationAngle - 360 : rotationAngle,
                                    rotationAngle > 360 ? rotationAngle : rotationAngle + 360
                                          );
                } else {
                    animator.cancelRotation();
                }
            } else {
                if (!batteryFull && getAlpha() != 0) {
                    startFadeOutAnimation();
                }
                animator.cancelRotation();
            }
        } else {
            // When charging but the battery is not marked shown, the fade-in restarts even if the
            // ring is already opaque.
            if (!RingState.batteryShown || getAlpha() != 1) {
                startFadeInAnimation();
            }
            if (!batteryFull) {
                // The fast turn takes 1200 ms and uses the same wrap: fastRotationAngle 370 runs
                // from 10 to 370, and 90 runs from 90 to 450.
                animator.startRotation(1200, new RingInnerUpdater(this),
                        new RingAnimatorListener(RingRotationMode.FAST_ROTATION),
                        fastRotationAngle > 360 ? fastRotationAngle - 360 : fastRotationAngle,
                        fastRotationAngle > 360 ? fastRotationAngle : fastRotationAngle + 360);
            } else {
                startFadeOutAnimation();
            }
        }
    }

    public int getProgressColor() {
        return progressColor;
    }

    public RingPaintStyle getStyle () {
        return style;
    }

    public void stopMusicAlpha () {
        Logger.logDebug("stopMusicAlpha");
        // Fades from the current waveScale to 1. On end it cancels rotation, restarts normal
        // rotation and marks the ring faded out.
        if (!fadedOut) {
            animator.startAlpha(400, 0, new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd (Animator animator) {
                    RingView.this.animator.cancelRotation();
                    startRotationAnimation();
                    fadedOut = true;
                }

                @Override
                public void onAnimationCancel (Animator animator) {}

                @Override
                public void onAnimationRepeat (Animator animator) {}

                @Override
                public void onAnimationStart (Animator animator) {}
            }, waveScale, 1);
        }
    }

    //绘图方法，完成对圆圈的绘制
    @Override
    public void onDraw (Canvas canvas) {
        //开始画圆
        paint.clearShadowLayer();
        // The centre comes from RingState.floatSize, not from the view's size, so the ring assumes
        // the view is that size; floatSize 100 gives centre 50.
        int center = RingState.floatSize / 2; //圆心
        int radius = ringRadius; //圆圈的半径

        // A transparent background circle paints nothing visible; only the arc below shows.
        paint.setColor(Color.TRANSPARENT); //画笔颜色为透明色,说明画背景圆形的画笔是透明画笔.
        paint.setStyle(Paint.Style.STROKE); //描边
        paint.setStrokeWidth(roundWidth); //画笔的粗细
        paint.setAntiAlias(true); //平滑,抗锯齿
        canvas.drawCircle(center, center, radius, paint); //大圆饼喽
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度

        paint.setColor(progressColor);  //用于定义的圆弧的形状和大小的界限,我们渲染的圆其实就是椭圆的内切圆
        // The arc's bounds are the square that holds the circle of ringRadius around the centre.
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);

        switch (style) {
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);

                //绘制百分比
                canvas.drawArc(oval, 0, progress * 360 / maxProgress, false, paint);  //根据进度画圆弧
                break;
            }
            case FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // In FILL style nothing is drawn at zero progress, so no sliver or centre line
                // shows.
                if (progress != 0) {
                    canvas.drawArc(oval, 0, progress * 360 / maxProgress, true, paint);  //根据进度画圆弧
                }
                break;
            }
        }
        super.onDraw(canvas);
    }

    //动画
    public void setBatteryFull (boolean full) {
        batteryFull = full;
        Logger.logInfo("setBatterFull");
        // Clearing the full flag restarts rotation. Setting it leaves running animations alone;
        // RingAnimatorListener fades the ring out on the next repeat.
        if (!full) startRotationAnimation();
    }

    public void setBatteryLow (boolean low) {
        Logger.logDebug("setBatteryLow");
        batteryLow = low;
        // In notify mode only the flag is stored; setNotifyMode(false) applies the low colour
        // later.
        if (notifyMode) { //通知状态下不会改颜色也不会缩放
            return;
        }
        useStrokeStyle();
        setProgress(RingState.level);
        // batteryLow is assigned before this call, so clearing it lets the normal RingState colour
        // through setProgressColor's gate.
        setProgressColor(ColorUtils.parseHexColor(low ? "FF1100" : RingState.colorHex));
    }

    public void setDarkMode (boolean enabled) {
        darkMode = enabled;
    }

    public void setMusicWave (float value) {
        // Values are ignored while the screen is off or a notification pulses.
        if (RingState.screenOff || notifyMode)
            return;
        // In music wave mode the ring is always drawn full, in the configured colour.
        if (progress != RingState.maxLevel)
            setProgress(RingState.maxLevel);
        if (getProgressColor() != ColorUtils.parseHexColor(RingState.colorHex))
            setProgressColor(ColorUtils.parseHexColor(RingState.colorHex));
        if (RingState.musicStyle == MusicStyle.ALPHA) {
            useStrokeStyle();
            // ALPHA style starts an alpha animation only when the value changes, passing the new
            // value as both values.
            if (waveScale != value) {
                waveScale = value;
                animator.startAlpha(100, 0, null, waveScale, waveScale);
            }
        } else if (RingState.musicStyle == MusicStyle.SIZE) {
            if (getStyle() != RingPaintStyle.FILL)
                setStyle(RingPaintStyle.FILL);
            if (getAlpha() != 1)
                setAlpha(1);
            // SIZE style ignores values below 100, caps them at 150 and divides by 95. The scale
            // peak therefore runs from about 1.053 (100/95) to about 1.579 (150/95); 120 gives
            // about 1.263.
            if (value < 100)
                return;
            if (value >= 150) {
                value = 150;
            }
            value /= 95;
            // Both axes pulse 1 to peak to 1 over 200 ms, and each call replaces the stored scale
            // animators.
            animator.scaleXAnimator = ObjectAnimator.ofFloat(animator.view, "scaleX", 1.0F, value, 1.0F);
            animator.scaleYAnimator = ObjectAnimator.ofFloat(animator.view, "scaleY", 1.0F, value, 1.0F);
            animator.scaleXAnimator.setDuration(200);
            animator.scaleYAnimator.setDuration(200);
            animator.scaleXAnimator.setInterpolator(new DecelerateInterpolator());
            animator.scaleYAnimator.setInterpolator(new DecelerateInterpolator());
            animator.scaleXAnimator.start();
            animator.scaleYAnimator.start();
        }
    }

    public void setMusicWaveMode (boolean enabled) {
        if (notifyMode)
            return;
        Logger.logInfo("setMusicWaveMode: " + enabled);
        // When disabling, fadedOut is still false from enabling, so stopMusicAlpha fades out and
        // then restarts rotation. musicWaveMode is cleared below before that callback runs.
        if (!enabled) {
            useStrokeStyle();
            if (RingState.batteryLow)
                setBatteryLow(true);
            stopMusicAlpha();
        } else {
            // When enabling, fadedOut is cleared first so a later disable can fade out; rotation
            // and pulse are paused and the ring is forced full.
            fadedOut = false;
            pauseAnimation("setMusicWaveMode");
            setProgressColor(ColorUtils.parseHexColor(RingState.colorHex));
            setProgress(RingState.maxLevel);
        }
        musicWaveMode = enabled;
    }

    public void setNotifyMode (boolean enabled) {
        // Repeating the current value returns early, so the notify loop is not started twice.
        if (enabled == notifyMode)
            return;
        notifyMode = enabled;
        Logger.logDebug("notifyMode: " + enabled);
        if (enabled) {
            useStrokeStyle();
            // While the battery is low, setProgressColor rejects this theme colour and the ring
            // keeps the low colour.
            setProgressColor(NotificationService.themeColor);
            setProgress(RingState.maxLevel);
            pauseAnimation("setNotifyMode");
            startNotifyAnimation();
        } else {
            // The running pulse ends on its own: its end callback sees notifyMode false and
            // restores the battery display.
            if (batteryLow)
                setProgressColor(ColorUtils.parseHexColor("FF1100"));
            if (RingState.batteryShown)
                resumeAnimation();
        }
    }

    /**
     * Synchronized and redrawn with postInvalidate, so it can be called off the UI thread. Values
     * above maxProgress are clamped; in notify mode or while music plays, a ring already at
     * maxProgress ignores new values.
     */
    public synchronized void setProgress (int progress) {
        Logger.logDebug("setProgress");
        if (progress < 0) {
            this.progress = 0;
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress <= maxProgress) {
            if (notifyMode || RingState.musicPlaying) { //通知 || 音律波动状态下执行set则为常量
                if (this.progress == maxProgress)
                    return;
            }
            this.progress = progress;
            postInvalidate();
        }
    }

    public void setProgressColor (int color) {
        Logger.logDebug("setProgressColor");
        // While batteryLow is set, only the low colour is accepted; any other colour is dropped
        // without a redraw.
        if (batteryLow && color != ColorUtils.parseHexColor("FF1100"))
            return;
        progressColor = color;
        invalidate();
    }

    public void setRingRadius (int radius) {
        ringRadius = radius;
        invalidate();
    }

    public void setRoundWidth (float width) {
        roundWidth = width;
        postInvalidate();
    }

    public void setStyle (RingPaintStyle paintStyle) {
        style = paintStyle;
        invalidate();
    }

    /**
     * Shared by the slow and fast rotations; rotationMode selects which visibility rule applies.
     */
    public class RingAnimatorListener implements Animator.AnimatorListener {
        public RingRotationMode rotationMode;

        public RingAnimatorListener(RingRotationMode mode) {
            rotationMode = mode;
        }

        @Override
        public void onAnimationEnd (Animator animation) {}

        @Override
        public void onAnimationRepeat (Animator animation) {
            // On each repeat, a full battery fades the ring out and cancels the rotation.
            // Otherwise the slow rotation pauses when the ring is not visible; the fast rotation
            // never pauses here.
            if (batteryFull) {
                startFadeOutAnimation();
                animation.cancel();
            } else {
                if (rotationMode == RingRotationMode.ROTATION) {
                    if (!RingState.ringVisible)
                        animation.pause();
                } else
                    return;
            }
        }

        @Override
        public void onAnimationStart (Animator animation) {
            // Only the slow rotation can be paused at start, when RingState.ringVisible is false.
            if (rotationMode == RingRotationMode.ROTATION) {
                if (!RingState.ringVisible)
                    animation.pause();
            } else
                return;
        }

        @Override
        public void onAnimationCancel (Animator animation) {}
    }
}
