/*
 * Sends a start-monitoring RPC from the parent station to one chosen baby station and reports the
 * outcome through a caller-supplied callback. The request carries the app's build information, the
 * supported feature list and, when present, the avatar, and it is addressed to the device's jid. A
 * wrapping callback passes failures through unchanged. On success it first rewires listeners on
 * the parent station's first session and only then forwards. Only one session may exist at a time,
 * so calling this while a session is active throws.
 */
package com.eldalix.android.babymonitor3g.ui.select_device

import android.content.pm.PackageManager
import androidx.annotation.LayoutRes
import com.google.common.base.Preconditions
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.core.AndroidBuildInformation
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.service.MonitorServiceParentStationListener
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.AbstractDialogFragment
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.ttm.backend.app.configuration.PlatformClasses
import com.eldalix.ttm.backend.app.helpers.ProtobufHelper
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.BabyStationToConnect
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationCallback
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.StartMonitoringCallback
import com.eldalix.ttm.backend.comm.MonitorComm
import com.eldalix.ttm.backend.comm.messages.RpcRequests
import pb.PbComm

open class BaseConnectionToBabyStationFragment : BaseFragment, AbstractDialogFragment.FinishDialogListener {

    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    fun connectToBabyStation(connect: BabyStationToConnect, callback: StartMonitoringCallback) {
        // chci zde registrovat callback, který je volaný po skončení pokusu

        var parentStation = MonitorService.parentStation
        // failures are forwarded as they are; success is intercepted so the service listeners are
        // attached before the caller sees the session.
        var wrappedCallback = object : StartMonitoringCallback {

            override fun onMonitoringStartFailed(station: BabyStationToConnect, error: StartMonitoringCallback.StartMonitoringError, remoteErrorData: PbComm.RemoteError?) {
                callback.onMonitoringStartFailed(station, error, remoteErrorData)
            }

            override fun onMonitoringStarted(session: ParentToBabySession) {
                // reads the service's parent station afresh when the callback runs, not the copy
                // taken when the request was built.
                if (MonitorService.parentStation.firstSession != null) {
                    val sessionListener = MonitorService.parentStation.firstSession!!.listeners
                    val stopListener = MonitorServiceParentStationListener()
                    // while the listener is notifying, the new one is only queued
                    if (sessionListener.notifying) {
                        sessionListener.pendingListener = stopListener
                    } else {
                        sessionListener.listener = stopListener
                    }
                    // the service's station listener is added as an update listener alongside the
                    // replaced session listener.
                    MonitorService.parentStation.firstSession!!
                        .addUpdateListener(MonitorService.parentStationListener)
                }

                callback.onMonitoringStarted(session)
            }
        }

        // throws IllegalStateException when a first session already exists, before any request is
        // built or sent.
        val firstSession = parentStation.firstSession
        Preconditions.checkState(
            firstSession == null,
            "Another BS already isOnline, not support multibaby (yet)"
        )

        // the build information class is created by reflection; any exception from that is
        // rethrown as a RuntimeException.
        val factory = try {
            PlatformClasses.getInstance().buildInformationClass.newInstance()
        } catch (e: Exception) {
            throw RuntimeException()
        }
        // only the Android build information is expected here
        factory as AndroidBuildInformation

        val buildInformationBuilder = PbComm.DataBuildInformation.newBuilder()
        val shortVersion = AndroidUtils.getAppVersionName(MyApp.getAppContext())
        buildInformationBuilder.setVersion(shortVersion)

        val context = MyApp.getAppContext()
        // falls back to 0 when the package manager cannot find this app's own package, so the
        // build field becomes "0".
        val versionCode = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
        // plain number
        buildInformationBuilder.setBuild(versionCode.toString())

        buildInformationBuilder.setPlatform("android")

        val buildInformation = buildInformationBuilder.build()

        val startMonitoringRPCRequestBuilder = PbComm.StartMonitoringRPCRequest.newBuilder()

        val supportedFeatures = ProtobufHelper.getSupportedFeatures()
        startMonitoringRPCRequestBuilder.addAllSupportedFeatures(supportedFeatures)

        startMonitoringRPCRequestBuilder.setBuildInformation(buildInformation)

        // the avatar is sent only when set, and it is identified by its server id.
        if (connect.avatar != null) {
            val avatar = PbComm.Avatar.newBuilder()
                .setObjectId(connect.avatar.serverId)
                .build()
            startMonitoringRPCRequestBuilder.setAvatar(avatar)
        }

        val rpcRequest = RpcRequests.StartMonitoringRpcRequest(startMonitoringRPCRequestBuilder)
        // the start time is taken just before sending and handed to ParentStationCallback together
        // with the station, the wrapped callback and the target.
        val sessionStartTime = System.currentTimeMillis()

        val rpcCallback = ParentStationCallback(
            parentStation,
            sessionStartTime,
            wrappedCallback,
            connect
        )
        // the callback is stored on the request, and the same object is passed to the processor
        // again through getCallback().
        rpcRequest.callback = rpcCallback

        MonitorComm.getRpcProcessor().call(
            connect.device.jid,
            rpcRequest,
            0.0,
            rpcRequest.getCallback()
        )
    }

    companion object
}
