/*
 * Returns a random version 4 UUID as standard hyphenated text.
 */
package com.eldalix.ttm.backend.core.utils;

import java.util.UUID;

public class UUIDUtils {
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
