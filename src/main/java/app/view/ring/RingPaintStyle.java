/*
 * Two paint styles for the ring: outlined stroke or solid fill.
 */
package app.view.ring;

/**
 * 画笔样式
 *
 */
public enum RingPaintStyle {
    STROKE,
    FILL
}
