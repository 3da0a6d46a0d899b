/*
 * Styles that RingState.musicStyle can take; RingState starts at ALPHA.
 */
package app.device;

public enum MusicStyle {
    ALPHA, SIZE
}
