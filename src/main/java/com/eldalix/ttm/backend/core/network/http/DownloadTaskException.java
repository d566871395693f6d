/*
 * Checked exception that carries one Errors code explaining why a download failed; toString shows
 * only that code.
 */
package com.eldalix.ttm.backend.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;

public class DownloadTaskException extends Exception {
    public Errors error;

    @ObjectiveCName("initWithError:")
    public DownloadTaskException(Errors error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "DownloadTaskException{" +
                "error=" + error +
                '}';
    }

    /**
     * NO_CONNECTION_ERROR is the only code DownloadTask raises itself.
     */
    public enum Errors {
        NO_CONNECTION_ERROR,
        SERVER_ERROR,
        FILE_NOT_FOUND,
        URLSIGNING_SERVICE_FAILED
    }
}
