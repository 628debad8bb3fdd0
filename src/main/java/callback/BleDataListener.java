package callback;

/**
 * GATT data events: a notification, a read and a write result, each with the characteristic's UUID.
 */
public interface BleDataListener {
    /**
     * UUIDs arrive upper case, so compare them with upper-case constants.
     */
    void onChange(String bleUuid, byte[] data);

    void onRead(String bleUuid, byte[] data);

    /**
     * False for any GATT status other than success.
     */
    void onWrite(String bleUuid, boolean isSuccess);
}
