/*
 * Lists the baby stations the user can connect to, one RecyclerView row each, with a connect
 * button and an avatar area. Callers fill the public items list and notify the adapter.
 * onBindViewHolder reads each BabyStationToConnect and pushes its state into the ViewHolder, whose
 * bindAvatar draws an avatar. Pressing connect posts a SelectDeviceEvent on the shared bus instead
 * of calling back. Picking an avatar from the popup writes it into that same BabyStationToConnect,
 * so the choice holds when the row is rebound.
 */
package com.eldalix.android.babymonitor3g.ui.select_device

import android.app.Activity
import com.eldalix.android.babymonitor3g.extensions.imageResource
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.DefaultValues
import com.eldalix.android.babymonitor3g.otto.busevent.SelectDeviceEvent
import com.eldalix.android.babymonitor3g.view.ButtonProgressView
import com.eldalix.android.babymonitor3g.view.actionmenu.BasicMenuItem
import com.eldalix.android.babymonitor3g.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.app.tasks.avatars.AvatarsManager
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.BabyStationToConnect
import com.eldalix.ttm.backend.database.model.DbAvatar

class StationPageAdapter(private val layoutInflater: LayoutInflater) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared by every row; each tap on an avatar area asks it for the current avatar list.
     */
    val avatarsManager = AvatarsManager()

    /**
     * Backing list, read by position in onBindViewHolder and by size in getItemCount; after
     * replacing or editing it, the adapter must be notified for rows to refresh.
     */
    var items = arrayListOf<BabyStationToConnect>()
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this inner ViewHolder.
        val viewHolder = holder as ViewHolder
        val babyStationToConnect = items[position]
        val device = babyStationToConnect.device

        // The family name row collapses for null, empty or whitespace-only names.
        if (!device.familyName.isNullOrBlank()) {
            viewHolder.familyName.text = device.familyName
            viewHolder.familyName.visibility = View.VISIBLE
        } else {
            viewHolder.familyName.visibility = View.GONE
        }

        viewHolder.deviceName.text = device.name

        viewHolder.connectButton.setTitle(MyApp.getAppContext().getString(R.string.button_connect))
        // The listener is set again on every bind, so a recycled row posts the station that now
        // sits at this position.
        viewHolder.connectButton.setOnClickListener { BusProvider.bus.post(SelectDeviceEvent(babyStationToConnect)) }

        // Only the user's own devices get avatar controls; other devices show the default avatar
        // with the avatar area hidden.
        if (device.isMyDevice) {
            viewHolder.avatarSpinnerLayout.visibility = View.VISIBLE

            // let returns Unit after bindAvatar, so the lambda invoked after the elvis runs only
            // when the station has no avatar.
            babyStationToConnect.avatar?.let {
                viewHolder.bindAvatar(it)
            } ?: {
                viewHolder.avatarName.visibility = View.GONE
                viewHolder.avatarImage.setImageDrawable(DefaultValues.getDefaultAvatar())
            }()

            // The dropdown arrow and the tap-to-pick menu exist only while connecting is set;
            // otherwise the listener is cleared so a recycled row cannot open a stale menu.
            if (babyStationToConnect.connecting) {
                viewHolder.avatarSpinner.visibility = View.VISIBLE
                viewHolder.avatarSpinnerLayout.setOnClickListener {
                    // Avatars are fetched on each tap, so the menu reflects the list at that
                    // moment.
                    val avatars = avatarsManager.getAvatars()
                    val droppyBuilder =
                        MyDroppyMenuPopup.MyBuilder(viewHolder.connectButton.context as Activity, viewHolder.avatarName)

                    // The menu item id is the avatar id; the picked avatar is assigned to the station
                    droppyBuilder.basicItemListener = { id: Int, _: BasicMenuItem ->
                        val avatar = avatars.firstOrNull { it.id.toInt() == id }
                        avatar?.let {
                            babyStationToConnect.avatar = it
                            viewHolder.bindAvatar(it)
                        }
                    }

                    // Item ids are avatar ids narrowed to Int: id 7L becomes item 7, which the
                    // listener above matches back with the same toInt call.
                    for (avatar in avatars) {
                        droppyBuilder.addItemWithImage(avatar.id.toInt(), avatar.name, avatar.imageResource())
                    }

                    val droppyMenuPopup = droppyBuilder.build()
                    droppyMenuPopup.show()
                }
            } else {
                viewHolder.avatarSpinner.visibility = View.GONE
                viewHolder.avatarSpinnerLayout.setOnClickListener(null)
            }
        } else {
            viewHolder.avatarSpinnerLayout.visibility = View.GONE
            viewHolder.avatarImage.setImageDrawable(DefaultValues.getDefaultAvatar())

            viewHolder.familyName.text = device.familyName
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = layoutInflater.inflate(R.layout.view_connected_device_item, parent, false)
        val viewHolder = ViewHolder(v)
        return viewHolder
    }



    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val connectButton: ButtonProgressView = itemView.findViewById(com.eldalix.android.barkio.R.id.btnConnect)
        val avatarName: TextView = itemView.findViewById(com.eldalix.android.barkio.R.id.avatarName)
        val familyName: TextView = itemView.findViewById(com.eldalix.android.barkio.R.id.tvFamilyName)
        val deviceName: TextView = itemView.findViewById(com.eldalix.android.barkio.R.id.tvDeviceName)
        val avatarImage: ImageView = itemView.findViewById(com.eldalix.android.barkio.R.id.avatarImage)
        val avatarSpinner: ImageView = itemView.findViewById(com.eldalix.android.barkio.R.id.avatarSpinner)
        val avatarSpinnerLayout: LinearLayout = itemView.findViewById(com.eldalix.android.barkio.R.id.avatarSpinnerLayout)

        /**
         * Shows the avatar's name and image; an avatar with no profile image name gets the default
         * drawable instead of a load.
         */
        fun bindAvatar(avatar: DbAvatar) {
            this.avatarName.visibility = View.VISIBLE
            this.avatarName.text = avatar.name

            if (!avatar.profileImageName.isNullOrEmpty())
                avatar.imageResource().loadImageInto(this.avatarImage)
            else
                this.avatarImage.setImageDrawable(DefaultValues.getDefaultAvatar())
        }
    }

    companion object
}
