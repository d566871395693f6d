/*
 * Resolves directories inside the app's private files and cache areas, creates each on first
 * request, and returns it as a file URI string. Both getters build a plain path and pass it
 * through ensureDirectoryUri.
 */
package com.eldalix.android.babymonitor3g.core.files

import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.ttm.backend.core.files.IFileSystem
import java.io.File

class AndroidFileSystem : IFileSystem {

    val cachePrefix = "/cache_"

    override fun getDocumentsDirectoryPath(subPath: String?): String {
        val filesDir = MyApp.appContext.filesDir
        // subPath is appended as is, so it must start with its own separator.
        val dir = filesDir.absolutePath + subPath
        return ensureDirectoryUri(dir)
    }

    override fun getCacheDirectoryPath(category: String): String {
        val cacheDir = MyApp.appContext.cacheDir
        val dir = cacheDir.absolutePath + cachePrefix + category
        return ensureDirectoryUri(dir)
    }

    // Creates the directory if it is missing and returns it as a file URI string
    fun ensureDirectoryUri(path: String): String {
        val dir = File(path)
        if (!dir.exists())
            dir.mkdir()
        return dir.toURI().toString()
    }
}
