/*
 * Renders one avatar as a FastAdapter list row showing its image, name, a sex-and-age line and an
 * optional breed line. The row's identifier always follows the wrapped avatar's id. bindView fills
 * the four views that ViewHolder looks up once when the holder is created.
 */
package com.eldalix.android.babymonitor3g.ui.settings.avatar.items

import com.eldalix.android.babymonitor3g.utils.getSexLabel
import com.eldalix.android.babymonitor3g.extensions.imageResource
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.database.model.DbAvatar
import java.util.Calendar
import java.util.GregorianCalendar
import net.time4j.CalendarUnit
import net.time4j.PlainDate
import net.time4j.SystemClock

class AvatarItem(var avatar: DbAvatar) : AbstractItem<AvatarItem.ViewHolder>() {

    override val type: Int
        get() = R.id.fastadapter_paired_devices_item_id

    override val layoutRes: Int
        get() = R.layout.item_avatar

    /**
     * The getter reads the avatar's id on every call and the setter ignores assignments, so
     * replacing `avatar` also changes the identity the adapter sees.
     */
    override var identifier: Long
        get() = avatar.getId()
        set(value) {
            // no-op, the identifier comes from the avatar
        }


    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        avatar.imageResource().loadImageInto(holder.avatarImage)
        holder.avatarName.text = avatar.getName()
        val birthDate = avatar.getBirthDate()
        if (birthDate != null) {
            val sb = StringBuilder().append(
                getSexLabel(avatar.getSex())
            )
                .append(" • ")

            // The birth date is epoch millis, broken into fields in the device's default time
            // zone; Calendar.MONTH is zero-based, hence the +1 for PlainDate.
            val calendar = GregorianCalendar.getInstance()
            calendar.timeInMillis = birthDate
            val birthDay = PlainDate.of(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])

            // Current date taken from the zonal clock
            val today = SystemClock.inLocalView().today()

            // Counts only completed years: one day short of the third birthday yields 2.
            val years = CalendarUnit.YEARS.between(birthDay, today)
            // The count is passed twice, once to choose the plural form and once as the format
            // argument.
            val ageInYears = MyApp.getAppContext().resources.getQuantityString(
                R.plurals.amount_of_years,
                years.toInt(),
                years.toInt()
            )
            sb.append(ageInYears)
            holder.avatarLine1.text = sb.toString()
        } else {
            // Without a birth date the line shows only the sex label, with no separator or age.
            holder.avatarLine1.text = getSexLabel(avatar.getSex())
        }


        // Visibility is set in both branches because recycled holders keep whatever state the
        // previous avatar left.
        if (avatar.getBreed().isNotBlank()) {
            holder.avatarLine2.text = avatar.getBreed()
            holder.avatarLine2.visibility = View.VISIBLE
        } else {
            holder.avatarLine2.visibility = View.GONE
        }
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    inner class ViewHolder internal constructor(view: View) :
        RecyclerView.ViewHolder(view) {

        val avatarImage : ImageView = view.findViewById(R.id.avatarImage)
        val avatarName : TextView = view.findViewById(R.id.avatarName)
        val avatarLine1 : TextView = view.findViewById(R.id.avatarLine1)
        val avatarLine2 : TextView = view.findViewById(R.id.avatarLine2)

    }
}
