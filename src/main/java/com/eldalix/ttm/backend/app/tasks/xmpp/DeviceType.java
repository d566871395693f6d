/*
 * Device kinds with the integer codes used in device resource names. fromDeviceId reads the code
 * after "__" and maps it back to a constant.
 */
package com.eldalix.ttm.backend.app.tasks.xmpp;

public enum DeviceType {
    unknown(0),
    iPhone(1),
    iPod(2),
    iPad(3),
    mac(4),
    android(5),
    androidTablet(6),
    webDevice(9)
    ;


    /**
     * Numeric code, also sent as the device type when an XMPP device is registered.
     */
    public int value;

    DeviceType(int value) {
        this.value = value;
    }

    /**
     * Resource name contains a prefix, then __, then type as in {@link DeviceType}
     * @param fullResourceName full resource name as string
     * @return DeviceType separated from resource name
     */
    public static DeviceType fromDeviceId(String fullResourceName) {
        DeviceType deviceType = DeviceType.unknown;
        // The name must contain "__", because split[1] is read outside the try; any text after a
        // second "__" is ignored.
        String[] split = fullResourceName.split("__");
        String deviceTypeIntString = split[1];
        try {
            int intDeviceType = Integer.parseInt(deviceTypeIntString);
            // Example: "res__5" parses to 5 and gives android, while codes 0, 7, 8 or any other
            // number, and non-numeric text, leave unknown.
            switch (intDeviceType) {
                case 1:
                    deviceType = DeviceType.iPhone;
                    break;
                case 2:
                    deviceType = DeviceType.iPod;
                    break;
                case 3:
                    deviceType = DeviceType.iPad;
                    break;
                case 4:
                    deviceType = DeviceType.mac;
                    break;
                case 5:
                    deviceType = DeviceType.android;
                    break;
                case 6:
                    deviceType = DeviceType.androidTablet;
                    break;
                case 9:
                    deviceType = DeviceType.webDevice;
                    break;
            }
        } catch (Exception ignored) {

        }
        return deviceType;
    }
}
