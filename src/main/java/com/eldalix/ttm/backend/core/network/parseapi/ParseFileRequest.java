/*
 * Parse request for files whose URL is used exactly as given, with no server prefix.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

public class ParseFileRequest extends ParseRequest {
    public String fileName;

    public ParseFileRequest(String urlPart, String method) {
        super(method);
        this.fileName = fileName;
        request.url = urlPart;
    }
}
