// Stands in for progressmanager's ProgressManager (me.jessyan:progressmanager, not served): an OkHttp interceptor that
// reports how much of each response body has been read to the listeners added for its URL.
package me.jessyan.progressmanager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.progressmanager.body.ProgressInfo;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public final class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    private final Map<String, List<ProgressListener>> responseListeners = new HashMap<>();

    private ProgressManager() {
    }

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addNetworkInterceptor(chain -> wrap(chain.proceed(chain.request())));
    }

    public synchronized void addResponseListener(String url, ProgressListener listener) {
        List<ProgressListener> list = responseListeners.get(url);
        if (list == null) responseListeners.put(url, list = new ArrayList<>());
        list.add(listener);
    }

    private synchronized List<ProgressListener> listenersFor(String url) {
        List<ProgressListener> list = responseListeners.get(url);
        return list == null ? null : new ArrayList<>(list);
    }

    private Response wrap(Response response) {
        String url = response.request().url().toString();
        List<ProgressListener> listeners = listenersFor(url);
        if (listeners == null) listeners = listenersFor(url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
        ResponseBody body = response.body();
        if (listeners == null || body == null) return response;
        return response.newBuilder().body(new ProgressBody(body, listeners, System.nanoTime())).build();
    }

    private static final class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final List<ProgressListener> listeners;
        private final long id;
        private BufferedSource source;

        ProgressBody(ResponseBody body, List<ProgressListener> listeners, long id) {
            this.body = body;
            this.listeners = listeners;
            this.id = id;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long read;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n;
                        try {
                            n = super.read(sink, byteCount);
                        } catch (IOException e) {
                            for (ProgressListener l : listeners) l.onError(id, e);
                            throw e;
                        }
                        if (n != -1) read += n;
                        if (n != -1 || read == 0) {
                            ProgressInfo info = new ProgressInfo(id, read, contentLength());
                            for (ProgressListener l : listeners) l.onProgress(info);
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
