/*
 * Source of remote config that delivers its result to a GetRemoteConfigCallback.
 */
package com.eldalix.ttm.backend.app.helpers;

import javax.annotation.Nonnull;

public interface RemoteConfigProvider {
	void fetchConfig(@Nonnull GetRemoteConfigCallback completion);
}
