/*
 * WebView that turns JavaScript on whenever a chrome client is set, and keeps a typed reference
 * when that client is a VideoEnabledWebChromeClient. Before any of the four load methods runs, it
 * registers a JavascriptInterface object under the name "_VideoEnabledWebView", doing so only once
 * per view.
 */
package com.eldalix.android.babymonitor3g.view;

import android.annotation.SuppressLint;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

public class VideoEnabledWebView extends WebView {

    public class JavascriptInterface {

    }

    public VideoEnabledWebChromeClient chromeClient;
    /**
     * Guards addJavascriptInterfaceIfNeeded so the object is registered a single time.
     */
    public boolean addedJavascriptInterface;

    protected VideoEnabledWebView() {
        super(null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        getSettings().setJavaScriptEnabled(true);

        // Any other client type leaves chromeClient holding its previous value.
        if (client instanceof VideoEnabledWebChromeClient) this.chromeClient = (VideoEnabledWebChromeClient) client;

        super.setWebChromeClient(client);
    }

    /**
     * Registration is done before loading because the JavaScript object only appears to pages
     * loaded after it is added.
     */
    public final void addJavascriptInterfaceIfNeeded() {
        if (!addedJavascriptInterface) {
            addJavascriptInterface(new JavascriptInterface(), "_VideoEnabledWebView");
            addedJavascriptInterface = true;
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        addJavascriptInterfaceIfNeeded();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        addJavascriptInterfaceIfNeeded();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        addJavascriptInterfaceIfNeeded();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeader) {
        addJavascriptInterfaceIfNeeded();
        super.loadUrl(url, additionalHttpHeader);
    }
}
