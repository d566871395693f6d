package host;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The host's WebView: a phone's loads the URL (or the HTML given) and tells its WebViewClient when the page starts and
 * finishes, or fails; Robolectric's records the call and loads nothing. This one fetches the page over HTTP on a
 * thread of its own, calls the client on the main thread, and keeps the page's text for the console's "show".
 */
@Implements(WebView.class)
public class WebPage extends ShadowWebView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile String text = "";
    private volatile int load;

    /** The text of the page the WebView shows ("" before one has loaded). */
    public static String text(WebView view) {
        return ((WebPage) Shadow.extract(view)).text;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        int id = ++load;
        main.post(() -> client().onPageStarted((WebView) realView, url, null));
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                main.post(() -> {
                    if (id == load) finished(url, html);
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (id == load) client().onReceivedError((WebView) realView, WebViewClient.ERROR_CONNECT, e.toString(), url);
                });
            }
        }, "WebView " + url).start();
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        ++load;
        String url = baseUrl == null ? "about:blank" : baseUrl;
        main.post(() -> client().onPageStarted((WebView) realView, url, null));
        main.post(() -> finished(url, data));
    }

    private void finished(String url, String html) {
        text = Html.fromHtml(html.replaceAll("(?is)<(head|style|script)\\b[^>]*>.*?</\\1>", ""), Html.FROM_HTML_MODE_LEGACY).toString().trim();
        client().onPageFinished((WebView) realView, url);
    }

    private WebViewClient client() {
        return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
    }
}
