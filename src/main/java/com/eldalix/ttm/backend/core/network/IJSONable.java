/*
 * Contract for objects that can render themselves as a JSON object.
 */
package com.eldalix.ttm.backend.core.network;

import org.json.JSONObject;

public interface IJSONable {
    JSONObject toJSON();
}
