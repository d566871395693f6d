/*
 * Baby sex with fixed integer codes: MALE is 0 and FEMALE is 1.
 */
package com.eldalix.ttm.backend.app.types;

public enum BabySex {
    MALE(0),
    FEMALE(1);

    public final int value;
    BabySex(int value_) {
        value = value_;
    }
}
