/*
 * Provides a menu row with an icon, a title and a switch, and reports each checked change to an
 * AllItemActionListener along with the row's itemId. A tap anywhere on the row is passed on to the
 * switch, whose checked-change listener sends the action. setDisplayMode restyles the text and
 * background for video or normal mode, and child views are looked up through findCachedView, which
 * keeps each found view by id.
 */
package com.eldalix.android.babymonitor3g.view.actionmenu

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.view.DisplayModeView

/**
 * The attributeSet argument is not passed on, and the superclass always receives null for it.
 */
@SuppressLint("ViewConstructor")
class SwitchMenuItem @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, null, defStyleAttr, defStyleRes), DisplayModeView {

    @JvmField
    var itemId: Int = 0

    @JvmField
    var actionListener: MyDroppyMenuPopup.AllItemActionListener? = null

    private var viewCache: HashMap<Int, View?>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.menu_item_switch, this, true)

        // performClick toggles the switch, so a tap on the row and a tap on the switch both end in
        // the same checked-change callback.
        this.setOnClickListener {
            findCachedView<SwitchCompat>(R.id.menuSwitch).performClick()
        }

        orientation = HORIZONTAL
        findCachedView<SwitchCompat>(R.id.menuSwitch).apply {
            // Fires on every change of checked state, including changes made through setChecked
            // once a listener is set. With no listener attached, the change is silent.
            setOnCheckedChangeListener { buttonView, isChecked ->
                actionListener?.onSwitchItemAction(itemId, isChecked, this@SwitchMenuItem)
            }
        }
    }

    fun setTitle(title: String) {
        findCachedView<AppCompatTextView>(R.id.tvTitle).apply {
            text = title
        }
    }

    fun setActionListener(switchListener: MyDroppyMenuPopup.AllItemActionListener?) {
        this.actionListener = switchListener
    }

    fun setChecked(isChecked: Boolean) {
        findCachedView<SwitchCompat>(R.id.menuSwitch).apply {
            this.isChecked = isChecked
        }
    }

    fun setIcon(@DrawableRes icon: Int) {
        findCachedView<AppCompatImageView>(R.id.imIcon).apply {
            setImageResource(icon)
        }
    }

    fun setItemId(@IdRes itemId: Int) {
        this.itemId = itemId
    }

    /**
     * Any mode other than VIDEO gets black title text and the default selector background.
     */
    override fun setDisplayMode(displayMode: PSDisplayMode) {
        if (displayMode == PSDisplayMode.VIDEO) {
            findCachedView<AppCompatTextView>(R.id.tvTitle).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.white_70
                )
            )
            background = context.getDrawable(R.drawable.droppy_list_item_selector_video)
        } else {
            findCachedView<AppCompatTextView>(R.id.tvTitle).setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.black,
                    null
                )
            )
            background = ContextCompat.getDrawable(context, R.drawable.droppy_list_item_selector)
        }
    }

    /**
     * Looks up a child view by id and caches it, so that [findViewById]
     * does not traverse the tree on every call.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(resId: Int): T {
        // The map is created on first use. A lookup that finds nothing stores null, which the next
        // call treats as a miss and searches again.
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view as T
    }

}
