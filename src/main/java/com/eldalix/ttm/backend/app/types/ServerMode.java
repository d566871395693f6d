/*
 * Three server modes, LOCAL, TESTING and PRODUCTION, with no attached data.
 */
package com.eldalix.ttm.backend.app.types;

public enum ServerMode {
    LOCAL,
    TESTING,
    PRODUCTION;
}
