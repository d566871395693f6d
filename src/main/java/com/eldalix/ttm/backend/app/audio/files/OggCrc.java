package com.eldalix.ttm.backend.app.audio.files;

/**
 * The Ogg page checksum's lookup table: CRC-32, polynomial 0x04c11db7, MSB first.
 */
public class OggCrc {
    public static final int[] crcLookup = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int r = i << 24;
            for (int bit = 0; bit < 8; bit++) {
                r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
            }
            crcLookup[i] = r;
        }
    }
}
