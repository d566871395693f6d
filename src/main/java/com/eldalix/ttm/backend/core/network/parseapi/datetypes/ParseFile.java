/*
 * Represents a file that is either created locally from a name and bytes, which marks it for
 * upload, or read from a Parse file object holding a remote name and url. upload posts the bytes,
 * and on success records the server's name and url and clears needsUpload; download fetches the
 * bytes from url. detectContentType picks the MIME type from the file extension, and that type
 * becomes the upload request's content type.
 */
package com.eldalix.ttm.backend.core.network.parseapi.datetypes;

import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.IJSONable;
import com.eldalix.ttm.backend.core.network.http.HttpClient;
import com.eldalix.ttm.backend.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.core.network.parseapi.ParseApiRequest;
import com.eldalix.ttm.backend.core.network.parseapi.ParseFileRequest;
import com.eldalix.ttm.backend.core.network.parseapi.ParseRequest;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFileDownloadCallback;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFileUploadCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseFile implements IJSONable{
    public static final Logger logger = TMLog.getLogger(ParseFile.class, Level.INFO);

    public enum ContentType {
        json,
        jpeg,
        png,
        audio;

        @Override
        public String toString() {
            // Every constant has a case, so the empty initial value is never returned.
            String type = "";
            switch (this) {
                case json:  type = "application/json"; break;
                case jpeg:  type = "image/jpeg"; break;
                case png:  type = "image/png"; break;
                case audio: type = "audio/ogg"; break;
            }
            return type;
        }
    }

    public boolean needsUpload = false;
    /**
     * Stays json unless detectContentType recognises an extension.
     */
    public ContentType contentType = ContentType.json;
    public HttpClient httpClient = HttpClient.getInstance();

    public byte[] data;
    public String url;
    public String fileName;
    public String remoteName;

    public ParseFile(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
        needsUpload = true;
        detectContentType();
    }

    public HttpRequest buildUploadRequest() {
        // fileName is encoded as a single path segment before being appended.
        ParseApiRequest request = new ParseApiRequest(new StringBuilder("/files/").append(encodePathSegment(String.valueOf(fileName))).toString(), "POST");
        request.contentType = contentType.toString();
        return request.getRequest();
    }

    private static String encodePathSegment(String segment) {
        try {
            // URLEncoder does form encoding, where a space becomes a plus and a literal plus
            // becomes %2B, so the replace only turns spaces into %20; for example, my pic.png
            // becomes my%20pic.png. UTF-8 support is required of every Java platform, so the catch
            // does not run in practice.
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void detectContentType() {
        // The server's name takes precedence over the local one when both are set.
        String fileName = remoteName;
        if (fileName == null) fileName = this.fileName;
        if (fileName == null) return;

        // The extension keeps its dot and is lowercased, so Photo.JPG gives .jpg and jpeg; a name
        // with no dot or an unlisted extension leaves contentType unchanged.
        int ext_start = fileName.lastIndexOf(".");
        if (ext_start >= 0) {
            String ext = fileName.substring(ext_start, fileName.length()).toLowerCase();

                switch (ext) {
                    case ".jpg":
                    case ".jpeg":
                        contentType = ContentType.jpeg;
                        break;
                    case ".png":
                        contentType = ContentType.png;
                        break;
                    case ".ogg":
                        contentType = ContentType.audio;
                        break;
                }
        }
    }

    public void upload(final IParseFileUploadCallback callback) {
        // Without data the method returns after a warning, and the callback is never called.
        if (data == null) {
            logger.warning("Can't upload file without data!");
            return;
        }
        httpClient.uploadFileAsync(buildUploadRequest(), data, httpResponse -> {
            JSONObject jsonResponse = httpResponse.getJSONResponse();
            // A missing name or url, or any other exception, including one thrown from onUploaded,
            // ends in onFailure; remoteName may already be set when url is the key that is
            // missing.
            try {
                remoteName = jsonResponse.getString("name");
                url = jsonResponse.getString("url");
                needsUpload = false;
                callback.onUploaded(this, null);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailure();
            }
        });
    }

    public void download(final IParseFileDownloadCallback callback) {
        // Fetches from url, which is set by the JSON constructor or by a finished upload; a
        // response without bytes ends in onFailure.
        ParseRequest request = new ParseFileRequest(url, "GET");
        httpClient.downloadFileAsync(request.request, httpResponse -> {
            if (httpResponse.bytes != null) {
                callback.onDownloaded(httpResponse.bytes);
            } else {
                callback.onFailure();
            }
        });
    }

    public ParseFile(JSONObject object) {
        // optString turns a missing name or url into an empty string rather than null.
        remoteName = object.optString("name");
        url = object.optString("url");
        detectContentType();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();
        try {
            // Before an upload, remoteName and url are null, and org.json drops keys put with
            // null.
            data.put("__type", "File");
            data.put("name", remoteName);
            data.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
