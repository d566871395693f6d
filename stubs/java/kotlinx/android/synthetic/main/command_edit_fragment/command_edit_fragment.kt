// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/command_edit_fragment.xml (import kotlinx.android.synthetic.main.command_edit_fragment.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.command_edit_fragment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.view.AmplitudeView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

val Fragment.toolbar: View get() = requireView().findViewById<View>(R.id.toolbar)!!
val Fragment.mainLayout: ConstraintLayout get() = requireView().findViewById<ConstraintLayout>(R.id.mainLayout)!!
val Fragment.etName: TextInputEditText get() = requireView().findViewById<TextInputEditText>(R.id.etName)!!
val Fragment.txtRecordTime: TextView get() = requireView().findViewById<TextView>(R.id.txtRecordTime)!!
val Fragment.btnRecord: FloatingActionButton get() = requireView().findViewById<FloatingActionButton>(R.id.btnRecord)!!
val Fragment.btnPlay: FloatingActionButton get() = requireView().findViewById<FloatingActionButton>(R.id.btnPlay)!!
val Fragment.btnStop: FloatingActionButton get() = requireView().findViewById<FloatingActionButton>(R.id.btnStop)!!
val Fragment.commandColorRecyclerView: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.commandColorRecyclerView)!!
val Fragment.commandIconRecyclerView: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.commandIconRecyclerView)!!
val Fragment.amplitudeView: AmplitudeView get() = requireView().findViewById<AmplitudeView>(R.id.amplitudeView)!!
