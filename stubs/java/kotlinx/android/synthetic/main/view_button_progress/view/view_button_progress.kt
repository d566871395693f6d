// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/view_button_progress.xml (import kotlinx.android.synthetic.main.view_button_progress.view.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.view_button_progress.view

import android.view.View
import android.widget.ProgressBar
import com.eldalix.android.babymonitor3g.R
import com.google.android.material.button.MaterialButton

val View.button: MaterialButton get() = findViewById<MaterialButton>(R.id.button)!!
val View.progressBarButton: ProgressBar get() = findViewById<ProgressBar>(R.id.progressBarButton)!!
