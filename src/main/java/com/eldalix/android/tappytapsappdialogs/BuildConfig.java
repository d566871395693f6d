package com.eldalix.android.tappytapsappdialogs;

public final class BuildConfig {
}
