/*
 * Quick-settings tile that toggles the stored music_haptic preference and shows it as the tile's
 * active or inactive state. refreshTile reads the preference and updates the state and label on
 * create, on listening and when the tile is added. onClick flips the stored value, writes it back
 * and copies it into RingState.musicHaptic.
 */
package top.pdev.halo.service;

import android.content.Context;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.device.RingState;
import app.util.Logger;
import app.util.PreferenceStore;

import top.pdev.halo.R;

/**
 * 自定义快捷设置 - 音乐振动
 */
public class QSMusicCapturedService extends TileService {

    public boolean hapticEnabled = false;

    public Context context;
    public PreferenceStore settings;

    public final void refreshTile() {
        if (settings == null) {
            settings = new PreferenceStore(context);
        }
        // Reads as false when the store is not ready or the key has never been written.
        hapticEnabled = settings.isReady() && settings.prefs.getBoolean("music_haptic", false);
        switchState(hapticEnabled);
        String title = this.getString(R.string.fragment_settings_title_haptic);
        Tile tile = this.getQsTile();
        // getQsTile can return null, so the label update is skipped then.
        if (tile != null) {
            tile.setLabel(title);
            tile.updateTile();
        }
    }

    public final void switchState(boolean state) {
        Tile tile = this.getQsTile();
        if (tile != null) {
            tile.setState(state ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
        Logger.logDebug("switchState(" + state + ")");
    }

    @Override
    public void onClick() {
        // 获取状态切换反转模式
        hapticEnabled = settings.isReady() && settings.prefs.getBoolean("music_haptic", false);
        hapticEnabled = !hapticEnabled;
        settings.putValue("music_haptic", hapticEnabled); // 更新存储状态
        // Updates the shared RingState at once, so the running app sees the change without
        // re-reading preferences.
        switchState(RingState.musicHaptic = hapticEnabled); // 更改 tile 状态

        super.onClick();
    }

    @Override
    public void onCreate() {
        context = this;
        refreshTile();
        super.onCreate();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();

        context = this;
        refreshTile();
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
}
