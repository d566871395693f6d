package com.eldalix.ttm.backend.core.files;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface IFileSystem {

    /**
     * Must be a URL string, since FileManager parses it with new URL before resolving file names.
     */
    @ObjectiveCName("getCacheDirectoryPathForCategory:")
    @Nonnull
    String getCacheDirectoryPath(final String category);

    /**
     * Returns the path of the documents directory for the given category,
     * for example "audio".
     */
    @ObjectiveCName("getDocumentsDirectoryPathForCategory:")
    @Nonnull
    String getDocumentsDirectoryPath(final String category);
}
