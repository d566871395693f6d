/*
 * An empty class that declares no fields or methods.
 */
package com.eldalix.ttm.backend.app.audio.utils;

public class BufferUtils {
}
