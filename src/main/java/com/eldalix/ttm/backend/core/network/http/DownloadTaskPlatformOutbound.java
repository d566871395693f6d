/*
 * Callback a platform download uses to report byte-count progress, completion or a
 * DownloadTaskException back to the shared code.
 */
package com.eldalix.ttm.backend.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;

public interface DownloadTaskPlatformOutbound {

    @ObjectiveCName("downloadProgress:total:")
    void onProgress(long downloaded, long total);

    void onComplete();

    @ObjectiveCName("downloadIncomplete:")
    void onError(final DownloadTaskException error);
}
