/*
 * Turns a protobuf enum number into its Screen constant by delegating to Screen.forNumber.
 */
package pb;

import com.google.protobuf.Internal;

public final class ScreenValueFinder implements Internal.EnumLiteMap {

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        return PbAppState.State.Screen.forNumber(number);
    }
}
