/*
 * Static helpers used by the UI layer, in several unrelated groups. Theme and attribute lookups
 * resolve values from a Context's theme, and some throw when a required value is missing. Material
 * shape, tint and reveal helpers act on views and drawables. The date helpers share one path:
 * every calendar goes through createUtcCalendar and truncateToDate, which give midnight UTC.
 * Permission, settings and package helpers query the system, and several report failures through
 * BroadcastUtil.logError instead of throwing.
 */
package app.ui.support;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewParent;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.base.BaseActivity;
import app.settings.model.AppSettings;
import app.util2.BroadcastUtil;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public final class AppUtils {
    /**
     * Maps the listed integer codes to blend modes. Any other code returns fallback unchanged,
     * e.g. 7 gives fallback.
     */
    public static PorterDuff.Mode toPorterDuffMode(int value, PorterDuff.Mode fallback) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return fallback;
        }
    }

    /**
     * Appends to the caller's list, so the list must allow add.
     */
    public static void playTogetherWithDelay(AnimatorSet set, List<Animator> animators) {
        // Finds the latest end among the animators, e.g. delay 100 with duration 200, and delay 0
        // with duration 250, gives 300.
        long totalDuration = 0L;
        for (int i = 0; i < animators.size(); i++) {
            Animator anim = animators.get(i);
            totalDuration = Math.max(totalDuration, anim.getStartDelay() + anim.getDuration());
        }
        // An animator that changes nothing but lasts totalDuration keeps the set running until the
        // last animator ends, 300 ms in the example.
        Animator delayAnim = ValueAnimator.ofInt(0, 0);
        delayAnim.setDuration(totalDuration);
        animators.add(0, delayAnim);
        set.playTogether(animators);
    }

    /**
     * resolveRefs is true, so a reference to another resource is followed to its final value. The
     * result is null when the theme has no value for the attribute.
     */
    public static TypedValue resolveThemeAttribute(Context context, int resId) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(resId, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    public static boolean resolveBooleanAttr(Context context, int resId, boolean defaultValue) {
        TypedValue value = resolveThemeAttribute(context, resId);
        // Only a TYPE_INT_BOOLEAN value is read. Any other type returns the default.
        if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }

    /**
     * Returns the raw data field whatever the value's type. When the attribute is unresolved,
     * fragment and the attribute's resource name are written into the exception message.
     */
    public static int requireThemeAttrValue(Context context, int resId, String fragment) {
        TypedValue typedValue = resolveThemeAttribute(context, resId);
        if (typedValue != null) {
            return typedValue.data;
        }
        throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", fragment, context.getResources().getResourceName(resId)));
    }

    public static void setShapeInterpolation(View view, float interpolation) {
        Drawable background = view.getBackground();
        // Backgrounds other than MaterialShapeDrawable are ignored.
        if (background instanceof MaterialShapeDrawable) {
            MaterialShapeDrawable drawable = (MaterialShapeDrawable) background;
            drawable.setInterpolation(interpolation);
        }
    }

    /**
     * Runs only when the elevation overlay is enabled. Adds the elevation of every ancestor View up
     * to the first parent that is not a View, e.g. parents at 2 and 4 give 6.
     */
    public static void updateElevation(View view, MaterialShapeDrawable shapeDrawable) {
        if (shapeDrawable.isElevationOverlayEnabled()) {
            float elevation = 0.0f;
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                View parentView = (View) parent;
                elevation += parentView.getElevation();
            }
            shapeDrawable.setParentAbsoluteElevation(elevation);
        }
    }

    /**
     * Returns null when either tint or mode is null. Otherwise it takes the color for the
     * drawable's current state, or 0, fully transparent, when no state matches.
     */
    public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        if (tint == null || mode == null) {
            return null;
        }
        return new PorterDuffColorFilter(tint.getColorForState(drawable.getState(), 0), mode);
    }

    /**
     * Tries the settings action first. Only an ActivityNotFoundException leads to the explicit
     * settings component. False means both attempts failed, and both stack traces are printed.
     */
    public static boolean openNotificationListenerSettings(Context context) {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // NEW_TASK lets a non-Activity context start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException activityNotFoundException) {
            Intent intent2 = new Intent();
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity"));
            intent2.putExtra(":settings:show_fragment", "NotificationAccessSettings");
            try {
                context.startActivity(intent2);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                activityNotFoundException.printStackTrace();
                return false;
            }
        }
    }

    /**
     * The context must be a BaseActivity, or the cast throws. Request code 1 is used.
     */
    public static void requestAudioPermissions(Context context) {
        BaseActivity baseActivity = (BaseActivity) context;
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
        ActivityCompat.requestPermissions(baseActivity, permissions, 1);
    }

    /**
     * Returns midnight UTC of the UTC day that holds the instant, e.g. 90,000,000 ms, one day and
     * one hour, gives 86,400,000.
     */
    public static long utcToMaterialDay(long timeInMillis) {
        Calendar createEmptyUtcCalendar = createEmptyUtcCalendar();
        createEmptyUtcCalendar.setTimeInMillis(timeInMillis);
        return truncateToDate(createEmptyUtcCalendar).getTimeInMillis();
    }

    /**
     * From API 23 the result comes from Settings.canDrawOverlays. Below that, a missing
     * AppOpsManager service counts as allowed.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)) == null) {
            return true;
        }
        // Reads the service name and MODE_ALLOWED by reflection and compares checkOp's result for
        // the calling uid and this package with MODE_ALLOWED. Any exception is logged and gives
        // false.
        try {
            Class<?> cls = Class.forName("android.content.Context");
            Field declaredField = cls.getDeclaredField("APP_OPS_SERVICE");
            declaredField.setAccessible(true);
            Object obj = declaredField.get(cls);
            if (!(obj instanceof String)) {
                return false;
            }
            Object invoke = cls.getMethod("getSystemService", String.class).invoke(context, (String) obj);
            Class<?> cls2 = Class.forName("android.app.AppOpsManager");
            Field declaredField2 = cls2.getDeclaredField("MODE_ALLOWED");
            declaredField2.setAccessible(true);
            return ((Integer) cls2.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(invoke, new Object[]{24, Binder.getCallingUid(), context.getPackageName()})).intValue() == declaredField2.getInt(cls2);
        } catch (Exception e) {
            BroadcastUtil.logError("Checking float permission failed: ", e);
            return false;
        }
    }

    /**
     * getRevealInfo must be non-null before the call, or IllegalStateException is thrown.
     */
    public static Animator createRevealAnimator(CircularRevealWidget circularRevealWidget, float x, float y, float endRadius) {
        // Animates the widget's RevealInfo property toward a circle of endRadius at (x, y).
        ObjectAnimator ofObject = ObjectAnimator.ofObject(circularRevealWidget, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL, CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL, new CircularRevealWidget.RevealInfo(x, y, endRadius));
        CircularRevealWidget.RevealInfo revealInfo = circularRevealWidget.getRevealInfo();
        if (revealInfo != null) {
            // The framework reveal starts at the current radius and ends at endRadius. The center
            // is cast to int, so 10.7 becomes 10. The cast to View fails if the widget is not a
            // View.
            Animator createCircularReveal = ViewAnimationUtils.createCircularReveal((View) circularRevealWidget, (int) x, (int) y, revealInfo.radius, endRadius);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ofObject, createCircularReveal);
            return animatorSet;
        }
        throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
    }

    /**
     * Only type 1 selects the cut corner. Every other value, 0 included, selects the rounded one.
     */
    public static CornerTreatment createCornerTreatment(int type) {
        if (type == 0) {
            return new RoundedCornerTreatment();
        }
        if (type != 1) {
            return new RoundedCornerTreatment();
        }
        return new CutCornerTreatment();
    }

    /**
     * fraction is not clamped. 0 gives start, 1 gives end, and for example (10, 20, 0.25) gives 5
     * + 7.5 = 12.5.
     */
    public static float lerp(float start, float end, float fraction) {
        return (end * fraction) + ((1.0f - fraction) * start);
    }

    /**
     * Straight-line distance, e.g. (0, 0) to (3, 4) gives 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The cast truncates, e.g. 10 dp at density 2.625 is 26.25, giving 26.
     */
    public static int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Builds a map keyed by package name. An app whose entry throws is left out and the loop goes
     * on. Bitmap.createBitmap throws when an icon reports a width or height of 0 or less.
     */
    public static HashMap<String, AppSettings> loadInstalledApps(PackageManager packageManager) {
        HashMap<String, AppSettings> hashMap = new HashMap<>();
        // The outer catch covers a failure of getInstalledPackages. In that case the map stays
        // empty, and the map is still returned.
        try {
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                try {
                    PackageInfo packageInfo = packages.get(i);
                    AppSettings appSettings = new AppSettings();
                    appSettings.name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                    appSettings.pkgName = packageInfo.packageName;
                    Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                    int intrinsicWidth = icon.getIntrinsicWidth();
                    int intrinsicHeight = icon.getIntrinsicHeight();
                    // An OPAQUE drawable needs no alpha, so RGB_565 is used.
                    // Every other opacity keeps alpha with ARGB_8888.
                    Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    // The bounds match the bitmap size, so the icon fills it at its intrinsic
                    // size.
                    icon.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                    icon.draw(canvas);
                    appSettings.icon = bitmap;
                    hashMap.put(packageInfo.packageName, appSettings);
                } catch (Exception e) {
                    BroadcastUtil.logError("getAppList error:", e);
                }
            }
        } catch (Exception e) {
            BroadcastUtil.logError("getAppList error:", e);
        }
        return hashMap;
    }

    /**
     * Scales color2's alpha by fraction and then draws it over color1. For example, alpha 200 with
     * fraction 0.5 gives 100. A fraction of 0 makes color2 fully transparent, so color1 comes
     * back.
     */
    public static int blendAlpha(int color1, int color2, float fraction) {
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(color2, Math.round(((float) Color.alpha(color2)) * fraction)), color1);
    }

    /**
     * True only when both permissions are granted.
     */
    public static boolean hasAudioPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when any enabled listener component belongs to this app's package.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        String packageName = context.getPackageName();
        // The setting holds flattened component names separated by colons. A null or empty value
        // gives false.
        String string = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(string)) {
            for (String flattenedName : string.split(":")) {
                // An entry that cannot be parsed gives null and is skipped.
                ComponentName componentName = ComponentName.unflattenFromString(flattenedName);
                if (componentName != null && TextUtils.equals(packageName, componentName.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    /**
     * The current instant is truncated by its UTC date, so near midnight the result can differ
     * from the local date.
     */
    public static Calendar getTodayInUtc() {
        return truncateToDate(Calendar.getInstance());
    }

    public static Calendar createEmptyUtcCalendar() {
        return createUtcCalendar(null);
    }

    /**
     * A null argument gives a cleared calendar, with every field unset. Any other argument gives
     * the same instant, read in UTC.
     */
    public static Calendar createUtcCalendar(Calendar calendar) {
        Calendar calendar2 = Calendar.getInstance(getUtcTimeZone());
        if (calendar == null) {
            calendar2.clear();
        } else {
            calendar2.setTimeInMillis(calendar.getTimeInMillis());
        }
        return calendar2;
    }

    /**
     * Tries AppCompatResources with the attribute's resource id first. When there is no value, the
     * id is 0, or the lookup returns null, it falls back to the TypedArray's own drawable.
     */
    public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    public static int requireViewThemeAttr(View view, int resId) {
        // The view's canonical class name goes into the error message. For an anonymous class that
        // name is null.
        return requireThemeAttrValue(view.getContext(), resId, view.getClass().getCanonicalName());
    }

    /**
     * Returns the data field for any resolved type. Only an unresolved attribute gives
     * defaultValue.
     */
    public static int resolveThemeAttrOrDefault(Context context, int resId, int defaultValue) {
        TypedValue value = resolveThemeAttribute(context, resId);
        return value != null ? value.data : defaultValue;
    }

    /**
     * Keeps the UTC year, month and day (Calendar.YEAR, MONTH, DAY_OF_MONTH) on a cleared calendar, so the
     * time of day is always midnight UTC.
     */
    public static Calendar truncateToDate(Calendar calendar) {
        Calendar createUtcCalendar = createUtcCalendar(calendar);
        Calendar createEmptyUtcCalendar = createEmptyUtcCalendar();
        createEmptyUtcCalendar.set(createUtcCalendar.get(Calendar.YEAR), createUtcCalendar.get(Calendar.MONTH), createUtcCalendar.get(Calendar.DAY_OF_MONTH));
        return createEmptyUtcCalendar;
    }

    /**
     * Follows the same fallback order as getDrawable: first an AppCompatResources lookup of the
     * resource id, then the TypedArray's own ColorStateList.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
        ColorStateList colorStateList;
        int resourceId;
        return (!typedArray.hasValue(index) || (resourceId = typedArray.getResourceId(index, 0)) == 0 || (colorStateList = AppCompatResources.getColorStateList(context, resourceId)) == null) ? typedArray.getColorStateList(index) : colorStateList;
    }

    /**
     * The same lookup as getColorStateList, reading from a TintTypedArray.
     */
    public static ColorStateList getColorStateListFromWrapper(Context context, TintTypedArray attributes, int index) {
        ColorStateList colorStateList;
        int resourceId;
        return (!attributes.hasValue(index) || (resourceId = attributes.getResourceId(index, 0)) == 0 || (colorStateList = AppCompatResources.getColorStateList(context, resourceId)) == null) ? attributes.getColorStateList(index) : colorStateList;
    }

    /**
     * Returns -1 when the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
