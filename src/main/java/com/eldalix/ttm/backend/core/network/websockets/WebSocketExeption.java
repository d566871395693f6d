/*
 * Checked exception carrying a text error description; the annotation gives its constructor an
 * Objective-C selector name.
 */
package com.eldalix.ttm.backend.core.network.websockets;

import com.google.j2objc.annotations.ObjectiveCName;

public class WebSocketExeption extends Exception {

    @ObjectiveCName("initWithErrorDescription:")
    public WebSocketExeption(String errorDescription) {
        super(errorDescription);
    }
}
