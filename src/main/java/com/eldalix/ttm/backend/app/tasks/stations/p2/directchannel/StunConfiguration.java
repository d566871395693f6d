/*
 * Holds one ICE server entry: its URLs plus the username and password used with them, all public
 * and changeable.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import java.util.List;

public class StunConfiguration {

    public List<String> urls;
    public String username;
    public String password;

    public StunConfiguration(List<String> urls, String username, String password) {
        this.urls = urls;
        this.username = username;
        this.password = password;
    }
}
