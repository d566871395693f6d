/*
 * Holds the application id, client key and server URL for Parse requests; ParseApiRequest prefixes
 * its paths with serverUrl.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

public class ParseConfiguration {
    public String applicationId;
    public String serverUrl;
    public String clientKey;

    public ParseConfiguration(String applicationId, String clientKey, String serverUrl, String secretKey) {
        this.applicationId = applicationId;
        this.serverUrl = serverUrl;
        this.clientKey = clientKey;
    }
}
