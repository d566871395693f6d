package com.eldalix.android.babymonitor3g;

public final class BuildConfig {
    public static final Boolean DEBUG = true;
    public static final Boolean RELEASE = !DEBUG;
}
