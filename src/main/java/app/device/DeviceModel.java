/*
 * Device models that DeviceRegistry maps model name strings to.
 */
package app.device;

public enum DeviceModel {
    MI10P,
    MI10S,
    MI11,
    K40,
    K30S_U,
    REDMI_NOTE_9P,
    SAMSUNG_S20_PLUS,
    MOTOROLA_EDGE_S,
    IQOO_NEO_3,
    IQOO_5,
    ONE_PLUS_8,
    ONE_PLUS_8T,
}
