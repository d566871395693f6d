/*
 * Asynchronous HTTP contract that a platform implements: plain requests with optional file
 * content, uploads with required bytes, and downloads. Each answers through a
 * CallbackWithHttpResponse. The ObjectiveCName annotations fix the selector names seen from
 * Objective-C.
 */
package com.eldalix.ttm.backend.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IHttpClient
{
    @ObjectiveCName("httpRequestAsyncWithRequest:fileContent:responseDelegate:")
    void requestAsync(@Nonnull final HttpRequest httpRequest, @Nullable final byte[] fileContent, final CallbackWithHttpResponse responseDelegate);

    @ObjectiveCName("httpUploadFileAsyncWithRequest:data:responseCallback:")
    void uploadFileAsync(@Nonnull final HttpRequest httpRequest, @Nonnull final byte[] fileContent, final CallbackWithHttpResponse responseDelegate);

    @ObjectiveCName("httpDownloadFileAsyncWithRequest:responseCallback:")
    void downloadFileAsync(@Nonnull final HttpRequest httpRequest, final CallbackWithHttpResponse responseDelegate);
}
