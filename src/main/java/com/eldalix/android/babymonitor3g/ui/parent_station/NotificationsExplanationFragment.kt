package com.eldalix.android.babymonitor3g.ui.parent_station

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.extensions.setupToolbarNavigation

/**
 * Explanation screen reached from NotificationsDisabledFragment. Its only control is the toolbar
 * back button.
 */
class NotificationsExplanationFragment : BaseFragment(R.layout.fragment_notifications_explanation) {

    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<View>(R.id.toolbar) as Toolbar
        // The title is cleared, and back navigation pops this screen.
        toolbar.title = null
        setupToolbarNavigation(toolbar, View.OnClickListener {
            findNavController().popBackStack()
        })

    }
}
