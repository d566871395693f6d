/*
 * Declares an empty class with no constants or methods.
 */
package com.eldalix.ttm.backend.app.audio.files;

public class OggConstants {

}
