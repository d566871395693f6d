/*
 * Sex with a lowercase string form, which fromString and toString convert both ways.
 */
package com.eldalix.ttm.backend.app.types;

import javax.annotation.Nonnull;

public enum Sex {
    MALE, FEMALE;

    public static Sex fromString(@Nonnull String s) {
        switch (s) {
            case "male":
                return MALE;
            case "female":
                return FEMALE;
            // Any other string falls back to MALE rather than failing, including a differently
            // cased one such as "Female".
            default:
                return MALE;
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case MALE:
                return "male";
            case FEMALE:
                return "female";
        }
        return "";
    }
}
