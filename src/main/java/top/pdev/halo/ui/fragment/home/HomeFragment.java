/*
 * Shows whether the overlay feature is on, and keeps a switch and a status panel in step with a
 * stored "enabled" flag. onCreateView reads the flag, sets the switch from it and gives the
 * switch's changes to a toggle listener that receives this fragment. onResume first forces the off
 * look when the app may not draw overlays, showing a tip once if the static showFloatWindowTip was
 * armed. It then applies the on look if the stored flag is true. updateStatus sets the switch,
 * icon, text and background from one boolean.
 */
package top.pdev.halo.ui.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import app.ui.base.BaseFragment;
import app.ui.home.listeners.FloatWindowToggleListener;
import app.ui.support.AppUtils;
import app.util.PreferenceStore;
import top.pdev.halo.R;

public class HomeFragment extends BaseFragment {

    /**
     * Holds the stored flag as read when the view was created. onResume reads the store again
     * instead of this field.
     */
    public boolean enabled = false;

    public SwitchCompat enableSwitch;
    public LinearLayout statusBackground;
    public AppCompatImageView statusImage;
    public TextView statusTip;

    public Context context;

    public PreferenceStore prefs;

    /**
     * Static and read only in onResume. The tip shows once and the flag is cleared, so another tip
     * needs something to set it to true again.
     */
    public static boolean showFloatWindowTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();

        prefs = new PreferenceStore(context);
        // The flag counts as off when the store is not ready.
        enabled = prefs.isReady() && prefs.prefs.getBoolean("enabled", false);

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        enableSwitch = rootView.findViewById(R.id.fragment_home_switch);
        statusBackground = rootView.findViewById(R.id.fragment_home_status_background);
        statusImage = rootView.findViewById(R.id.fragment_status_image);
        statusTip = rootView.findViewById(R.id.fragment_home_status_tip);

        enableSwitch.setChecked(enabled);

        enableSwitch.setOnCheckedChangeListener(new FloatWindowToggleListener(this));

        return rootView;
    }

    @Override
    public void onResume() {
        if(!AppUtils.canDrawOverlays(context)){
            updateStatus(false);
            if(showFloatWindowTip) {
                showSnackbarRes(context, R.string.snack_bar_message_tip_float_windows);
                showFloatWindowTip = false;
            }
        }
        // This runs after the permission check and reads the stored flag, not the field, so it
        // follows the switch. Turning the look off above also clears that flag.
        if(prefs.isReady() && prefs.prefs.getBoolean("enabled", false)){
            updateStatus(true);
        }
        super.onResume();
    }

    /**
     * setChecked fires the switch's change listener whenever the checked state actually changes,
     * so this also runs FloatWindowToggleListener in that case.
     */
    public final void updateStatus(boolean enabled){
        enableSwitch.setChecked(enabled);
        statusImage.setImageDrawable(context.getDrawable(enabled ? R.drawable.ic_baseline_check_circle_white_24 : R.drawable.ic_baseline_info_white_24));
        statusTip.setText(enabled ? context.getString(R.string.fragment_status_enable) : context.getString(R.string.fragment_status_disable));
        statusBackground.setBackgroundResource(enabled ? R.color.StatusBackgroundEnable : R.color.StatusBackgroundDisable);
    }

}
