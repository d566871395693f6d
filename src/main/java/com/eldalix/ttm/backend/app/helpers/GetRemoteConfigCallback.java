/*
 * Callback that receives a fetched remote config as a string map, possibly null.
 */
package com.eldalix.ttm.backend.app.helpers;

import java.util.HashMap;

import javax.annotation.Nullable;

public interface GetRemoteConfigCallback {
	void onRemoteConfig(@Nullable HashMap<String, String> config);
}
