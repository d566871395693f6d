/*
 * Resolves file locations in the platform's cache and documents directories. A lazily created
 * shared instance builds its IFileSystem from the class held in PlatformClasses. Each lookup asks
 * that file system for a directory path per subfolder, parses the path as a URL, resolves the file
 * name against it and converts the result to a File. The three File getters catch every exception
 * and return null instead.
 */
package com.eldalix.ttm.backend.core.files;

import com.eldalix.ttm.backend.app.configuration.PlatformClasses;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;

public class FileManager {

    public static FileManager instance;

    public IFileSystem fileSystem;

    public FileManager() {

        final PlatformClasses platformClasses = PlatformClasses.getInstance();
        // PlatformClasses must be configured before the first getInstance call, or construction
        // fails here.
        if (platformClasses == null) {
            throw new NullPointerException();
        }

        try {
            fileSystem = platformClasses.fileSystemClass.newInstance();
        } catch (Exception e) {
            // Any failure to instantiate the file-system class surfaces as a RuntimeException with
            // no cause attached.
            throw new RuntimeException();
        }
    }


    /**
     * Creates the instance on the first call and returns the same one afterward; the public field
     * can also be assigned directly.
     */
    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }


    @Nullable
    public File getCacheFile(final String fileName, final String subfolderName) {

        try {

            final String cacheDirPath = fileSystem.getCacheDirectoryPath(subfolderName);

            final URL baseUrl;
            URL fileUrl = null;
            try {
                baseUrl = new URL(cacheDirPath);
                // Resolution is relative, so the directory needs a trailing slash: file:/c/audio/
                // with a.mp3 gives file:/c/audio/a.mp3, but file:/c/audio gives file:/c/a.mp3.
                fileUrl = new URL(baseUrl, fileName);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // If parsing failed above, fileUrl is still null, and the exception this raises is
            // caught below, returning null.
            final File file = new File(fileUrl.toURI());
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public File getDocumentFile(final String fileName, final String subfolderName) {
        try {
            final URL fileUrl = getDocumentUrl(fileName, subfolderName);

            final File file = new File(fileUrl.toURI());
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public File getAudioFile(final String fileName) {
        try {
            // Audio files live in the "audio" category of the documents directory
            final URL fileUrl = getDocumentUrl(fileName, "audio");

            final File file = new File(fileUrl.toURI());
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null itself when the directory path or name is malformed, and lets exceptions from
     * the file system propagate.
     */
    public URL getDocumentUrl(final String fileName, final String subfolderName) {
        final String cacheDirPath = fileSystem.getDocumentsDirectoryPath(subfolderName);

        final URL baseUrl;
        URL fileUrl = null;
        try {
            baseUrl = new URL(cacheDirPath);
            fileUrl = new URL(baseUrl, fileName);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return fileUrl;
    }
}
