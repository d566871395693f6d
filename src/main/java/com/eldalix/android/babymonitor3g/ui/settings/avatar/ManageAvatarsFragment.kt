/*
 * Shows the avatars from an AvatarsManager as a list of AvatarItem rows, built on
 * BaseListFragment. On tablets the list becomes a padded grid. Tapping a row opens the edit screen
 * for that avatar. The empty-state button and the add button both open the same screen with no
 * avatar, using slide-up animations. While the fragment is resumed, the manager is registered on
 * MonitorComm's event bus, and its listener refreshes the empty state. onStop removes both.
 */
package com.eldalix.android.babymonitor3g.ui.settings.avatar

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseListFragment
import com.eldalix.android.babymonitor3g.ui.settings.avatar.items.AvatarItem
import com.eldalix.android.babymonitor3g.ui.views.GridAutofitLayoutManager
import com.eldalix.android.babymonitor3g.ui.views.SpacesItemDecoration
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.ttm.backend.app.tasks.avatars.AvatarsManager
import com.eldalix.ttm.backend.app.tasks.avatars.AvatarsManagerListener
import com.eldalix.ttm.backend.comm.MonitorComm

class ManageAvatarsFragment : BaseListFragment() {

  /**
   * Each fragment instance has its own manager, and getItems reads its avatars list.
   */
  private var avatarsManager = AvatarsManager()

  override fun getItems(): ArrayList<AbstractItem<*>> {
    // Wraps each avatar in an AvatarItem, keeping the manager's order.
    return avatarsManager.avatars.map(::AvatarItem) as ArrayList<AbstractItem<*>>
  }

  /**
   * Calls requireView, so it may run only after the view exists. On tablets it pads the list and
   * returns a grid with a 300dp width argument. On phones it returns null.
   */
  override fun getLayoutManager() = if (AndroidUtils.isTablet()) {
    // Padding of 16dp on the left and right, 8dp on top and none at the bottom.
    requireView().findViewById<RecyclerView>(R.id.recyclerView).setPadding(
        AndroidUtils.dpToPx(16f),
        AndroidUtils.dpToPx(8f),
        AndroidUtils.dpToPx(16f),
        0)
    GridAutofitLayoutManager(
      requireContext(),
      AndroidUtils.dpToPx(300f)
    )
  } else {
    null
  }

  override fun getItemDecoration(): RecyclerView.ItemDecoration? {
    // Spacing of 4dp, converted to pixels, between items.
    val spacing = AndroidUtils.dpToPx(4f)
    return SpacesItemDecoration(spacing)
  }

  override fun setupToolbar(toolbar: Toolbar) {
    toolbar.title = getString(R.string.avatar_title)
    toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
  }

  override fun onResume() {
    super.onResume()
    // Refreshes the empty view whenever the manager reports a change in avatars.
    avatarsManager.listener = object : AvatarsManagerListener {
      override fun onAvatarsChanged() {
        updateEmptyState()
      }
    }
    // Lets the manager receive bus events only while the screen is visible. onStop unregisters it.
    MonitorComm.getEventBus().register(avatarsManager)
  }

  override fun onStop() {
    super.onStop()
    avatarsManager.listener = null
    MonitorComm.getEventBus().unregister(avatarsManager)
  }

  override fun createSetupDefinition(adapter: FastItemAdapter<AbstractItem<*>>): InitialSetupDefinition {
    // The cast holds because getItems produces only AvatarItem rows. Returning true marks the
    // click as handled.
    adapter.onClickListener = { _, _, item: AbstractItem<*>, _ ->
      val action = ManageAvatarsFragmentDirections.actionToDogEditFragment(
        (item as AvatarItem).avatar
      )
      findNavController().navigate(action)
      true
    }

    return InitialSetupDefinition(
      emptyView = EmptyViewSetup(
          title = getString(R.string.avatar_empty_title),
          subtitle = getString(R.string.avatar_empty_text),
          imgResource = R.drawable.ic_empty_dog,
          emptyButton = Button(
            title = getString(R.string.avatar_add_button_title),
            onClickListener = View.OnClickListener { navigateToAddDog(this) })),
      addNewButton = Button(
          title = getString(R.string.avatar_add_button_title),
          onClickListener = View.OnClickListener { navigateToAddDog(this) }))
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  private companion object {
    /**
     * Passes the action id and arguments to navigate by hand so that custom animations can be
     * attached. The new-avatar screen slides in from the bottom while the list stays still, and on
     * pop it slides back out the bottom.
     */
    fun navigateToAddDog(fragment: ManageAvatarsFragment) {
      val directions = ManageAvatarsFragmentDirections.actionToDogEditFragment()
      fragment.findNavController().navigate(
          directions.actionId,
          directions.arguments,
          navOptions {
            anim {
              enter = R.anim.slide_in_bottom
              exit = R.anim.slide_no_move
              popEnter = R.anim.slide_no_move
              popExit = R.anim.slide_out_bottom
            }
          })
    }
  }
}
