/*
 * ERROR_RESPONSE makes HttpResponse.isError true whatever the status code.
 */
package com.eldalix.ttm.backend.core.network.http;

public enum HttpResponseType {
    NORMAL_RESPONSE, ERROR_RESPONSE
}
