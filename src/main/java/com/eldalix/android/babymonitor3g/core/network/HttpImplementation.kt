/*
 * Implements IHttpClient on top of one shared OkHttp client. requestAsync sends calls that carry
 * bytes to uploadFileAsync. Other requests, and every downloadFileAsync call, are built by
 * buildRequest. Each path enqueues the call and turns the outcome into an HttpResponse that is
 * handed to the optional callback on OkHttp's dispatcher thread. A transport failure or a failed
 * body read gives an ERROR_RESPONSE with no status or body. Any received reply, whatever its
 * status code, gives a NORMAL_RESPONSE carrying the status and the body as a string or as bytes.
 */
package com.eldalix.android.babymonitor3g.core.network

import com.crashlytics.android.Crashlytics
import com.eldalix.ttm.backend.core.network.http.CallbackWithHttpResponse
import com.eldalix.ttm.backend.core.network.http.HttpRequest
import com.eldalix.ttm.backend.core.network.http.HttpResponse
import com.eldalix.ttm.backend.core.network.http.HttpResponseType
import com.eldalix.ttm.backend.core.network.http.IHttpClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class HttpImplementation : IHttpClient {

    /**
     * Shared by all three calls. callTimeout bounds the whole call (connect, write, server wait
     * and read) to 15 seconds in total, and expiry arrives as onFailure.
     */
    val httpClient = OkHttpClient.Builder()
        .callTimeout(15, TimeUnit.SECONDS)
        .build()

    override fun uploadFileAsync(
        request: HttpRequest,
        bytes: ByteArray,
        callback: CallbackWithHttpResponse?
    ) {
        val method = request.method
        val headers = request.headers

        // The bytes are sent raw, labelled text/plain UTF-8 whatever they contain; the request's
        // parameters and body are not used on this path.
        val reqBody = bytes.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        val httpUrl = request.url

        // A null header map becomes an empty header set here without any logging, unlike in
        // buildRequest.
        val okRequest = Request.Builder()
            .url(httpUrl)
            .headers((headers ?: emptyMap<String, String>()).toHeaders())
            .method(method, reqBody)
            .build()

        "httpUploadFileAsync [${okRequest.hashCode()}] to ${okRequest.url}"

        // enqueue returns at once, so the caller cannot assume the callback has run when this
        // method returns.
        httpClient.newCall(okRequest).enqueue((object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                "Failure [${okRequest.hashCode()}] on $okRequest, error = $e"
                val response = HttpResponse()
                // The status code stays unset, so callers can tell a transport failure only by
                // responseType.
                response.responseType = HttpResponseType.ERROR_RESPONSE
                callback?.onResponse(response)
            }

            override fun onResponse(call: Call, response: Response) {
                val httpResponse = HttpResponse()
                okRequest.hashCode()
                // The status is recorded before the body is read, so a 404 or 500 still ends as
                // NORMAL_RESPONSE with that code.
                httpResponse.statusCode = response.code
                try {
                    // string() reads the entire body into memory; if the read fails, a fresh error
                    // response is sent and the status already captured is discarded.
                    httpResponse.stringResponse = response.body?.string()
                } catch (e: IOException) {
                    response.body?.close()
                    val errorResponse = HttpResponse()
                    errorResponse.responseType = HttpResponseType.ERROR_RESPONSE
                    callback?.onResponse(errorResponse)
                    return
                }
                // Closing returns the connection to OkHttp's pool; both the success and the error
                // branch close.
                response.body?.close()
                httpResponse.responseType = HttpResponseType.NORMAL_RESPONSE
                callback?.onResponse(httpResponse)
            }
        }))
    }

    override fun requestAsync(
        request: HttpRequest,
        bytes: ByteArray?,
        callback: CallbackWithHttpResponse?
    ) {
        // A non-null array, even an empty one, takes the upload route, so request.body and
        // parameters are then ignored.
        if (bytes != null) {
            uploadFileAsync(request, bytes, callback)
            return
        }

        val okRequest = buildRequest(request)

        "httpRequestAsync [${okRequest.hashCode()}] to ${okRequest.url}"

        httpClient.newCall(okRequest).enqueue((object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                "Failure [${okRequest.hashCode()}] on $okRequest, error = $e"
                val response = HttpResponse()
                response.responseType = HttpResponseType.ERROR_RESPONSE
                callback?.onResponse(response)
            }

            override fun onResponse(call: Call, response: Response) {
                okRequest.hashCode()

                val httpResponse = HttpResponse()
                httpResponse.statusCode = response.code
                try {
                    httpResponse.stringResponse = response.body?.string()
                } catch (e: IOException) {
                    response.body?.close()
                    val errorResponse = HttpResponse()
                    errorResponse.responseType = HttpResponseType.ERROR_RESPONSE
                    callback?.onResponse(errorResponse)
                    return
                }
                response.body?.close()
                httpResponse.responseType = HttpResponseType.NORMAL_RESPONSE
                callback?.onResponse(httpResponse)
            }
        }))
    }

    fun buildRequest(request: HttpRequest): Request {
        val rawUrl = request.url
        val rawHeaders = request.headers
        val parameters = request.parameters
        val body = request.body
        val method = request.method

        var requestBody: RequestBody? = null
        var httpUrl: HttpUrl? = null
        val url: String
        if (body != null) {
            requestBody = body.toRequestBody("application/json; charset=utf-8" .toMediaTypeOrNull())
            url = rawUrl
        } else {
            if (method == "POST") {
                // OkHttp's method() throws IllegalArgumentException for a POST without a body, so
                // a bodiless POST gets an empty JSON body instead.
                requestBody = "".toRequestBody("application/json; charset=utf-8" .toMediaTypeOrNull())
            }

            httpUrl = rawUrl.toHttpUrlOrNull()
            val builder = httpUrl?.newBuilder()

            for (param in parameters) {
                builder?.addQueryParameter(param.key, param.value)
            }

            url = builder?.build().toString()
        }

        var headers = rawHeaders
        if (headers == null) {
            // A null header map is reported to Crashlytics as a non-fatal exception and replaced
            // by an empty map, so the request still goes out.
            Crashlytics.log("headers = null, method = $method, parameters = $parameters, url = $url")
            Crashlytics.logException(IllegalArgumentException("Headers cannot be null"))
            headers = emptyMap<String, String>()
        }

        val builder = Request.Builder().url(url).headers(headers.toHeaders())

        // The method string is passed through as given; OkHttp's method() also throws when a GET
        // or HEAD carries a body.
        val request = builder.method(method, requestBody).build()
        return request
    }

    /**
     * Uses buildRequest like requestAsync, but returns the reply as raw bytes, which suits binary
     * content.
     */
    override fun downloadFileAsync(request: HttpRequest, callback: CallbackWithHttpResponse?) {
        val okRequest = buildRequest(request)

        "httpDownloadFileAsync [${okRequest.hashCode()}] to ${okRequest.url}"

        httpClient.newCall(okRequest).enqueue((object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                "Failure [${okRequest.hashCode()}] on $okRequest, error = $e"
                val response = HttpResponse()
                response.responseType = HttpResponseType.ERROR_RESPONSE
                callback?.onResponse(response)
            }

            override fun onResponse(call: Call, response: Response) {

                val httpResponse = HttpResponse()
                okRequest.hashCode()
                httpResponse.statusCode = response.code
                try {
                    // bytes() buffers the entire body in memory before the callback is called.
                    httpResponse.bytes = response.body?.bytes()
                } catch (e: IOException) {
                    response.body?.close()
                    val errorResponse = HttpResponse()
                    errorResponse.responseType = HttpResponseType.ERROR_RESPONSE
                    callback?.onResponse(errorResponse)
                    return
                }
                response.body?.close()
                httpResponse.responseType = HttpResponseType.NORMAL_RESPONSE
                callback?.onResponse(httpResponse)
            }
        }))
    }

    companion object
}
