// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/view_ps_see_me_preview.xml (import kotlinx.android.synthetic.main.view_ps_see_me_preview.view.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.view_ps_see_me_preview.view

import android.view.View
import com.eldalix.android.babymonitor3g.R
import org.webrtc.SurfaceViewRenderer

val View.surfaceViewMirror: SurfaceViewRenderer get() = findViewById<SurfaceViewRenderer>(R.id.surfaceViewMirror)!!
