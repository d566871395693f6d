// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/fragment_restore_connection.xml (import kotlinx.android.synthetic.main.fragment_restore_connection.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.fragment_restore_connection

import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import com.eldalix.android.babymonitor3g.R

val Fragment.progressBar: ContentLoadingProgressBar get() = requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar)!!
