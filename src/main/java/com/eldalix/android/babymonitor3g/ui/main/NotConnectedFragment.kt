/*
 * Shows the not-connected layout and wires two buttons to navigation. Connect goes to the main
 * fragment through the global action, and Help opens the no-connection help screen.
 */
package com.eldalix.android.babymonitor3g.ui.main

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import org.jetbrains.anko.sdk27.coroutines.onClick

class NotConnectedFragment : BaseFragment(R.layout.not_connected_fragment) {

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    // requireView cannot fail here because onViewCreated runs after the view exists. The click
    // handlers use Anko's coroutine-based onClick.
    requireView().findViewById<Button>(R.id.btnConnect).onClick {
      findNavController().navigate(ActionOnlyNavDirections(R.id.action_global_mainFragment))
    }
    requireView().findViewById<Button>(R.id.btnHelp).onClick {
      findNavController().navigate(ActionOnlyNavDirections(R.id.action_notConnectedFragment_to_noConnectionHelpFragment))
    }
  }

  companion object
}
