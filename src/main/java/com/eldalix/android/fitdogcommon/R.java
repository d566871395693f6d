package com.eldalix.android.fitdogcommon;

public final class R {
}
