// Stands in for the view accessors that the retired kotlin-android-extensions compiler plugin generated for
// layout/fragment_wizard_login_with_family_account.xml (import kotlinx.android.synthetic.main.fragment_wizard_login_with_family_account.*): each property looks its view up by id, as the plugin did.
package kotlinx.android.synthetic.main.fragment_wizard_login_with_family_account

import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.view.ButtonProgressView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

val Fragment.wizardToolbar: Toolbar get() = requireView().findViewById<Toolbar>(R.id.wizardToolbar)!!
val Fragment.mainLayout: ConstraintLayout get() = requireView().findViewById<ConstraintLayout>(R.id.mainLayout)!!
val Fragment.scrollView: ScrollView get() = requireView().findViewById<ScrollView>(R.id.scrollView)!!
val Fragment.imageView: AppCompatImageView get() = requireView().findViewById<AppCompatImageView>(R.id.imageView)!!
val Fragment.tvFamilyAccountTitle: TextView get() = requireView().findViewById<TextView>(R.id.tvFamilyAccountTitle)!!
val Fragment.tvExistingAccountSubtitle: TextView get() = requireView().findViewById<TextView>(R.id.tvExistingAccountSubtitle)!!
val Fragment.tvExistingEmail: TextView get() = requireView().findViewById<TextView>(R.id.tvExistingEmail)!!
val Fragment.textInputLayoutEmail: TextInputLayout get() = requireView().findViewById<TextInputLayout>(R.id.textInputLayoutEmail)!!
val Fragment.etEmailAddress: TextInputEditText get() = requireView().findViewById<TextInputEditText>(R.id.etEmailAddress)!!
val Fragment.textInputLayoutPassword: TextInputLayout get() = requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword)!!
val Fragment.etPassword: TextInputEditText get() = requireView().findViewById<TextInputEditText>(R.id.etPassword)!!
val Fragment.btnFamilyLoginFamilyAccount: ButtonProgressView get() = requireView().findViewById<ButtonProgressView>(R.id.btnFamilyLoginFamilyAccount)!!
val Fragment.btnForgotPasswordFamilyAccount: MaterialButton get() = requireView().findViewById<MaterialButton>(R.id.btnForgotPasswordFamilyAccount)!!
