// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/view_ps_buttons_bar.xml (import kotlinx.android.synthetic.main.view_ps_buttons_bar.view.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.view_ps_buttons_bar.view

import android.view.View
import com.eldalix.android.babymonitor3g.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

val View.buttonPhoto: FloatingActionButton get() = findViewById<FloatingActionButton>(R.id.buttonPhoto)!!
val View.buttonMic: FloatingActionButton get() = findViewById<FloatingActionButton>(R.id.buttonMic)!!
val View.buttonLight: FloatingActionButton get() = findViewById<FloatingActionButton>(R.id.buttonLight)!!
