package com.eldalix.android.babymonitor3g;

public final class BuildConfig {
    public static final Boolean DEBUG = true;
    public static final Boolean RELEASE = !DEBUG;
    /** This build is the baby monitor, not the dog monitor flavour. */
    public static final boolean isDogMonitor = false;
    public static final boolean isInScreenshotMode = false;
}
