/*
 * Six skin color shades, each with an integer code from 0 to 5.
 */
package com.eldalix.ttm.backend.app.types;

public enum SkinColor {
    VERY_LIGHT(0), LIGHT(1), MEDIUM(2), LIGHT_BROWN(3), BROWN(4), DARK_BROWN(5);

    public final int value;

    SkinColor(int value) {
        this.value = value;
    }
}
