/*
 * Shows a dialog listing the avatars from AvatarsManager, marking the one set in the
 * parent-to-baby session's remote settings. Tapping an avatar stores it in those settings and
 * closes the dialog by popping the back stack. The add button opens the avatar editor. The manage
 * row opens the avatar management screen and logs an analytics event. The view model is scoped to
 * the activity, so the session comes from state shared with the activity's other fragments.
 */
package com.eldalix.android.babymonitor3g.ui.settings.parent_station.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.dialogs.BaseDialogFragment
import com.eldalix.android.babymonitor3g.ui.parent_station.ParentStationViewModel
import com.eldalix.android.babymonitor3g.ui.settings.parent_station.items.SelectDogItem
import com.eldalix.ttm.backend.app.tasks.avatars.AvatarsManager
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger

class SelectAvatarDialogFragment : BaseDialogFragment() {
    /**
     * Activity-scoped, so it is the same instance the parent station screens use.
     */
    private val viewModel: ParentStationViewModel by activityViewModels()

    /**
     * Created with the fragment and filled each time the view is created.
     */
    val dogAdapter = FastItemAdapter<SelectDogItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style applies before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.RoundedAlertDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_preference_select_avatar_dialog, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = dogAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)

        val avatarsManager = AvatarsManager()
        val settings = viewModel.getParentToBabySession().remoteSettings
        // Each avatar is flagged by equality with the current one: with three avatars where the
        // second is current, the flags are false, true, false.
        val dogItems = avatarsManager.avatars.map { avatar ->
            SelectDogItem(avatar, settings.avatar == avatar)
        }
        dogAdapter.setNewList(dogItems)
        // Returning true marks the click as consumed.
        dogAdapter.onClickListener = { _, _, item, _ ->
            settings.setAvatar(item.avatar)
            findNavController().popBackStack()

            true
        }

        requireView().findViewById<TextView>(R.id.txtTitle).text = getString(R.string.avatar_new_title)
        requireView().findViewById<ImageButton>(R.id.btnAdd).setOnClickListener {
            // Passes no avatar and sets isFromParentSettings to true.
            findNavController().navigate(
                SelectAvatarDialogFragmentDirections.ActionSelectDogDialogFragmentToAvatarEditFragment(null, true)
            )
        }
        requireView().findViewById<LinearLayout>(R.id.manageDogsLayout).setOnClickListener {
            findNavController().navigate(
                ActionOnlyNavDirections(R.id.action_selectDogDialogFragment_to_manageAvatarsFragment)
            )

            // The event is logged after the navigate call returns.
            AnalyticsEventLogger.getInstance().inbound.logEvent("parent_manage_avatars", null)
        }
    }
}
