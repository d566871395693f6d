/*
 * Shows the user's paired devices as a list grouped under header rows and lets them delete a
 * device from a popup menu on each row. onResume fills the list from the manager's current device
 * groups and attaches a listener that diffs in later changes. onPause clears that listener, and
 * onDestroy removes the manager's roster listener. buildItemList reuses the header and device
 * items already in the adapter where it can, so the diff keeps unchanged rows stable. Deleting a
 * device goes through a confirmation provider and a progress dialog, then the matching manager
 * removal call, whose callback closes the dialog and reports the result.
 */
package com.eldalix.android.babymonitor3g.ui.settings.device

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.diff.FastAdapterDiffUtil
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.itemanimators.SlideDownAlphaAnimator
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.BaseConnectedFragmentActivity
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.ui.settings.device.items.DevicesHeaderItem
import com.eldalix.android.babymonitor3g.ui.settings.device.items.PairedDeviceItem
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.pairing.PairedDevicesGroup
import com.eldalix.ttm.backend.app.tasks.pairing.PairedDevicesManager
import com.eldalix.ttm.backend.app.tasks.pairing.RemoveDeviceCallback
import com.eldalix.ttm.backend.app.tasks.pairing.RemoveDeviceError
import com.eldalix.ttm.backend.app.tasks.pairing.pairinggroups.PairingGroup
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.core.callbacks.StringCallback
import com.eldalix.ttm.backend.core.interfaces.ConfirmationProvider

class PairedDevicesFragment : BaseFragment() {
    companion object {
        /**
         * Defined as an extension in the companion so it can set the fragment's private
         * progressDialog. The dialog is not cancelable, so the user waits until the removal
         * callback dismisses it. A second call replaces the stored reference without dismissing
         * the earlier dialog.
         */
        private fun PairedDevicesFragment.showProgressDialog() {
            progressDialog = ProgressDialog(requireActivity(), R.style.RoundedAlertDialog).apply {
                setMessage(getString(R.string.deleting_device_dialog_message))
                setCancelable(false)
                show()
            }
        }
    }

    /**
     * Non-null only while a removal is in progress; both RemoveDeviceCallback methods dismiss it
     * and set it back to null.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Holds the most recently built popup so onStop can dismiss it.
     */
    private var popupMenu: MyDroppyMenuPopup? = null
    /**
     * Holds both header items and device items, hence the AbstractItem<*> element type.
     */
    private val adapter = FastItemAdapter<AbstractItem<*>>()
    /**
     * One manager per fragment instance; its roster listener is removed in onDestroy.
     */
    private val pairedDevicesManager = PairedDevicesManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_paired_devices, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        pairedDevicesManager.roster.listeners.removeListener(pairedDevicesManager.rosterChangedListener)
    }

    override fun onPause() {
        super.onPause()

        // Stops diff updates while the fragment is not in the foreground; onResume rebuilds the
        // whole list, so changes made while paused still show up.
        pairedDevicesManager.listeners.listener = null
    }

    override fun onResume() {
        super.onResume()

        val devices = pairedDevicesManager.deviceGroups
        // With no groups the adapter is simply cleared; otherwise setNewList replaces the content
        // in one step rather than diffing it.
        if (devices.isEmpty()) {
            adapter.clear()
        } else {
            adapter.setNewList(buildItemList(devices))
        }

        // Later changes go through FastAdapterDiffUtil.set, which works with the reused items from
        // buildItemList so only rows that really changed are animated.
        pairedDevicesManager.listeners.listener = object : PairedDevicesManager.Listener {
            override fun onDevicesChanged(devices: ArrayList<PairedDevicesGroup>) {
                FastAdapterDiffUtil.set(adapter.itemAdapter, buildItemList(devices))
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The popup belongs to this screen, so it is closed once the fragment is no longer
        // visible.
        popupMenu?.dismiss(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.myToolbar).title = getString(R.string.paired_devices_title)
        requireView().findViewById<Toolbar>(R.id.myToolbar).setNavigationOnClickListener {
            findNavController().popBackStack()
        }


        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        // Row additions and removals each animate over 500 ms.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = SlideDownAlphaAnimator().apply {
            addDuration = 500
            removeDuration = 500
        }

        // The cast requires the host activity to be a BaseConnectedFragmentActivity, otherwise it
        // throws.
        requireView().findViewById<FloatingActionButton>(R.id.btnNewDevice).setOnClickListener {
            (activity as BaseConnectedFragmentActivity).showWizard(false)
        }

        adapter.addEventHook(object : ClickEventHook<AbstractItem<*>>() {
            // Only PairedDeviceItem view holders return a view, so header rows never get the click
            // hook.
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? PairedDeviceItem.ViewHolder)?.moreButton
            }

            override fun onClick(v: View, pos: Int, fastAdapter: FastAdapter<AbstractItem<*>>, item: AbstractItem<*>) {
                // Guards the item type as well, so the cast-free access to device and type below
                // only runs for device rows.
                if (item !is PairedDeviceItem) return

                // The popup is anchored to the btnMore button found within the clicked view.
                val popUp = MyDroppyMenuPopup.MyBuilder(requireActivity(), v.findViewById<ImageButton>(R.id.btnMore))

                // The menu has a single delete entry, keyed by the item's type.
                popUp.addItem(
                        item.type,
                        getString(R.string.button_delete)
                )

                // The listener ignores its arguments because the menu's only entry is delete.
                popUp.basicItemListener = { _, _ ->
                    val device = item.device!!

                    val confirm = object : ConfirmationProvider {
                        // Both groups show the same dialog and differ only in the message. The
                        // positive action shows the progress dialog before calling onDone, so it
                        // is visible while the manager works. For any other pairingGroup value no
                        // dialog appears and the callback is never called.
                        override fun confirm(callback: SimpleCallback) {
                            when (device.pairingGroup) {
                                PairingGroup.myDevices -> {
                                    val title = getString(R.string.delete_device_default_title, device.name)
                                    val message = getString(R.string.delete_device_default_message)
                                    val deleteAction = getString(R.string.button_delete)
                                    val cancelAction = getString(R.string.button_cancel)

                                    CommonDialog.showIconDialog(
                                            requireActivity(), title,
                                            message, deleteAction, cancelAction,
                                            {
                                                showProgressDialog()
                                                callback.onDone()
                                            }, icon = R.drawable.ic_dialog_delete_circled
                                    )
                                }
                                PairingGroup.others -> {
                                    val title = getString(R.string.delete_device_default_title, device.name)
                                    val message = getString(R.string.delete_device_other_message)
                                    val deleteAction = getString(R.string.button_delete)
                                    val cancelAction = getString(R.string.button_cancel)

                                    CommonDialog.showIconDialog(
                                            requireActivity(), title,
                                            message, deleteAction, cancelAction,
                                            {
                                                showProgressDialog()
                                                callback.onDone()
                                            }, icon = R.drawable.ic_dialog_delete_circled
                                    )
                                }
                            }
                        }

                        // Used for the user's own devices when the account has an email. A null
                        // password shows a generic failure dialog and skips the callback, so no
                        // removal is attempted.
                        override fun confirmAuthenticated(callback: StringCallback) {
                            CommonDialog.showEditTextDialog(
                                    requireActivity(),
                                    getString(R.string.delete_device_secure_title),
                                    getString(R.string.delete_device_secure_message, device.name),
                                    { password ->
                                        if (password != null) {
                                            showProgressDialog()
                                            callback.onStringResult(password)
                                        } else {
                                            CommonDialog.showFailureDialog(requireActivity())
                                        }
                                    }, getString(R.string.button_delete),
                                    negativeTitle = getString(R.string.button_cancel),
                                    hint = getString(R.string.password_hint),
                                    isPassword = true,
                                    icon = R.drawable.ic_dialog_password_circled
                            )

                        }
                    }

                    val removeCallback = object : RemoveDeviceCallback {
                        // The event is logged whether or not removal succeeded, with the roster's
                        // device count at that moment. On success the back stack pops to
                        // mainFragment and keeps mainFragment itself, because inclusive is false.
                        override fun onResult(success: Boolean) {
                            progressDialog?.dismiss()
                            progressDialog = null
                            AnalyticsEventLogger.getInstance().inbound.logEvent("device_removed", hashMapOf(
                                "devices_count" to pairedDevicesManager.roster.devices.size))
                            if (success) findNavController().popBackStack(R.id.mainFragment, false)
                        }

                        override fun onError(error: RemoveDeviceError) {
                            progressDialog?.dismiss()
                            progressDialog = null
                            // A wrong password gets its own dialog; every other error gets the
                            // generic failure dialog.
                            if (error == RemoveDeviceError.INCORRECT_PASSWORD) {
                                CommonDialog.showFailureDialog(
                                        requireActivity(),
                                        getString(R.string.dialog_incorrect_password_title),
                                        getString(R.string.dialog_incorrect_password_message)
                                )
                            } else {
                                CommonDialog.showFailureDialog(requireActivity())
                            }
                        }
                    }

                    if (device.isMyDevice) {
                        // For the user's own devices, password confirmation is used only when a
                        // logged-in account has an email; otherwise a plain confirmation leads to
                        // removeDevice. Devices that are not the user's own are unpaired instead.
                        if (CloudAccount.getLoggedInAccount()?.hasEmail() == true) {
                            confirm.confirmAuthenticated { password ->
                                pairedDevicesManager.removeDeviceWithPassword(device, removeCallback, password)
                            }
                        } else {
                            confirm.confirm {
                                pairedDevicesManager.removeDevice(device, removeCallback)
                            }
                        }
                    } else {
                        confirm.confirm {
                            pairedDevicesManager.unpairDevice(device, removeCallback)
                        }
                    }
                }
                popUp.apply {
                    // Offsets the popup 16 dp horizontally from the anchor.
                    xOffset = AndroidUtils.dpToPx(16f)
                    yOffset = 0
                }
                // Stored so onStop can dismiss it; opening another popup overwrites the earlier
                // reference.
                popupMenu = popUp.build().apply {
                    setDisplayMode(PSDisplayMode.NORMAL)
                    show()
                }
            }
        })
    }

    /**
     * Groups are emitted in the given order, each as an optional header followed by its devices.
     * For example, groups [myDevices with A, B; others with C] give [family-name header, A, B,
     * other-devices header, C]. When there is no usable family name, the result is [A, B,
     * other-devices header, C].
     */
    fun buildItemList(itemList: List<PairedDevicesGroup>): List<AbstractItem<*>> {
        return ArrayList<AbstractItem<*>>().also { newItems ->
            itemList.forEach {

                val headerTitle =
                        when (it.group) {
                            // Without a logged-in account, or with a missing or blank family name,
                            // this yields null, so the own-devices group gets no header.
                            PairingGroup.myDevices -> CloudAccount.getLoggedInAccount()?.familyName?.takeIf { it.isNotBlank() }
                            PairingGroup.others -> getString(R.string.paired_devices_other_devices)
                            else -> {
                                "Unknown type ${it.group}"
                                // Groups of any other type get no header, but their devices are
                                // still added below.
                                null
                            }
                        }

                if (headerTitle != null) {
                    // Reuses an existing header with the same title, so the diff sees the same
                    // object and does not animate that header again.
                    val header = adapter.adapterItems.firstOrNull { item ->
                        item is DevicesHeaderItem && item.headerTitle == headerTitle
                    } ?: DevicesHeaderItem(headerTitle)

                    newItems.add(header)
                }

                // A device item is reused only when its device equals the current one, so a
                // device whose fields changed gets a new list item.
                it.devices.forEach { device ->
                    val deviceItem = adapter.adapterItems.firstOrNull { item ->
                        (item as? PairedDeviceItem)?.device === device
                    } ?: PairedDeviceItem(device)

                    newItems.add(deviceItem)
                }
            }
        }
    }
}
