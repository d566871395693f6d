/*
 * Dialog offering female and male rows that reports the pick to a Listener and then closes.
 * onAttach resolves the listener before onViewCreated wires the two rows. When both exist, the
 * parent fragment is used instead of the hosting activity.
 */
package com.eldalix.android.babymonitor3g.ui.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.eldalix.android.babymonitor3g.R

class SexPickerDialogFragment : DialogFragment() {

    private var listener: Listener? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Either cast throws ClassCastException when the chosen host does not implement Listener,
        // so any host must implement it.
        listener =
            if (parentFragment != null)
                parentFragment as Listener
            else
                context as Listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sex_picker_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces the dialog window's background with the app's dialog drawable; this is skipped
        // when there is no dialog or window.
        dialog?.window?.setBackgroundDrawable(context?.getDrawable(R.drawable.background_base_dialog))
        requireView().findViewById<LinearLayout>(R.id.femaleLayout).setOnClickListener {
            // false means female and true means male, matching isMale in Listener; the dialog
            // closes after either pick.
            listener?.onSexSelected(false)
            dismiss()
        }

        requireView().findViewById<LinearLayout>(R.id.maleLayout).setOnClickListener {
            listener?.onSexSelected(true)
            dismiss()
        }
    }

    interface Listener {
        fun onSexSelected(isMale: Boolean)
    }

    companion object
}
