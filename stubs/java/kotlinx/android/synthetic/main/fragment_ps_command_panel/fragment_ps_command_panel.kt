// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/fragment_ps_command_panel.xml (import kotlinx.android.synthetic.main.fragment_ps_command_panel.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.fragment_ps_command_panel

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.eldalix.android.babymonitor3g.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

val Fragment.btnClose: FloatingActionButton get() = requireView().findViewById<FloatingActionButton>(R.id.btnClose)!!
val Fragment.groupCommandPanel: Group get() = requireView().findViewById<Group>(R.id.groupCommandPanel)!!
val Fragment.recyclerCommands: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerCommands)!!
