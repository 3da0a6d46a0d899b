package app.settings.model;

import app.device.DeviceModel;

/**
 * 悬浮窗配置数据包装类
 */

public class OverlayConfig {
    public int x;
    public int y;
    public int width;
    public int height;
    public int gravity;
    public boolean visible;
    public DeviceModel style;

    public OverlayConfig() {
    }

    public OverlayConfig(DeviceModel style, int x, int y, int width, int height, int gravity, boolean visible) {
        this.style = style;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.gravity = gravity;
        this.visible = visible;
    }
}
