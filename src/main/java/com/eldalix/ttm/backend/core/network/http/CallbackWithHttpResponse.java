/*
 * Single-method callback that receives the HttpResponse of an asynchronous HTTP call.
 */
package com.eldalix.ttm.backend.core.network.http;

public interface CallbackWithHttpResponse {
    void onResponse(HttpResponse response);
}
