/*
 * Shared HTTP entry point that forwards every request, upload and download to a platform
 * IHttpClient. getInstance lazily creates one instance with double-checked locking on the class,
 * wrapping the client from PlatformClasses, and the volatile field makes the finished object
 * visible to other threads.
 */
package com.eldalix.ttm.backend.core.network.http;

import com.eldalix.ttm.backend.app.configuration.PlatformClasses;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class HttpClient implements IHttpClient {

    public IHttpClient client;
    /**
     * Public and writable, so callers can replace the singleton with a wrapper around another
     * client.
     */
    public volatile static HttpClient instance;

    public HttpClient(IHttpClient client) {
        this.client = client;
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                // This second check inside the lock stops two threads that both saw null from
                // creating two clients.
                if (instance == null) {
                    instance = new HttpClient(PlatformClasses.getInstance().getNewHttpClientObject());
                }
            }
        }

        return instance;
    }

    public void requestAsync(@Nonnull final HttpRequest httpRequest, final CallbackWithHttpResponse listener) {
        this.requestAsync(httpRequest, null, listener);
    }

    @Override
    public void requestAsync(@Nonnull final HttpRequest httpRequest, @Nullable final byte[] fileContent, final CallbackWithHttpResponse listener) {
        client.requestAsync(httpRequest, fileContent, listener);
    }

    @Override
    public void uploadFileAsync(@Nonnull HttpRequest httpRequest, @Nonnull byte[] fileContet, CallbackWithHttpResponse listener) {
        client.uploadFileAsync(httpRequest, fileContet, listener);
    }

    @Override
    public void downloadFileAsync(@Nonnull HttpRequest httpRequest, CallbackWithHttpResponse listener) {
        client.downloadFileAsync(httpRequest, listener);
    }
}
