/*
 * Holds the process-wide application object that carries the database, the user defaults and
 * platform helpers. getInstance builds it lazily and only once, under double-checked locking on
 * the volatile field: it creates a TTMDatabase and wraps that same database in UserDefaults. Most
 * fields are public and are filled in from outside, as Singletons.init does with the pairing
 * request receiver.
 */
package com.eldalix.ttm.backend.app;

import com.eldalix.ttm.backend.app.configuration.MonitorConfiguration;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.helpers.RemoteConfig;
import com.eldalix.ttm.backend.app.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.app.tasks.pairing.AutoPairingBroadcaster;
import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiver;
import com.eldalix.ttm.backend.core.UserDefaults;
import com.eldalix.ttm.backend.core.db.AppDatabase;
import com.eldalix.ttm.backend.core.db.TTMDatabase;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;

import javax.annotation.Nonnull;

public class TTMonitorApp {
    public static volatile TTMonitorApp instance;

    public PairingRequestReceiver pairingRequestReceiver;
    public MonitorConfiguration monitorConfiguration;
    public AutoPairingBroadcaster autoPairingBroadcaster = new AutoPairingBroadcaster();
    public AbstractHardwareDevice hardwareDevice;
    public AppDatabase database;
    public UserDefaults userDefaults;
    public RemoteConfig remoteConfig;

    static {
        // Calls getLogger once when the class loads; the returned logger is not stored.
        TMLog.getLogger(TTMonitorApp.class, Level.INFO);
    }


    /**
     * Code such as PersistentAppState reads userDefaults from this object, so the first call here
     * also creates the database.
     */
    @Nonnull
    public static TTMonitorApp getInstance() {
        if (instance == null) {
            synchronized (TTMonitorApp.class) {
                if (instance == null) {

                    TTMDatabase appDatabase = new TTMDatabase();
                    instance = new TTMonitorApp(
                            appDatabase,
                            new UserDefaults(appDatabase)
                    );
                }
            }
        }

        return instance;
    }

    /**
     * Synchronized, so concurrent first calls create only one hardware device.
     */
    @Nonnull
    public synchronized AbstractHardwareDevice getHardwareDevice() {
        if (hardwareDevice == null) {
            PlatformClasses platformClasses = PlatformClasses.getInstance();
            AbstractHardwareDevice real;
            try {
                // Instantiates whatever hardware class PlatformClasses names, through its
                // no-argument constructor.
                real = platformClasses.hardwareDeviceClass.newInstance();
            } catch (Exception e) {
                // Any instantiation failure surfaces as a RuntimeException with no message or
                // cause attached.
                throw new RuntimeException();
            }
            hardwareDevice = real;
        }
        return hardwareDevice;
    }

    @Nonnull
    public TTMonitorApp(AppDatabase database, UserDefaults defaults) {
        this.userDefaults = defaults;
        this.database = database;
    }
}
