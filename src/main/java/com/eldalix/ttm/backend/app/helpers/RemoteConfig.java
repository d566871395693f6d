/*
 * Holds a config provider and, through a static method, turns a remote config map into the list of
 * enabled subscription promotions.
 */
package com.eldalix.ttm.backend.app.helpers;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteConfig {
	public RemoteConfigProvider provider;
	public RemoteConfig(RemoteConfigProvider provider) {
		this.provider = provider;
	}
	/**
	 * Keys that start with subscription_promotion and whose value is exactly "true" add the text
	 * after subscription_promotion_, e.g. subscription_promotion_abc gives abc; the callback runs
	 * once, even with an empty list.
	 */
	public static void getSubscriptionPromotions(GetPromotionsCallback completion, HashMap remoteConfig) {
		ArrayList<String> res = new ArrayList<>();

		for (Object entry : remoteConfig.keySet()) {
			String key = (String)entry;
			if (key.startsWith("subscription_promotion")) {
				if (((String)remoteConfig.get(key)).equals("true")) {
					String obj = key.split("subscription_promotion_")[1];
					res.add(obj);
				}
			}
		}

		completion.onPromotions(res);
	}
}
