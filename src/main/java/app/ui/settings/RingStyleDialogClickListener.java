/*
 * Lists every model in the device registry as a dialog entry. It passes the registry plus a
 * parallel list of models to RingStyleSelectListener.
 */
package app.ui.settings;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.device.DeviceModel;
import app.device.DeviceRegistry;
import app.settings.model.OverlayConfig;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class RingStyleDialogClickListener implements View.OnClickListener {

    public final SettingsFragment fragment;

    public RingStyleDialogClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        HashMap<DeviceModel, OverlayConfig> map = DeviceRegistry.profilesByModel;
        ArrayList<DeviceModel> modelKeys = new ArrayList<>();
        String[] keys = new String[map.size()];
        ArrayList<String> deviceModels = new ArrayList<>();
        // Labels and models are added in one loop, so position i in the labels and in modelKeys
        // always names the same model. Underscores become spaces, e.g. A_B shows as "A B".
        for (DeviceModel deviceModel : map.keySet()) {
            deviceModels.add(deviceModel.name().replace("_", " "));
            modelKeys.add(deviceModel);
        }
        deviceModels.toArray(keys);

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
        builder.setItems(keys, new RingStyleSelectListener(fragment, map, modelKeys)).show();
    }
}
