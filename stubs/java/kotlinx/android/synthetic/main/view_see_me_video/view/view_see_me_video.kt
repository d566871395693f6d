// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/view_see_me_video.xml (import kotlinx.android.synthetic.main.view_see_me_video.view.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.view_see_me_video.view

import android.view.View
import androidx.constraintlayout.widget.Group
import com.eldalix.android.babymonitor3g.R

val View.groupProgress: Group get() = findViewById<Group>(R.id.groupProgress)!!
val View.videoView: View get() = findViewById<View>(R.id.videoView)!!
