/*
 * Converts a negative codec return code into an unchecked OpusError that carries the code, while
 * zero or positive values pass straight through.
 */
package com.calnevel.rahasak.utils;

public class OpusError extends RuntimeException {
    public static int checkCodeResult(int r) {
        if(r < 0)
            throw new OpusError("Error from codec: " + r);

        return r;
    }

    public OpusError() {
        super();
    }

    public OpusError(String detailMessage) {
        super(detailMessage);
    }
}
