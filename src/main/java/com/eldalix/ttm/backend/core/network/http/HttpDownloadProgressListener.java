/*
 * Marker interface with no methods declared.
 */
package com.eldalix.ttm.backend.core.network.http;

public interface HttpDownloadProgressListener {
}
