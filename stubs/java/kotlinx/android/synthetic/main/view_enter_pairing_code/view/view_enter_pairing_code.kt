// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/view_enter_pairing_code.xml (import kotlinx.android.synthetic.main.view_enter_pairing_code.view.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.view_enter_pairing_code.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.eldalix.android.babymonitor3g.R

val View.etCode: AppCompatEditText get() = findViewById<AppCompatEditText>(R.id.etCode)!!
val View.tvNumber1: TextView get() = findViewById<TextView>(R.id.tvNumber1)!!
val View.tvNumber2: TextView get() = findViewById<TextView>(R.id.tvNumber2)!!
val View.tvNumber3: TextView get() = findViewById<TextView>(R.id.tvNumber3)!!
val View.tvNumber4: TextView get() = findViewById<TextView>(R.id.tvNumber4)!!
val View.tvNumber5: TextView get() = findViewById<TextView>(R.id.tvNumber5)!!
val View.tvNumber6: TextView get() = findViewById<TextView>(R.id.tvNumber6)!!
val View.tvNumber7: TextView get() = findViewById<TextView>(R.id.tvNumber7)!!
val View.tvNumber8: TextView get() = findViewById<TextView>(R.id.tvNumber8)!!
val View.tvNumber9: TextView get() = findViewById<TextView>(R.id.tvNumber9)!!
val View.view1: View get() = findViewById<View>(R.id.view1)!!
val View.view2: View get() = findViewById<View>(R.id.view2)!!
val View.view3: View get() = findViewById<View>(R.id.view3)!!
val View.view4: View get() = findViewById<View>(R.id.view4)!!
val View.view5: View get() = findViewById<View>(R.id.view5)!!
val View.view6: View get() = findViewById<View>(R.id.view6)!!
val View.view7: View get() = findViewById<View>(R.id.view7)!!
val View.view8: View get() = findViewById<View>(R.id.view8)!!
val View.view9: View get() = findViewById<View>(R.id.view9)!!
