/*
 * Maps wire numbers to the push-notification system type constants, so protobuf lite code can turn
 * a parsed number into its enum value.
 */
package pb;

import com.google.protobuf.Internal;

public final class SystemTypeValueMap implements Internal.EnumLiteMap {

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        switch (number) {
            case 1:
                return PbPushNotifications.RegisterPushNotificationId.SystemType.ANDROID;
            case 0:
                return PbPushNotifications.RegisterPushNotificationId.SystemType.IOS;
            // Any number other than 0 or 1 gives null, so callers must handle unknown values.
            default:
                return null;
        }
    }
}
