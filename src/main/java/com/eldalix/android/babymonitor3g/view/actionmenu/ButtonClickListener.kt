/*
 * Forwards a click to the group's action listener, if one is set, passing its fixed index and
 * whatever button the shared reference holds at click time.
 */
package com.eldalix.android.babymonitor3g.view.actionmenu

import android.view.View
import kotlin.jvm.internal.Ref

class ButtonClickListener(
    private val group: MenuButtonsGroup,
    private val index: Int,
    private val button: Ref.ObjectRef<FabWithSubtitle>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        group.actionListener?.onFabItemAction(index, button.element)
    }
}
