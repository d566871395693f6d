// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/view_video_warning.xml (import kotlinx.android.synthetic.main.view_video_warning.view.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.view_video_warning.view

import android.view.View
import android.widget.ImageView
import com.eldalix.android.babymonitor3g.R

val View.ivFlashingDot: ImageView get() = findViewById<ImageView>(R.id.ivFlashingDot)!!
val View.ivWarning: ImageView get() = findViewById<ImageView>(R.id.ivWarning)!!
