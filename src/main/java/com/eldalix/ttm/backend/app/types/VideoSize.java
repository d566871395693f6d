/*
 * Declares the VideoSize type, which has no fields or methods.
 */
package com.eldalix.ttm.backend.app.types;

public class VideoSize {
}
