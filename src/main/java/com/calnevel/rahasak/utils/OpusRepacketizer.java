/*
 * Loads the native library "senz" once, when this class is first initialized.
 */
package com.calnevel.rahasak.utils;

public class OpusRepacketizer {
    static {
        System.loadLibrary("senz");
    }
}
