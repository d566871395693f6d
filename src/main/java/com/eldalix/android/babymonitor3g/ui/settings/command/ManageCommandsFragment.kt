/*
 * Shows the saved commands as a reorderable list, with an overflow menu on each row for editing or
 * deleting, and buttons that open the editor for a new command. CommandsManager supplies the rows
 * through getItems and its change listener refreshes the empty state; it is started in onStart and
 * stopped in onStop. One CommandPlayer, created in onCreate, is shared by every row, stopped in
 * onStop and released in onDestroy. Dragging moves rows in the adapter while the finger moves, and
 * the new order is handed to CommandsManager only when the row is dropped.
 */
package com.eldalix.android.babymonitor3g.ui.settings.command

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.drag.ItemTouchCallback
import com.mikepenz.fastadapter.drag.SimpleDragCallback
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseListFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.ui.settings.command.items.CommandItem
import com.eldalix.android.babymonitor3g.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.app.tasks.commands.CommandPlayer
import com.eldalix.ttm.backend.app.tasks.commands.CommandsManager
import com.eldalix.ttm.backend.app.tasks.commands.CommandsManagerListener
import com.eldalix.ttm.backend.comm.MonitorComm
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback

class ManageCommandsFragment : BaseListFragment() {

    private var popup: MyDroppyMenuPopup? = null
    private var dragCallback: SimpleDragCallback? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    private val commandsManager = CommandsManager()
    /**
     * Assigned in onCreate, so getItems must not run before onCreate or this access throws.
     */
    private lateinit var commandPlayer: CommandPlayer

    private fun showAddNewCommand() {
        // Passing null instead of a command is the only difference from the edit route in the
        // context menu.
        val action =
            ManageCommandsFragmentDirections.ActionManageCommandsFragmentToCommandEditFragment(null)
        // The editor slides up from the bottom over a list that stays still, and slides back down
        // when popped.
        findNavController().navigate(action, navOptions {
            anim {
                enter = R.anim.slide_in_bottom
                exit = R.anim.slide_no_move
                popEnter = R.anim.slide_no_move
                popExit = R.anim.slide_out_bottom
            }
        })
    }

    /**
     * Every CommandItem receives the same player instance, and the mapped list is copied into an
     * ArrayList because the base class expects that type.
     */
    override fun getItems(): ArrayList<AbstractItem<*>> = ArrayList(commandsManager.commands
        .map { CommandItem(it, commandPlayer) })

    override fun setupToolbar(toolbar: Toolbar) {
        toolbar.title = getString(R.string.title_commands)
        toolbar.setNavigationOnClickListener {
            findNavController().navigateUp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        commandPlayer = CommandPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()

        // This runs in onDestroy rather than onDestroyView, so the player lives as long as the
        // fragment instance, matching its creation in onCreate.
        MonitorComm.getEventBus().unregister(commandPlayer)
        commandPlayer.release()
    }

    override fun onStart() {
        super.onStart()
        // The listener only refreshes the empty state; it stays active until onActivityStop is
        // called in onStop.
        commandsManager.onActivityStart(object : CommandsManagerListener{
            override fun onCommandsChanged() {
                updateEmptyState()
            }
        })
    }

    override fun onStop() {
        super.onStop()
        commandsManager.onActivityStop()
        commandPlayer.stopPlayback()
        // Closes any context menu still open so it does not outlive the visible screen.
        popup?.dismiss(false)
    }

    override fun createSetupDefinition(adapter: FastItemAdapter<AbstractItem<*>>): InitialSetupDefinition {

        adapter.addEventHook(object : ClickEventHook<AbstractItem<*>>() {
            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*>>,
                item: AbstractItem<*>
            ) {
                // Throws if the fragment is no longer attached to an activity when the click
                // arrives.
                val context = activity!!

                val builder = MyDroppyMenuPopup.MyBuilder(context, v).apply {
                    addMenuResource(R.menu.manage_commands_context_menu)
                    basicItemListener = { id, _ ->
                        when (id) {
                            // Deletion asks for confirmation first; the ErrorCallback reports
                            // success with a null error, which shows a toast, while any other
                            // value shows the failure dialog.
                            R.id.action_delete -> CommonDialog.showYesNoDialog(activity!!,
                                getString(R.string.message_dialog_commands_delete),
                                positiveReaction = {
                                    val command = (item as CommandItem).command

                                    commandsManager.deleteCommand(command, ErrorCallback { e ->
                                        if (e == null) {
                                            Toast.makeText(
                                                activity!!,
                                                getString(R.string.toast_command_deleted),
                                                Toast.LENGTH_LONG
                                            ).show()
                                        } else {
                                            CommonDialog.showFailureDialog(requireActivity())
                                        }
                                    })
                                },
                                title = getString(R.string.title_dialog_commands_delete),
                                negativeReaction = {}
                            )
                            R.id.action_edit -> {
                                // The cast holds because onBind attaches this hook only to
                                // CommandItem view holders.
                                val command = (item as CommandItem).command
                                val action =
                                    ManageCommandsFragmentDirections.ActionManageCommandsFragmentToCommandEditFragment(
                                        command
                                    )
                                findNavController().navigate(action)
                            }
                        }
                    }
                }


                // Kept in a field so onStop can dismiss it.
                popup = builder.build().apply {
                    setDisplayMode(PSDisplayMode.NORMAL)
                    show()
                }
            }

            // Returning null for any other holder leaves that row without a click hook.
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? =
                if (viewHolder is CommandItem.ViewHolder) {
                    viewHolder.overflowButton
                } else null
        })

        dragCallback = SimpleDragCallback(object : ItemTouchCallback {
            override fun itemTouchDropped(oldPosition: Int, newPosition: Int) {
                // By the time of the drop, itemTouchOnMove has already moved the dragged item to
                // newPosition, so it is read from there.
                val item = adapter.getAdapterItem(newPosition) as CommandItem
                val command = item.command

                commandsManager.let {
                    it.changeCommandsOrder(command, oldPosition, newPosition)
                    it.commands
                }
            }

            override fun itemTouchOnMove(oldPosition: Int, newPosition: Int): Boolean {
                adapter.itemAdapter.let {
                    // Shifts each row in between by one toward the old position. For example,
                    // dragging B from 1 to 3 in [A,B,C,D] runs move(2,1) and then move(3,2),
                    // giving [A,C,D,B].
                    if (oldPosition < newPosition) {
                        for (i in oldPosition + 1..newPosition) {
                            it.move(i, i - 1)
                        }
                    } else {
                        for (i in oldPosition - 1 downTo newPosition) {
                            it.move(i, i + 1)
                        }
                    }
                }

                // Returning true accepts the move so the drag continues.
                return true
            }

        })
        // dragCallback was assigned just above, so the non-null assertion cannot fail here.
        itemTouchHelper = ItemTouchHelper(dragCallback!!).apply {
            attachToRecyclerView(view?.findViewById(R.id.recyclerView))
        }

        // Consuming every click before the adapter handles it leaves the overflow button hook as
        // the only tap action on a row.
        adapter.onPreClickListener = { _, _, _, _ -> true } // don't handle click events on items

        // The empty-state button opens the same new-command route as the add button.
        val emptyViewSetup = EmptyViewSetup(
            title = getString(R.string.title_no_commands_yet),
            subtitle = getString(R.string.message_commands_record_first),
            imgResource = R.drawable.ic_empty_command,
            emptyButton = Button(getString(R.string.title_commands_record)) { _ ->
                showAddNewCommand()
            }
        )
        return InitialSetupDefinition(
            emptyView = emptyViewSetup,
            addNewButton = Button("") { _ -> showAddNewCommand() }
        )
    }

    override fun onDestroyView() {
        // Detaching here stops the helper from holding the destroyed RecyclerView after the view
        // is gone.
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = null
        super.onDestroyView()
    }
}
