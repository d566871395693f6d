/*
 * Downloads one URL into a local file with OkHttp and reports progress, errors and completion to
 * an outbound callback. initialize stores the request, target file and callback, and registers a
 * progress listener keyed by the URL string. start must come after it and enqueues the call on
 * OkHttp's worker threads; cancel stops the call in flight.
 */
package com.eldalix.android.babymonitor3g.core.network

import com.eldalix.ttm.backend.core.network.http.DownloadTaskException
import com.eldalix.ttm.backend.core.network.http.DownloadTaskPlatformInbound
import com.eldalix.ttm.backend.core.network.http.DownloadTaskPlatformOutbound
import me.jessyan.progressmanager.ProgressListener
import me.jessyan.progressmanager.ProgressManager
import me.jessyan.progressmanager.body.ProgressInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

class AndroidDownloadTask : DownloadTaskPlatformInbound {

    lateinit var request: Request
    lateinit var destinationFile: File
    lateinit var outbound: DownloadTaskPlatformOutbound

    var call: Call? = null

    /**
     * ProgressManager wraps the client so that response bodies report read progress to the
     * listeners registered for their URL.
     */
    val client = ProgressManager
        .getInstance()
        .with(OkHttpClient.Builder())
        .build()

    override fun initialize(sourceUrl: URL, destinationFilePath: File, outbound: DownloadTaskPlatformOutbound) {
        this.request = Request.Builder().url(sourceUrl).build()
        this.destinationFile = destinationFilePath
        this.outbound = outbound

        ProgressManager.getInstance().addResponseListener(sourceUrl.toString(), object : ProgressListener {
            override fun onProgress(progressInfo: ProgressInfo?) {
                if (progressInfo != null) {
                    // Forwards the bytes read so far and the total content length.
                    outbound.onProgress(progressInfo.currentbytes, progressInfo.contentLength)
                }
            }

            override fun onError(id: Long, e: Exception?) {
                e?.localizedMessage
            }
        })
    }

    override fun cancel() {
        call?.cancel()
    }

    override fun start() {
        // Fails with a clear message when start comes before initialize, instead of an
        // uninitialized lateinit access further down.
        if (!::request.isInitialized || !::destinationFile.isInitialized || !::outbound.isInitialized) {
            throw IllegalStateException("Not initialized yet, must call initialize before start().")
        }

        // Each start makes a new call and replaces the one that cancel acts on.
        call = client.newCall(request)
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Every transport failure, including a cancelled call, is reported as
                // NO_CONNECTION_ERROR.
                outbound.onError(DownloadTaskException(DownloadTaskException.Errors.NO_CONNECTION_ERROR))
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    // A non-2xx response is closed to release its connection, then reported as
                    // SERVER_ERROR.
                    response.close()
                    outbound.onError(DownloadTaskException(DownloadTaskException.Errors.SERVER_ERROR))
                    return
                }

                try {
                    // The whole body is read into memory before it is written, and use closes the
                    // stream even if writing throws.
                    FileOutputStream(destinationFile).use { fos ->
                    fos.write(response.body?.bytes())
                    }
                } catch (e: IOException) {
                    // Any IOException, whether from opening the file or reading the body, is
                    // reported as FILE_NOT_FOUND.
                    outbound.onError(DownloadTaskException(DownloadTaskException.Errors.FILE_NOT_FOUND))
                    return
                }

                outbound.onComplete()
            }
        })
    }

    companion object
}
