/*
 * Platform device base whose subclasses must supply a non-null device identifier.
 */
package com.eldalix.ttm.backend.app.platform;

import javax.annotation.Nonnull;

public abstract class AbstractHardwareDevice {
	@Nonnull
	public abstract String getDeviceId();
}
