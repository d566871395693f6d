package com.eldalix.ttm.backend.app.helpers;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * receives the names of enabled promotions; the list may be empty
 */
public interface GetPromotionsCallback {
	// subscription promotions
	// used by remote config
	void onPromotions(@Nonnull ArrayList<String> promotions);
}
