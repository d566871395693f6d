/*
 * Receives downloaded file bytes, or onFailure when the response has none.
 */
package com.eldalix.ttm.backend.core.network.parseapi.callbacks;

public interface IParseFileDownloadCallback {
    void onDownloaded(byte[] bytes);
    void onFailure();
}
