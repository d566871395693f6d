package com.eldalix.android.babymonitor3g.otto;

/**
 * Classes of events that we want to share on a bus. Not all classes listed here must be in fact used as payload in the bus.
 * They can be just used to represent types of events too without further payload.
 */
public class Bus {

    /**
     * Every nested class is static, so instances need no enclosing Bus object and carry no fields.
     */
    public static class VideoFormatChange {
    }

    public static class LightUpdateFromBabyStation {
    }

    /**
     * Flash state reported by the baby station.
     */
    public static class VideoFlashStateFromBabyStation {

    }

    public static class LightUpdateFromMyParentStationToWearable {
    }

    /**
     * Light value update from the local wearable.
     */
    public static class LightUpdateFromMyWearable {

    }

    public static class VideoReadyForScreenshot {
    }

    public static class ConnectionLostDialogFragment {
    }
}
