package com.eldalix.android.babymonitor3g.core.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.core.network.http.DownloadTaskPlatformOutbound;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A download through the progress interceptor: the file arrives whole and progress climbs to the full length. */
public class AndroidDownloadTaskTest {
    @Test
    public void downloadsFileAndReportsProgress() throws Exception {
        byte[] body = new byte[200_000];
        new Random(1).nextBytes(body);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/media/a.ogg", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            File file = File.createTempFile("download", ".ogg");
            List<long[]> progress = new CopyOnWriteArrayList<>();
            CountDownLatch done = new CountDownLatch(1);
            AndroidDownloadTask task = new AndroidDownloadTask();
            URL url = new URL("http", server.getAddress().getHostString(), server.getAddress().getPort(), "/media/a.ogg");
            task.initialize(url, file, new DownloadTaskPlatformOutbound() {
                @Override
                public void onProgress(long downloaded, long total) {
                    progress.add(new long[]{downloaded, total});
                }

                @Override
                public void onComplete() {
                    done.countDown();
                }

                @Override
                public void onError(DownloadTaskException error) {
                }
            });
            task.start();

            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            long[] last = progress.get(progress.size() - 1);
            assertEquals(body.length, last[0]);
            assertEquals(body.length, last[1]);
            for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i)[0] >= progress.get(i - 1)[0]);
        } finally {
            server.stop(0);
        }
    }
}
