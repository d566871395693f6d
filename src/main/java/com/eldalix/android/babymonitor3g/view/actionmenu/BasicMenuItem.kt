/*
 * Builds one horizontal menu row from the menu_item_basic layout. The row holds a title and either
 * a plain icon or a circular image. Callers fill it through setTitle, setIcon or
 * setFileManagerImageResource. setDisplayMode switches the title color and background selector
 * between the video look and the default look. Every setter looks up its child view by id, so the
 * layout must already be inflated, and the init block does that first.
 */
package com.eldalix.android.babymonitor3g.view.actionmenu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.helpers.FileManagerImageResource
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.view.DisplayModeView
import de.hdodenhof.circleimageview.CircleImageView

class BasicMenuItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), DisplayModeView {

    init {
        // Attaching to this view makes the layout's children direct children of the row, which
        // every later findViewById call depends on.
        LayoutInflater.from(context).inflate(R.layout.menu_item_basic, this, true)
        orientation = HORIZONTAL
        setPadding(AndroidUtils.dpToPx(12f), AndroidUtils.dpToPx(12f), AndroidUtils.dpToPx(12f), AndroidUtils.dpToPx(12f))
    }

    /**
     * Only VIDEO gets the light title and the video selector; every other mode gets black text and
     * the default selector.
     */
    override fun setDisplayMode(displayMode: PSDisplayMode) {
        if (displayMode == PSDisplayMode.VIDEO) {
            findViewById<AppCompatTextView>(R.id.tvTitle).setTextColor(ContextCompat.getColor(context, R.color.white_70))
            background = context.getDrawable(R.drawable.droppy_list_item_selector_video)
        } else {
            findViewById<AppCompatTextView>(R.id.tvTitle).setTextColor(ResourcesCompat.getColor(resources, R.color.black, null))
            background = ContextCompat.getDrawable(context, R.drawable.droppy_list_item_selector)
        }
    }

    /**
     * Shows the circular image and hides the plain icon. setIcon changes only the plain icon's
     * image, not which of the two views is visible.
     */
    fun setFileManagerImageResource(fileManagerImageResource: FileManagerImageResource) {
        findViewById<CircleImageView>(R.id.imIconCircle).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.imIcon).visibility = View.GONE
        fileManagerImageResource.loadImageInto(findViewById(R.id.imIconCircle))
    }

    fun setIcon(icon: Int) {
        findViewById<AppCompatImageView>(R.id.imIcon).setImageResource(icon)
    }

    fun setTitle(title: String) {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = title
    }
}
