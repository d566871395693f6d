// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/fab_with_subtitle.xml (import kotlinx.android.synthetic.main.fab_with_subtitle.view.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.fab_with_subtitle.view

import android.view.View
import android.widget.TextView
import com.eldalix.android.babymonitor3g.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

val View.button: FloatingActionButton get() = findViewById<FloatingActionButton>(R.id.button)!!
val View.btnSubtitle: TextView get() = findViewById<TextView>(R.id.btnSubtitle)!!
