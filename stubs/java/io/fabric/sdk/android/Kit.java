// Stands in for Fabric's Kit (io.fabric.sdk.android, not served).
package io.fabric.sdk.android;

public abstract class Kit {
}
