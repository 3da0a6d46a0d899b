/*
 * Plain holder for the ring overlay's size, offsets, width, float size, OLED flag and device
 * model. The empty constructor leaves the numbers at zero, the flag false and the model null.
 */
package app.settings.model;

import app.device.DeviceModel;

/**
 * 悬浮窗配置数据包装类
 */

public class OverlayConfig {
    public int ringSize;
    public int ringHorizontal;
    public int ringVertical;
    public int ringWidth;
    public int floatSize;
    public boolean oled;
    public DeviceModel model;

    public OverlayConfig() {
    }

    public OverlayConfig(DeviceModel model, int ringSize, int ringHorizontal, int ringVertical, int ringWidth, int floatSize, boolean oled) {
        this.model = model;
        this.ringSize = ringSize;
        this.ringHorizontal = ringHorizontal;
        this.ringVertical = ringVertical;
        this.ringWidth = ringWidth;
        this.floatSize = floatSize;
        this.oled = oled;
    }
}
