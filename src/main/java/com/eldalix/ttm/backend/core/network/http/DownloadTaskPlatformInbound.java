/*
 * Contract for the platform download implementation: initialize receives the URL, target file and
 * result callback, then start begins the transfer and cancel stops it.
 */
package com.eldalix.ttm.backend.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;

import java.io.File;
import java.net.URL;

public interface DownloadTaskPlatformInbound {

    @ObjectiveCName("initializeWithURL:destinationFilePath:outboundListener:")
    void initialize(final URL url, final File destinationFile, final DownloadTaskPlatformOutbound listener);

    void start();

    void cancel();

}
