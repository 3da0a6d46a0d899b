/*
 * Two rotation speeds for the ring: normal and fast.
 */
package app.view.ring;

public enum RingRotationMode {
    ROTATION,       // 普通转速
    FAST_ROTATION   // 快速转速
}
