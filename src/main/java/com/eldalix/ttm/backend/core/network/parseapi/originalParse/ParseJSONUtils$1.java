/*
 * An Iterable of String whose iterator() throws a NullPointerException through throw null.
 */
package com.eldalix.ttm.backend.core.network.parseapi.originalParse;

import java.util.Iterator;

public final class ParseJSONUtils$1 implements Iterable<String> {
    @Override
    public Iterator<String> iterator() {
        throw null;
    }
}
