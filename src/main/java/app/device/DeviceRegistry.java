/*
 * Builds two static lookup tables once, when the class initialises. modelByName maps a device
 * model string to its DeviceModel. profilesByModel is then filled by walking those entries and
 * giving each model a fixed OverlayConfig, so only models reachable from a name get a profile.
 * Callers read the public maps directly.
 */
package app.device;

import app.settings.model.OverlayConfig;

import java.util.HashMap;
import java.util.Objects;

public class DeviceRegistry {

    /**
     * Lookups need the exact model string, since HashMap keys compare case-sensitively.
     */
    public static final HashMap<String, DeviceModel> modelByName = new HashMap<>();

    public static final HashMap<DeviceModel, OverlayConfig> profilesByModel = new HashMap<>();

    static {
        if (modelByName.size() == 0) {
            modelByName.put("Mi 10 Pro", DeviceModel.MI10P);
            modelByName.put("M2102J2SC", DeviceModel.MI10S);
            modelByName.put("M2011K2C", DeviceModel.MI11);
            modelByName.put("M2012K11AC", DeviceModel.K40);
            modelByName.put("M2007J3SC", DeviceModel.K30S_U);
            modelByName.put("M2007J17C", DeviceModel.REDMI_NOTE_9P);
            modelByName.put("SM-G9860", DeviceModel.SAMSUNG_S20_PLUS);
            modelByName.put("XT2125-4", DeviceModel.MOTOROLA_EDGE_S);
            modelByName.put("V1981A", DeviceModel.IQOO_NEO_3);
            modelByName.put("V2024A", DeviceModel.IQOO_5);
            modelByName.put("IN2010", DeviceModel.ONE_PLUS_8);
            modelByName.put("KB2000", DeviceModel.ONE_PLUS_8T);
        }

        if (profilesByModel.size() == 0) {
            // HashMap iteration order is unspecified, but each entry is handled on its own, so
            // order does not change the result.
            for (String model : modelByName.keySet()) {
                DeviceModel deviceModel = modelByName.get(model);
                OverlayConfig config = null;
                // Every value put above is non-null, and the switch covers all twelve DeviceModel
                // constants, so config is always set before the put.
                switch (Objects.requireNonNull(deviceModel)) {
                    case MI10P:
                        // Arguments follow OverlayConfig's constructor order; the numbers and flag
                        // are per-device constants fixed here.
                        config = new OverlayConfig(deviceModel, 32, 75, 1, 8, 116, true);
                        break;
                    case MI10S:
                        config = new OverlayConfig(deviceModel, 32, 93, 19, 8, 80, true);
                        break;
                    case MI11:
                        config = new OverlayConfig(deviceModel, 42, 70, 3, 10, 190, true);
                        break;
                    case K40:
                        config = new OverlayConfig(deviceModel, 25, 487, 0, 8, 104, true);
                        break;
                    case K30S_U:
                        config = new OverlayConfig(deviceModel, 33, 52, 19, 8, 80, false);
                        break;
                    case REDMI_NOTE_9P:
                        config = new OverlayConfig(deviceModel, 33, 500, 19, 8, 80, false);
                        break;
                    case SAMSUNG_S20_PLUS:
                        config = new OverlayConfig(deviceModel, 31, 498, 3, 9, 85, true);
                        break;
                    case MOTOROLA_EDGE_S:
                        config = new OverlayConfig(deviceModel, 41, 152, 25, 8, 102, false);
                        break;
                    case IQOO_NEO_3:
                        config = new OverlayConfig(deviceModel, 39, 932, 8, 8, 106, false);
                        break;
                    case IQOO_5:
                        config = new OverlayConfig(deviceModel, 36, 65, 2, 8, 130, true);
                        break;
                    case ONE_PLUS_8:
                        config = new OverlayConfig(deviceModel, 35, 49, 18, 8, 100, true);
                        break;
                    case ONE_PLUS_8T:
                        config = new OverlayConfig(deviceModel, 38, 40, 10, 8, 118, true);
                        break;
                }
                // Each model appears under exactly one name above, so no profile overwrites
                // another. A second name for the same model would rebuild its profile from the
                // same case.
                profilesByModel.put(deviceModel, config);
            }
        }
    }

}
