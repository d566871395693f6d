/*
 * Checked exception, a subclass of IOException, signalling a buffer overflow, with or without a
 * message.
 */
package com.eldalix.ttm.backend.app.audio.utils;

import java.io.IOException;

public class BufferOverflowException extends IOException {
    public static final long serialVersionUID = -322401823167626048L;
    public BufferOverflowException() {
        super();
    }
    public BufferOverflowException(String msg) {
        super(msg);
    }
}
