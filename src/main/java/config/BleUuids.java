package config;

/**
 * UUIDs of the 5610 OTA service: one service with a notify and a write characteristic.
 */
public class BleUuids {
    /**
     * These are the 16-bit UUIDs 0x5610, 0x5611 and 0x5612 written out with the Bluetooth base
     * UUID.
     */
    public static final String serviceUuid = "00005610-0000-1000-8000-00805F9B34FB";
    public static final String notifyUuid = "00005611-0000-1000-8000-00805F9B34FB";
    public static final String charUuid = "00005612-0000-1000-8000-00805F9B34FB";

    public static final String WRITE_SERVICE_UUID = serviceUuid;
    public static final String WRITE_CHARACTERISTIC_UUID = charUuid;
    public static final String OTA_5610_NOTIFY = notifyUuid;
    /**
     * The write aliases and charUuid are one and the same characteristic.
     */
    public static final String OTA_5610_WRITE = charUuid;
}
