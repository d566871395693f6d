/*
 * Holds a map from name to transform. The constructor seeds it with one DefaultParseTransform
 * under the key "__default".
 */
package com.eldalix.ttm.backend.core.network.parseapi.transform;

import java.util.HashMap;

public class ParseTransformContainer {

    public HashMap<String, IParseTranform> transforms =
            new HashMap<String, IParseTranform>();

    public ParseTransformContainer() {
        transforms.put("__default", new DefaultParseTransform());
    }
}
