/*
 * Removes whitespace from strings with a single regex replace. A static initializer, run once when
 * the class is first used, builds a table that pairs Latin accented and ligature characters with
 * plain ASCII text. Most pairs are added four at a time through Utilities.putFourEntries, and the
 * last few with put. If anything in that initializer throws, class initialization fails, and so
 * does the first use of removeWhitespace.
 */
package com.eldalix.android.babymonitor3g.utils;

import app.util.Utilities;

import java.util.HashMap;

public class StringUtilities {

    /**
     * The regex class \s covers space, tab, newline, vertical tab, form feed and carriage return,
     * so "a b\tc\n" becomes "abc". A no-break space is not in that class and is kept. A null value
     * throws NullPointerException.
     */
    public static String removeWhitespace(final String value) {
        return value.replaceAll("\\s", "");
    }

    // Map of accented characters to their plain ASCII forms
    static {
        // An anonymous HashMap subclass filled by its instance initializer, so inside the inner
        // braces both this and put refer to the new map.
        new HashMap<Character, String>() {

            {
                // Each call passes the first key ahead of the map, then that key's value, then
                // three more key/value pairs. Here U+00C0 through U+00C3 are all paired with "A".
                Utilities.putFourEntries('\u00c0', this, "A", '\u00c1', "A", '\u00c2', "A", '\u00c3', "A");
                // U+00C6 is paired with two letters, "AE", so a replacement can be longer than the
                // character it stands for.
                Utilities.putFourEntries('\u00c4', this, "A", '\u00c5', "A", '\u00c6', "AE", '\u00c7', "C");
                Utilities.putFourEntries('\u00c8', this, "E", '\u00c9', "E", '\u00ca', "E", '\u00cb', "E");
                Utilities.putFourEntries('\u00cc', this, "I", '\u00cd', "I", '\u00ce', "I", '\u00cf', "I");
                // U+00D0 is paired with "D", while its lowercase counterpart U+00F0 gets no entry
                // anywhere in the table.
                Utilities.putFourEntries('\u00d0', this, "D", '\u00d1', "N", '\u00d2', "O", '\u00d3', "O");
                // The keys jump from U+00D6 to U+00D8, so U+00D7 gets no entry.
                Utilities.putFourEntries('\u00d4', this, "O", '\u00d5', "O", '\u00d6', "O", '\u00d8', "O");
                Utilities.putFourEntries('\u00d9', this, "U", '\u00da', "U", '\u00db', "U", '\u00dc', "U");
                // U+00DE is skipped, and U+00DF is paired with the single letter "s".
                Utilities.putFourEntries('\u00dd', this, "Y", '\u00df', "s", '\u00e0', "a", '\u00e1', "a");
                Utilities.putFourEntries('\u00e2', this, "a", '\u00e3', "a", '\u00e4', "a", '\u00e5', "a");
                Utilities.putFourEntries('\u00e6', this, "ae", '\u00e7', "c", '\u00e8', "e", '\u00e9', "e");
                Utilities.putFourEntries('\u00ea', this, "e", '\u00eb', "e", '\u00ec', "i", '\u00ed', "i");
                // U+00F0 is skipped between U+00EF and U+00F1.
                Utilities.putFourEntries('\u00ee', this, "i", '\u00ef', "i", '\u00f1', "n", '\u00f2', "o");
                Utilities.putFourEntries('\u00f3', this, "o", '\u00f4', "o", '\u00f5', "o", '\u00f6', "o");
                // U+00F7 is skipped between U+00F6 and U+00F8.
                Utilities.putFourEntries('\u00f8', this, "o", '\u00f9', "u", '\u00fa', "u", '\u00fb', "u");
                // U+00FE is skipped between U+00FD and U+00FF. From U+0100 on, the pairs mostly
                // alternate uppercase and lowercase forms.
                Utilities.putFourEntries('\u00fc', this, "u", '\u00fd', "y", '\u00ff', "y", '\u0100', "A");
                Utilities.putFourEntries('\u0101', this, "a", '\u0102', "A", '\u0103', "a", '\u0104', "A");
                Utilities.putFourEntries('\u0105', this, "a", '\u0106', "C", '\u0107', "c", '\u0108', "C");
                Utilities.putFourEntries('\u0109', this, "c", '\u010a', "C", '\u010b', "c", '\u010c', "C");
                Utilities.putFourEntries('\u010d', this, "c", '\u010e', "D", '\u010f', "d", '\u0110', "D");
                Utilities.putFourEntries('\u0111', this, "d", '\u0112', "E", '\u0113', "e", '\u0114', "E");
                Utilities.putFourEntries('\u0115', this, "e", '\u0116', "E", '\u0117', "e", '\u0118', "E");
                Utilities.putFourEntries('\u0119', this, "e", '\u011a', "E", '\u011b', "e", '\u011c', "G");
                Utilities.putFourEntries('\u011d', this, "g", '\u011e', "G", '\u011f', "g", '\u0120', "G");
                Utilities.putFourEntries('\u0121', this, "g", '\u0122', "G", '\u0123', "g", '\u0124', "H");
                Utilities.putFourEntries('\u0125', this, "h", '\u0126', "H", '\u0127', "h", '\u0128', "I");
                Utilities.putFourEntries('\u0129', this, "i", '\u012a', "I", '\u012b', "i", '\u012c', "I");
                Utilities.putFourEntries('\u012d', this, "i", '\u012e', "I", '\u012f', "i", '\u0130', "I");
                // U+0132 and U+0133 become two letters each, "IJ" and "ij".
                Utilities.putFourEntries('\u0131', this, "i", '\u0132', "IJ", '\u0133', "ij", '\u0134', "J");
                // The keys jump from U+0137 to U+0139, so U+0138 gets no entry.
                Utilities.putFourEntries('\u0135', this, "j", '\u0136', "K", '\u0137', "k", '\u0139', "L");
                Utilities.putFourEntries('\u013a', this, "l", '\u013b', "L", '\u013c', "l", '\u013d', "L");
                Utilities.putFourEntries('\u013e', this, "l", '\u013f', "L", '\u0140', "l", '\u0141', "l");
                Utilities.putFourEntries('\u0142', this, "l", '\u0143', "N", '\u0144', "n", '\u0145', "N");
                Utilities.putFourEntries('\u0146', this, "n", '\u0147', "N", '\u0148', "n", '\u0149', "n");
                // U+014A and U+014B are skipped between U+0149 and U+014C.
                Utilities.putFourEntries('\u014c', this, "O", '\u014d', "o", '\u014e', "O", '\u014f', "o");
                // U+0152 and U+0153 become "OE" and "oe".
                Utilities.putFourEntries('\u0150', this, "O", '\u0151', "o", '\u0152', "OE", '\u0153', "oe");
                Utilities.putFourEntries('\u0154', this, "R", '\u0155', "r", '\u0156', "R", '\u0157', "r");
                Utilities.putFourEntries('\u0158', this, "R", '\u0159', "r", '\u015a', "S", '\u015b', "s");
                Utilities.putFourEntries('\u015c', this, "S", '\u015d', "s", '\u015e', "S", '\u015f', "s");
                Utilities.putFourEntries('\u0160', this, "S", '\u0161', "s", '\u0162', "T", '\u0163', "t");
                Utilities.putFourEntries('\u0164', this, "T", '\u0165', "t", '\u0166', "T", '\u0167', "t");
                Utilities.putFourEntries('\u0168', this, "U", '\u0169', "u", '\u016a', "U", '\u016b', "u");
                Utilities.putFourEntries('\u016c', this, "U", '\u016d', "u", '\u016e', "U", '\u016f', "u");
                Utilities.putFourEntries('\u0170', this, "U", '\u0171', "u", '\u0172', "U", '\u0173', "u");
                Utilities.putFourEntries('\u0174', this, "W", '\u0175', "w", '\u0176', "Y", '\u0177', "y");
                Utilities.putFourEntries('\u0178', this, "Y", '\u0179', "Z", '\u017a', "z", '\u017b', "Z");
                Utilities.putFourEntries('\u017c', this, "z", '\u017d', "Z", '\u017e', "z", '\u017f', "s");

                // After U+017F the table covers only selected code points between U+0192 and
                // U+01FF, not the whole range.
                Utilities.putFourEntries('\u0192', this, "f", '\u01a0', "O", '\u01a1', "o", '\u01af', "U");
                Utilities.putFourEntries('\u01b0', this, "u", '\u01cd', "A", '\u01ce', "a", '\u01cf', "I");
                Utilities.putFourEntries('\u01d0', this, "i", '\u01d1', "O", '\u01d2', "o", '\u01d3', "U");
                Utilities.putFourEntries('\u01d4', this, "u", '\u01d5', "U", '\u01d6', "u", '\u01d7', "U");
                Utilities.putFourEntries('\u01d8', this, "u", '\u01d9', "U", '\u01da', "u", '\u01db', "U");
                Utilities.putFourEntries('\u01dc', this, "u", '\u01fa', "A", '\u01fb', "a", '\u01fc', "AE");
                // The three pairs left over here do not fill a group of four, so they go in
                // through put directly.
                put('\u01fd', "ae");
                put('\u01fe', "O");
                put('\u01ff', "o");
            }
        };
    }
}
