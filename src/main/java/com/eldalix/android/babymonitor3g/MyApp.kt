/*
 * Sets up the Android platform implementations for the shared backend when the process starts, and
 * exposes the resulting objects through the companion. onCreate runs in a fixed order. Crash
 * reporting and the database helper factory come first. Next, PlatformClasses is filled and each
 * declared field is checked for null by reflection. Then Singletons, the Parse client, the
 * activity-log upload queues and the auto-pairing broadcaster are set up. The app registers with
 * ProcessLifecycleOwner, so process ON_START and ON_STOP reach LifeTimeActivityTracker, which
 * keeps a static foreground flag.
 */
package com.eldalix.android.babymonitor3g

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Handler
import android.renderscript.RenderScript
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.android.tappytaps.faq.library.main.FaqArticleReader
import com.android.tappytaps.faq.library.main.model.Topic
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.getkeepsafe.relinker.ReLinker
import com.google.common.base.Preconditions
import com.google.firebase.perf.metrics.AddTrace
import com.eldalix.android.babymonitor3g.communication.webrtc.WebRtcConnection
import com.eldalix.android.babymonitor3g.core.AndroidAppFocusImpl
import com.eldalix.android.babymonitor3g.core.AndroidAudioManager
import com.eldalix.android.babymonitor3g.core.AndroidBattery
import com.eldalix.android.babymonitor3g.core.AndroidBuildInformation
import com.eldalix.android.babymonitor3g.core.AndroidDefaultDecoder
import com.eldalix.android.babymonitor3g.core.AndroidDefaultEncoder
import com.eldalix.android.babymonitor3g.core.AndroidDiscoveryManager
import com.eldalix.android.babymonitor3g.core.AndroidHardwareDevice
import com.eldalix.android.babymonitor3g.core.AndroidKeyChain
import com.eldalix.android.babymonitor3g.core.AndroidPairingRequestReceiver
import com.eldalix.android.babymonitor3g.core.AndroidPlatformThreading
import com.eldalix.android.babymonitor3g.core.AndroidSpeexPreprocessor
import com.eldalix.android.babymonitor3g.core.FirebaseAnalyticsLogger
import com.eldalix.android.babymonitor3g.core.backgroundmode.AndroidSystemBackgroundTask
import com.eldalix.android.babymonitor3g.core.files.AndroidFileSystem
import com.eldalix.android.babymonitor3g.core.files.AudioFileNameProvider
import com.eldalix.android.babymonitor3g.core.logging.AndroidLoggingHandler
import com.eldalix.android.babymonitor3g.core.network.AndroidDownloadTask
import com.eldalix.android.babymonitor3g.core.network.AndroidWebSockets
import com.eldalix.android.babymonitor3g.core.network.HttpImplementation
import com.eldalix.android.babymonitor3g.core.network.NetworkStatusMonitor
import com.eldalix.android.babymonitor3g.core.purchases.FireBaseRemoteConfigProvider
import com.eldalix.android.babymonitor3g.core.xmpp.AndroidXmppConnection
import com.eldalix.android.babymonitor3g.helpers.AudioFilesInitRunnable
import com.eldalix.android.babymonitor3g.manager.BSSilentMode
import com.eldalix.android.babymonitor3g.manager.SettingsManager
import com.eldalix.android.babymonitor3g.notification.MyNotificationManager
import com.eldalix.ttm.backend.app.Singletons
import com.eldalix.ttm.backend.app.TTMonitorApp
import com.eldalix.ttm.backend.app.configuration.DogMonitorDockerConfiguration
import com.eldalix.ttm.backend.app.configuration.PlatformClasses
import com.eldalix.ttm.backend.app.dao.RequestDao
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogCloudCode
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogSyncManager
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncManager
import com.eldalix.ttm.backend.app.tasks.pairing.AutoPairingAccountListener
import com.eldalix.ttm.backend.app.tasks.pairing.AutoPairingConnectionListener
import com.eldalix.ttm.backend.app.tasks.pairing.AutoPairingDevicesDiscoverer
import com.eldalix.ttm.backend.app.tasks.pairing.AutoPairingFocusListener
import com.eldalix.ttm.backend.app.tasks.pairing.AutoPairingPresenceListener
import com.eldalix.ttm.backend.app.tasks.pairing.PairingManager
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.BabyStationsDiscoverer
import com.eldalix.ttm.backend.core.db.OpenHelperCreator
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.core.logging.CrashlyticsLoggerOutboundImpl
import com.eldalix.ttm.backend.core.logging.TMLog
import com.eldalix.ttm.backend.core.network.parseapi.ParseConfiguration
import com.eldalix.ttm.backend.core.network.parseapi.ParseCurrentUser
import com.eldalix.ttm.backend.core.network.parseapi.ParseSingleton
import com.eldalix.ttm.backend.core.network.requestProcessor.ParseRequestProcessor
import com.eldalix.ttm.backend.core.system.DefinedThreads
import com.eldalix.ttm.backend.core.system.PlatformThreading
import com.eldalix.ttm.backend.database.model.DbActivityLogSession
import com.yahoo.squidb.android.SQLiteOpenHelperWrapper
import com.yahoo.squidb.data.ISQLiteOpenHelper
import com.yahoo.squidb.data.SquidDatabase
import com.yahoo.squidb.sql.Query
import video.egl.EglBaseProvider
import io.alterac.blurkit.BlurKit
import io.fabric.sdk.android.Fabric
import net.time4j.android.ApplicationStarter
import org.webrtc.EglBase

class MyApp : Application(), LifecycleObserver {

	/**
	 * Holds the handler that was installed before onCreate replaces it, so the replacement can
	 * still pass each crash on to it.
	 */
	lateinit var defaultExceptionHandler: Thread.UncaughtExceptionHandler

	/**
	 * Process-wide references assigned in onCreate; reading a lateinit one before that throws
	 * UninitializedPropertyAccessException.
	 */
	companion object {
		/**
		 * Stays null until near the end of onCreate; onAppForegrounded and onAppBackgrounded
		 * dereference it with !!.
		 */
		@JvmField
		var lifeTimeActivityTracker: LifeTimeActivityTracker? = null
		lateinit var babyStationsDiscoverer: BabyStationsDiscoverer
		lateinit var pairingManager: PairingManager
		lateinit var settingsManager: SettingsManager
		lateinit var autoPairingDevicesDiscoverer: AutoPairingDevicesDiscoverer
		lateinit var notificationManager: MyNotificationManager
		lateinit var battery: AndroidBattery
		lateinit var eglBase: EglBase
		lateinit var crashlyticsHelper: CrashlyticsHelper

		lateinit var xmppConnection: AndroidXmppConnection
		lateinit var faqArticleReader: FaqArticleReader

		lateinit var appContext: Context

		/**
		 * The JvmName gives Java callers an explicit getter name; like the property, it throws if
		 * onCreate has not assigned appContext yet.
		 */
		@JvmName("appContextOrThrow")
		fun getAppContext(): Context = appContext

		@JvmName("faqArticleReaderOrThrow")
		fun getFaqArticleReader(): FaqArticleReader = faqArticleReader

		/**
		 * Subscribes the shared battery object to charge changes and to power connect and
		 * disconnect. Because ACTION_BATTERY_CHANGED is sticky, the receiver also gets the current
		 * state right after registering. It needs both appContext and battery, so it only works
		 * after onCreate.
		 */
		@JvmStatic
		fun registerBatteryReceiver() {
			val listener = IntentFilter()
			listener.addAction(Intent.ACTION_BATTERY_CHANGED)
			listener.addAction(Intent.ACTION_POWER_CONNECTED)
			listener.addAction(Intent.ACTION_POWER_DISCONNECTED)
			appContext.registerReceiver(battery, listener)
		}
	}

	/**
	 * MultiDex.install has to run here, before onCreate, so that classes in secondary dex files
	 * can be loaded during startup.
	 */
	public override fun attachBaseContext(base: Context) {
		super.attachBaseContext(base)
		MultiDex.install(base)
	}

	/**
	 * Process-wide ON_STOP, delivered because onCreate adds this object as an observer of
	 * ProcessLifecycleOwner.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	fun onAppBackgrounded() {
		lifeTimeActivityTracker!!.notifyBackgrounded()
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	fun onAppForegrounded() {
		// Each return to the foreground gives the cloud account a chance to sync, before the
		// tracker flag is set.
		CloudAccountSyncManager.instance.synchronizeWhenNeeded()
		lifeTimeActivityTracker!!.notifyForegrounded()
	}

	@AddTrace(name = "onCreateTrace", enabled = true)
	override fun onCreate() {
		super.onCreate()
		eglBase = EglBaseProvider.get()
		// From here on, process start and stop reach the two annotated methods above.
		ProcessLifecycleOwner.get().lifecycle.addObserver(this)

		if (!BuildConfig.RELEASE) {
			Fabric.with(this, Crashlytics())
		}

		// Assigned early because the silent mode, notifications and the database helper below all
		// read appContext.
		appContext = applicationContext

		BSSilentMode(appContext)

		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
		notificationManager = MyNotificationManager(appContext)

		Fabric.with(this, Crashlytics.Builder().core(CrashlyticsCore.Builder().disabled(false).build()).build())

		// The backend database layer gets its SQLite helpers from this factory, which binds each
		// one to appContext. It is installed before the backend opens any database in this method.
		OpenHelperCreator.setInstance(object : OpenHelperCreator() {
			override fun createOpenHelper(databaseName: String, delegate: SquidDatabase.OpenHelperDelegate, version: Int): ISQLiteOpenHelper =
					SQLiteOpenHelperWrapper(appContext, databaseName, delegate, version)
		})

		xmppConnection = AndroidXmppConnection()

		TMLog.handlerClass = AndroidLoggingHandler::class.java

		// The backend builds platform objects from these class references or uses the instances
		// directly. The reflection loop after this block rejects any field still null.
		val app = TTMonitorApp.getInstance()
		PlatformClasses.getInstance().apply {
			fileSystemClass = AndroidFileSystem::class.java
			hardwareDeviceClass = AndroidHardwareDevice::class.java
			networkStatusMonitor = NetworkStatusMonitor()
			keychainClass = AndroidKeyChain::class.java
			httpClientClass = HttpImplementation::class.java
			discoveryManagerClass = AndroidDiscoveryManager::class.java
			remoteConfigProviderClass = FireBaseRemoteConfigProvider::class.java
			// If instantiation throws, the error is only printed and the field is left as it was.
			try {
				audioManagerPlatformInbound = AndroidAudioManager::class.java.newInstance()
			} catch (e: InstantiationException) {
				e.printStackTrace()
			} catch (e: IllegalAccessException) {
				e.printStackTrace()
			}

			buildInformationClass = AndroidBuildInformation::class.java
			outputDecoderClass = AndroidDefaultDecoder::class.java
			inputEncoderClass = AndroidDefaultEncoder::class.java
			try {
				PlatformThreading.setInstance(AndroidPlatformThreading::class.java.newInstance())
			} catch (e: InstantiationException) {
				e.printStackTrace()
			} catch (e: IllegalAccessException) {
				e.printStackTrace()
			}

			webRtcPlatformClass = WebRtcConnection::class.java
			speexPreprocessorClass = AndroidSpeexPreprocessor::class.java
			pairingRequestListener = AndroidPairingRequestReceiver()
			fileNameProviderClass = AudioFileNameProvider::class.java
			analyticsLoggerPlatformClass = FirebaseAnalyticsLogger::class.java
			// One CrashlyticsHelper serves as the inbound logger and as the companion field; the
			// crash handler flushes that field.
			crashlyticsHelper = CrashlyticsHelper()
			crashlyticsLoggerInbound = crashlyticsHelper
			// CrashlyticsLogger is given the same inbound object and an outbound implementation,
			// and is then turned on.
			CrashlyticsLogger.inbound = PlatformClasses.getInstance().crashlyticsLoggerInbound
			CrashlyticsLogger.inbound.setOutbound(CrashlyticsLoggerOutboundImpl())
			CrashlyticsLogger.enabled = true

			// The companion keeps this same battery instance so that registerBatteryReceiver can
			// register it later.
			battery = AndroidBattery()
			batteryPlatformInbound = battery
			// The single xmppConnection fills the roster, connection and communication plugin
			// roles.
			rosterPlatformInbound = xmppConnection.roster
			xmppConnectionPlatformInbound = xmppConnection
			communicationPluginInbound = xmppConnection
			appFocusPlatformClass = AndroidAppFocusImpl::class.java
			downloadTaskClass = AndroidDownloadTask::class.java
			webSocketsPlatformInboundClass = AndroidWebSockets::class.java
			systemBackgroundTaskRequestPlatformInboundClass = AndroidSystemBackgroundTask::class.java
		}

		// Set before the null check below and before the Parse setup, which reads its id, key and
		// server URL.
		app.monitorConfiguration = DogMonitorDockerConfiguration()
		Preconditions.checkNotNull(app.monitorConfiguration, "App configuration has to be set before start services")
		val platformClasses = PlatformClasses.getInstance()

		// Each declared field of PlatformClasses is read by reflection. A null value throws
		// NullPointerException naming the field, and an access failure is rethrown as
		// RuntimeException, so startup stops on either.
		for (field in PlatformClasses::class.java.declaredFields) {
			try {
				Preconditions.checkNotNull(field.get(platformClasses), "PlatformClasses: $field is not set.")
			} catch (e: IllegalAccessException) {
				throw RuntimeException()
			}

		}

		// Runs only after the platform classes have passed the check.
		Singletons.init()


		// initialize ParseSingleton
		ParseSingleton.getInstance().configuration = ParseConfiguration(
				app.monitorConfiguration.parseApplicationId,
				app.monitorConfiguration.parseClientKey,
				app.monitorConfiguration.parseServerUrl,
				""
		)

		// Parse requests go through RequestDao and the app's database.
		ParseSingleton.getInstance().requestProcessor = ParseRequestProcessor(
				RequestDao(),
				app.database)
		ParseSingleton.getInstance().currentUser = ParseCurrentUser()


		val pairingRequestReceiver = app.pairingRequestReceiver
		// Pairing requests received by the backend are passed on to the
		// AndroidPairingRequestReceiver set in PlatformClasses.
		pairingRequestReceiver.listeners.setListener(PlatformClasses.getInstance().pairingRequestListener)


		val manager = ActivityLogSyncManager.getInstance()
		// Throws IllegalStateException if syncing is already on. The flag is set at 276, once the
		// queues are ready, so this block can run only once.
		Preconditions.checkState(!manager.syncing)
		ActivityLogSyncManager.logger.fine("Cleanup queue")
		val sessionDao = ActivityLogSyncManager.sessionDao
		// Deletes a stored session only when its structure is uploaded and the manager reports it
		// complete.
		for (session in sessionDao.findAllSessions()) {
			if (session.get(DbActivityLogSession.structureUploaded) && manager.isSessionComplete(session)) {
				sessionDao.removeAll(session)
			}
		}
		ActivityLogSyncManager.logger.fine("Prepare upload AL queue")
		// Complete sessions whose structure has not been uploaded are each queued as a save
		// request in cloudCodeQueue.
		ActivityLogSyncManager.sessionDao
				.database
				.queryModels(DbActivityLogSession::class.java,
						Query.select(*DbActivityLogSession.properties).where(DbActivityLogSession.isComplete.isTrue().and(DbActivityLogSession.structureUploaded.isFalse()))
				)
				.forEach { session ->
					manager.cloudCodeQueue.enqueue(ActivityLogCloudCode.createSaveActivityLogItem(session, null))
				}
		ActivityLogSyncManager.logger.fine("Prepare not uploaded queue")
		// Queuing the awake files runs on the IO executor, so it does not hold up onCreate.
		DefinedThreads.getIo().execute({ manager.enqueueAwakeFiles() })

		manager.syncing = true

		val broadcaster = app.autoPairingBroadcaster
		// Same one-time guard as above: enabled is checked and then set right away. The
		// connection-state, presence, focus and account listeners added next each wrap this
		// broadcaster.
		Preconditions.checkState(!broadcaster.enabled, "Cannot initialize 2 times...")
		broadcaster.enabled = true
		broadcaster.appSession = AppSession.getInstance()
		broadcaster.discoveryManager = PlatformClasses.getInstance().createDiscoveryManager()
		broadcaster.appSession.xmppClient.connection.stateListeners.addListener(AutoPairingConnectionListener(broadcaster))
		broadcaster.appSession.xmppClient.presenceListeners.addListener(AutoPairingPresenceListener(broadcaster))
		AppFocus.getInstance().focusListeners.addListener(AutoPairingFocusListener(broadcaster))
		CloudAccount.listeners.addListener(AutoPairingAccountListener(broadcaster))


		autoPairingDevicesDiscoverer = AutoPairingDevicesDiscoverer()
		pairingManager = PairingManager()
		babyStationsDiscoverer = BabyStationsDiscoverer()

		// BlurKit.a and BlurKit.b are assigned only when BlurKit.a is null, so a second pass
		// leaves both unchanged.
		if (BlurKit.a == null) {
			BlurKit.a = BlurKit()
			BlurKit.b = RenderScript.create(applicationContext)
		}

		// Runs on its own thread, in parallel with the rest of startup.
		Thread(AudioFilesInitRunnable(appContext)).start()
		settingsManager = SettingsManager()

		// Builds four FAQ topics, each with a single keyword equal to its name. The reader also
		// gets the version range and support URL from the monitor configuration.
		val faqTopics = ArrayList<Topic>()

		val pairingKeywords = ArrayList<String>()
		pairingKeywords.add("pairing")
		faqTopics.add(Topic("pairing", pairingKeywords))

		val accountKeywords = ArrayList<String>()
		accountKeywords.add("account")
		faqTopics.add(Topic("account", accountKeywords))

		val troubleshootingKeywords = ArrayList<String>()
		troubleshootingKeywords.add("troubleshooting")
		faqTopics.add(Topic("troubleshooting", troubleshootingKeywords))

		val otherKeywords = ArrayList<String>()
		otherKeywords.add("other")
		faqTopics.add(Topic("other", otherKeywords))

		faqArticleReader = FaqArticleReader(
				appContext,
				faqTopics,
				TTMonitorApp.getInstance().monitorConfiguration.versionRange,
				TTMonitorApp.getInstance().monitorConfiguration.supportUrl)


		// The finally block flushes pending Crashlytics output and then passes the crash to the
		// previous handler. The previous handler is called even if printing the stack trace
		// throws.
		Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
			try {
				thread.name
				exception.printStackTrace()
			} catch (e: Exception) {

			} finally {
				crashlyticsHelper.flushOutbound()
				defaultExceptionHandler.uncaughtException(thread, exception)
			}
		}

		ApplicationStarter.initialize(this, true)

		// A Handler built with no arguments binds to the current thread's looper; onCreate runs on
		// the main thread.
		val mainLooper = Handler()
		lifeTimeActivityTracker = LifeTimeActivityTracker(mainLooper)

		try {
			val info = packageManager.getPackageInfo(
					appContext.packageName,
					PackageManager.GET_SIGNATURES)
			info.signatures[0].toCharsString()
		} catch (e: PackageManager.NameNotFoundException) {
		}

		// The native libraries are loaded through ReLinker on a background thread, in this order.
		Thread(Runnable {
			ReLinker.loadLibrary(appContext, "speex")
			ReLinker.loadLibrary(appContext, "jingle_peerconnection_so")
			ReLinker.loadLibrary(appContext, "senz")
		})
				.start()
	}


	override fun onLowMemory() {
		super.onLowMemory()
	}

	override fun onTerminate() {
		super.onTerminate()
		// Uses a safe call because the tracker is assigned only late in onCreate.
		lifeTimeActivityTracker?.notifyTerminating()
	}

	/**
	 * inForeground is a static JvmField in the companion, so every tracker and any Java caller
	 * share one flag. Each new tracker resets it to false.
	 */
	class LifeTimeActivityTracker(var mHandler: Handler) {
		var pendingRunnable: Runnable = object : Runnable {
			override fun run() {
			}
		}

		init {
			inForeground = false
		}

		fun notifyForegrounded() {
			inForeground = true
			// Removes any pending callback posted on mHandler, so nothing queued while in the
			// background runs after the return.
			mHandler.removeCallbacks(pendingRunnable)
		}

		/**
		 * Treats an activity resume the same as a process ON_START.
		 */
		fun onActivityResumed(activityName: String) {
			notifyForegrounded()
		}

		/** The process lifecycle (ON_STOP) reports going to the background, not a single activity's pause. */
		fun onActivityPaused(activityName: String) {
		}

		fun notifyBackgrounded() {
			inForeground = false
		}

		fun notifyTerminating() {
			// Removes pending callbacks before clearing the flag, so nothing posted runs after
			// termination.
			mHandler.removeCallbacks(pendingRunnable)
			inForeground = false
		}

		interface BackgroundListener

		companion object {
			@JvmField
			var inForeground: Boolean = false
		}
	}
}
