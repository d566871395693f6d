/*
 * Loads an image into an ImageView: a missing or empty file name shows the placeholder; otherwise
 * FileManager resolves the file under "audio" and it is decoded from its path.
 */
package com.eldalix.android.babymonitor3g.helpers

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.eldalix.ttm.backend.core.files.FileManager

import java.net.URL

class FileManagerImageResource(val fileName: String?, @DrawableRes val placeholderDrawableId: Int): ImageResourceType {
    fun loadImageInto(view: ImageView) {
        val realFileName = fileName

        if (realFileName.isNullOrEmpty()) {
            view.setImageResource(placeholderDrawableId)
            return
        }

        val imageUrl: URL = FileManager.getInstance().getDocumentUrl(realFileName, "audio")
        // createFromPath gives null for a file it cannot decode, which leaves the view with no
        // image.
        val drawable = Drawable.createFromPath(imageUrl.file)
        view.setImageDrawable(drawable)
    }
}
