/*
 * Provides a Quick Settings tile that switches the stored "music_haptic" preference on and off.
 * Creating the service, adding the tile and starting to listen each call refreshTile, which reads
 * the flag and shows the tile as active or inactive with its label. A click flips the stored
 * value, saves it, copies it into RingState.musicHaptic and repaints the tile.
 */
package top.pdev.halo.service;

import android.content.Context;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.device.RingState;
import app.util.Logger;
import app.util.PreferenceStore;

import top.pdev.halo.R;

public class QSService extends TileService {

    /**
     * Created lazily by refreshTile; onClick uses it without a null check, so it depends on an
     * earlier refresh.
     */
    public PreferenceStore settings;
    public boolean hapticEnabled = false;
    public Context context;

    @Override
    public void onCreate() {
        context = this;
        refreshTile();
        super.onCreate();
    }

    @Override
    public void onTileAdded() {
        context = this;
        refreshTile();
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        context = this;
        refreshTile();
    }

    public final void refreshTile() {
        if (null == settings) {
            settings = new PreferenceStore(context);
        }
        // If the store is not ready, the tile shows off whatever value is saved.
        hapticEnabled = settings.isReady() && settings.prefs.getBoolean("music_haptic", false);
        setTileState(hapticEnabled);
        String title = getString(R.string.fragment_settings_title_haptic);
        Tile tile = getQsTile();
        if (null != tile) {
            tile.setLabel(title);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Rereads the saved value instead of the field, so the toggle starts from what is stored.
        hapticEnabled = settings.isReady() && settings.prefs.getBoolean("music_haptic", false);
        hapticEnabled = !hapticEnabled;
        settings.putValue("music_haptic", hapticEnabled);
        RingState.musicHaptic = hapticEnabled;
        setTileState(hapticEnabled);
        super.onClick();
    }

    public final void setTileState(boolean isEnabled) {

        // 获得长按磁贴所⾃定义的属性tile对象
        Tile tile = getQsTile();
        if (null != tile) {
            // 设置磁贴的状态，如果打开，则显⽰⾼亮状态
            tile.setState(isEnabled ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            // 更新磁贴，必须添加该代码使设置⽣效
            tile.updateTile();
        }
        Logger.logDebug("switchState(" + isEnabled + ")");
    }

}
