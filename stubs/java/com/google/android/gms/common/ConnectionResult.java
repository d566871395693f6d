// Stands in for Play services' ConnectionResult (com.google.android.gms.common; no Play services here).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
