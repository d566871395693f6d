/*
 * Receives the object an operation worked on together with any ParseException it produced.
 */
package com.eldalix.ttm.backend.core.network.parseapi.callbacks;

import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.ParseObject;

public interface IParseObjectOperationCallback {
    void onComplete(ParseObject object, ParseException parseException);
}
