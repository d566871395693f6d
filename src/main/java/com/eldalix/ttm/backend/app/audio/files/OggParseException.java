/*
 * Checked exception that the Opus head and tags parsers throw for malformed packet bytes, carrying
 * only a message.
 */
package com.eldalix.ttm.backend.app.audio.files;

public class OggParseException extends Exception {

    public OggParseException(String message) {
        super(message);
    }
}
