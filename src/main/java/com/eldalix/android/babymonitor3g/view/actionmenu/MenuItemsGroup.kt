/*
 * A Droppy custom menu entry that appends the views in items to menuItemsMainLayout when rendered
 * and forwards display mode changes to each of them. createItem builds BasicMenuItem rows whose
 * clicks report to actionListener and then post a DismissMenuEvent on the shared bus. createItem
 * does not add the row to items, so the caller must do that.
 */
package com.eldalix.android.babymonitor3g.view.actionmenu

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.shehabic.droppy.DroppyMenuCustomItem
import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.view.DisplayModeView

class MenuItemsGroup(private val activity: Activity) : DroppyMenuCustomItem(R.layout.action_menu_items), DisplayModeView {

    var minWidth = 0
    /**
     * Each entry must also be a View, because render casts it before adding it.
     */
    val items = ArrayList<DisplayModeView>()
    var actionListener: MyDroppyMenuPopup.AllItemActionListener? = null
    private var displayMode: PSDisplayMode = PSDisplayMode.NORMAL

    override fun render(context: Context): View {
        val view = super.render(context)
        val menuItemsLayout = view.findViewById<LinearLayout>(R.id.menuItemsMainLayout)

        if (items.size > 0) {
            if (view is ViewGroup) {
                (0 until items.size).forEach { i ->
                    menuItemsLayout.addView(items[i] as View)
                }
            }
        }
        return view
    }

    override fun setDisplayMode(displayMode: PSDisplayMode) {
        this.displayMode = displayMode
        items.forEach {
            it.setDisplayMode(this.displayMode)
        }
    }

    fun createItem(id: Int, title: String): BasicMenuItem {
        val item = BasicMenuItem(activity)

        item.setOnClickListener {
            actionListener?.onBasicItemAction(id, item)
            BusProvider.bus.post(MyDroppyMenuPopup.DismissMenuEvent(true))
        }

        item.setTitle(title)
        // minWidth is copied when the item is created, so it must be set before createItem is
        // called to take effect.
        item.minimumWidth = minWidth
        return item
    }
}
