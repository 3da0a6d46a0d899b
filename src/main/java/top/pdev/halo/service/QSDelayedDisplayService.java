/*
 * Quick-settings tile that, when tapped while delayedEnabled is true, broadcasts HALO_DELAYED with
 * a TIME extra of 10.
 */
package top.pdev.halo.service;

import android.content.Intent;
import android.service.quicksettings.TileService;

/**
 * 快捷设置 halo 延迟显示
 */
public class QSDelayedDisplayService extends TileService {

    public static boolean delayedEnabled = true;

    @Override
    public void onClick() {
        if(delayedEnabled) { // 发送延迟显示广播
            Intent intent = new Intent("top.pdev.halo.HALO_DELAYED");
            intent.putExtra("TIME", 10); // 延迟时间
            sendBroadcast(intent);
        }

        super.onClick();
    }


}
