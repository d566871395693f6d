/*
 * A Droppy custom menu entry that lays out the FabWithSubtitle views in buttons as a grid of table
 * rows inside buttonsMainLayout when it is rendered. It also passes display mode changes on to
 * each button. Buttons must be in the list before render runs. Clicks reach actionListener through
 * ButtonClickListener, which reads that field at the moment of the click.
 */
package com.eldalix.android.babymonitor3g.view.actionmenu

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import com.shehabic.droppy.DroppyMenuCustomItem
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.view.DisplayModeView

class MenuButtonsGroup(
    private val activity: Activity
) : DroppyMenuCustomItem(R.layout.action_menu_buttons_bar), DisplayModeView {

    var buttonsLayout: TableLayout? = null
    val buttons = ArrayList<FabWithSubtitle>()
    var actionListener: MyDroppyMenuPopup.AllItemActionListener? = null

    override fun render(context: Context): View {
        val view = super.render(context)

        if (buttons.size > 0) {
            // Tablets get 6 buttons per row and phones get 3.
            val buttonsInRow = if (AndroidUtils.isTablet(view.context.resources)) 2 * 3 else 3

            view.findViewById<View>(R.id.buttonsDivider)
            buttonsLayout = view.findViewById<TableLayout>(R.id.buttonsMainLayout)

            if (view is ViewGroup) {
                var row: TableRow? = null
                for (buttonIndex in buttons.indices) {
                    // A new row starts at every multiple of buttonsInRow, so 7 buttons on a phone
                    // give rows of 3, 3 and 1.
                    if (buttonIndex % buttonsInRow == 0) {
                        row = TableRow(view.getContext())
                        row?.layoutParams = TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                        )
                        buttonsLayout?.addView(row)
                    }
                    val button: FabWithSubtitle = buttons[buttonIndex]
                    button.setPadding(button.paddingLeft, button.paddingTop, AndroidUtils.dpToPx(24f), button.paddingBottom)

                    // On tablets the 24dp right padding set above is replaced by 32dp, which
                    // widens the gap between columns.
                    if (AndroidUtils.isTablet(view.context.resources)) {
                        button.setPadding(button.paddingLeft, button.paddingTop, AndroidUtils.dpToPx(32f), button.paddingBottom)
                    }
                    // A view can have only one parent, so these buttons cannot be added again
                    // while they are still attached to a row from an earlier render.
                    row?.addView(button)
                }
            }
        }
        return view
    }

    override fun setDisplayMode(displayMode: PSDisplayMode) {
        buttons.forEach { it.setDisplayMode(displayMode) }
    }

    companion object
}
