package com.eldalix.android.statistics;

public final class BuildConfig {
}
