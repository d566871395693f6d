/*
 * Holds a private list of DownloadTask objects, which starts empty at construction.
 */
package com.eldalix.ttm.backend.core.network.http;

import java.util.ArrayList;

public class DownloadManager {
    private ArrayList<DownloadTask> tasks = new ArrayList<>();

    public DownloadManager() {

    }
}
