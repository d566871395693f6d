// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/view_battery_progress.xml (import kotlinx.android.synthetic.main.view_battery_progress.view.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.view_battery_progress.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.eldalix.android.babymonitor3g.R

val View.batteryLevel: TextView get() = findViewById<TextView>(R.id.batteryLevel)!!
val View.batteryFrame: ImageView get() = findViewById<ImageView>(R.id.batteryFrame)!!
val View.batteryProgress: ImageView get() = findViewById<ImageView>(R.id.batteryProgress)!!
