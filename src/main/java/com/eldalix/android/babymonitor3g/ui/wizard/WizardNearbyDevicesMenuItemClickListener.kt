/*
 * A single shared toolbar listener: a click on any menu item posts WizardEvent 10 on the default
 * EventBus and returns true, marking it handled.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import org.greenrobot.eventbus.EventBus

object WizardNearbyDevicesMenuItemClickListener : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        EventBus.getDefault().post(WizardEvent(10))
        return true
    }
}
