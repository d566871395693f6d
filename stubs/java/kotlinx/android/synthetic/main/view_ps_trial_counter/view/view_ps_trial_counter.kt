// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/view_ps_trial_counter.xml (import kotlinx.android.synthetic.main.view_ps_trial_counter.view.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.view_ps_trial_counter.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.eldalix.android.babymonitor3g.R

val View.tvTimeLeft: TextView get() = findViewById<TextView>(R.id.tvTimeLeft)!!
val View.ivTrialArrow: ImageView get() = findViewById<ImageView>(R.id.ivTrialArrow)!!
