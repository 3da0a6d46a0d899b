/*
 * Shows the app's version name and code and the device model on an about screen, and counts how
 * often the screen is resumed. onCreateView inflates the layout, reads the version name from the
 * package manager and fills the two text views. onResume bumps a counter that lives in a static
 * field, so the count outlasts any single view or instance.
 */
package top.pdev.halo.ui.fragment.about;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.base.BaseFragment;
import app.ui.support.AppUtils;
import app.util2.BroadcastUtil;
import top.pdev.halo.R;
import top.pdev.halo.ui.activity.DeveloperActivity;

public class AboutFragment extends BaseFragment {

    public Context context;
    public TextView versionText;
    public TextView modelText;

    /**
     * Static, so all instances in the process share one count. It only goes back to zero when it
     * reaches ten, so leaving and returning to the screen keeps adding to it.
     */
    public static int resumeCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        versionText = rootView.findViewById(R.id.fragment_about_info_version);
        modelText = rootView.findViewById(R.id.fragment_about_model);
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // the version name stays null when the package info can't be read
        }
        // Both the version name, which can be null here, and the version code from AppUtils go
        // into the format string.
        versionText.setText(String.format(getString(R.string.fragment_info_app_version), versionName, AppUtils.getVersionCode(context)));
        modelText.setText(BroadcastUtil.newStringBuilder("型号：").append(Build.MODEL).toString());
        return rootView;
    }

    @Override
    public void onResume() {
        // every tenth resume opens the developer screen
        resumeCount++;
        if(resumeCount == 10){
            context.startActivity(new Intent(context, DeveloperActivity.class));
            resumeCount = 0;
        }
        super.onResume();
    }
}
