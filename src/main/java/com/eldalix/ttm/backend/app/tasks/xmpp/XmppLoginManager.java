package com.eldalix.ttm.backend.app.tasks.xmpp;

import app.parseapi.callbacks.ParseFunctionErrorCallback;
import app.util.Utilities;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.eldalix.android.babymonitor3g.utils.AndroidUtils;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.MonitorConfiguration;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.keychain.IKeychain;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Keeps this device's XMPP credentials in the keychain under XMPPLoginUsername and
 * XMPPLoginPassword, and registers a new account on the server when none is stored.
 */
public class XmppLoginManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile XmppLoginManager instance;

    public static final Logger                  logger = TMLog.getLogger(XmppLoginManager.class, Level.INFO);

    public interface XmppLoginInformationCallback {
        /**
         * This callback can be called even if hasCredentials() is false (it will create new account)
         */
        void onLoggedIn(@Nonnull String host, int port, @Nonnull XmppAccount account);

        /**
         * Called when an error occurred.
         */
        void onError(ParseException parseException);
    }

    public IKeychain                  keychain;

    /**
     * config is initialized at its declaration, before this body runs. If the keychain cannot be
     * instantiated, construction fails with RuntimeException.
     */
    public XmppLoginManager() {
        PlatformClasses classes = PlatformClasses.getInstance();
        try {
            keychain = classes.keychainClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException();
        }

        app = TTMonitorApp.getInstance();
    }

    public static XmppLoginManager getInstance() {
        if(instance == null) {
            synchronized (XmppLoginManager.class) {
                if(instance == null) {
                    instance = new XmppLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gets the XMPP account of this device, creating one if needed, and passes it to the callback.
     *
     * @param asyncListener This callback is called whether error occured or login
     *                      is complete.
     * @param host - XMPP host, replaced by the configured domain when the developer menu is enabled
     * @param port - XMPP port
     */
    public void login(final XmppLoginInformationCallback asyncListener, String host, int port) {
        MonitorConfiguration config = this.config;
        // Only the host is overridden in this case; the port is kept.
        if (config.developerMenuEnabled) {
            host = config.xmppDomain;
        }

        if (hasCredentials()) {
            logger.fine("XMPP login: " + getUsername());
        } else {
            logger.fine("No valid XMPP accont found...");
        }

        // checks whether we dont have some old account
        if(CloudAccount.getLoggedInAccount() == null && hasCredentials()) {
            logger.info("Account in keychain (" + getFullJid().username + "), but no Parse " +
                    "account - can cleanup safely.");
            Jid jid = getFullJid();
            Preconditions.checkState(hasCredentials(), "Cannot get password when XMPP account is not created / valid");
            String password = keychain.getString("XMPPLoginPassword");

            // Logs the same line whatever the error value is.
            ErrorCallback back = (ErrorCallback) error -> {
                logger.info("Old xmpp account cleared.");
            };

            ParseCloud.callFunction("unregisterXmppDevice",
                    ImmutableMap.of("username", jid.username, "password", password),
                    new ParseFunctionErrorCallback(back));

            keychain.deleteKey("XMPPLoginUsername");
            keychain.deleteKey("XMPPLoginPassword");
        }

        // if NOT Has credentials in keychain
        //      start the sequence for getting credentials
        if (!hasCredentials()) {

            // Copies are needed because host is reassigned above, and a lambda may only capture
            // effectively final values.
            final String finalHost = host;
            final int finalPort = port;

            // A null error means the credentials are now stored, so onLoggedIn reads them back
            // through getAccount.
            ErrorCallback cb = (error) -> {
                if (error != null) {
                    // This cast holds because only createUserCallback calls cb, and it passes
                    // either null or a ParseException.
                    asyncListener.onError((ParseException) error);
                } else {
                    asyncListener.onLoggedIn(finalHost, finalPort, getAccount());
                }
            };

            // Sends code 6 on tablets and 5 otherwise.
            DeviceType type = AndroidUtils.isTablet() ? DeviceType.androidTablet : DeviceType.android;
            String deviceName = app.getHardwareDevice().getDeviceId();

            // Create callback with some anonymous class implementation
            OriginalMonitorApi.CreateUserCallback createUserCallback = new OriginalMonitorApi.CreateUserCallback() {
                /**
                 * From callback - if user created successfuly and not nil
                 * @param jabberUsername jabber username if success
                 * @param password password if success
                 * @param name device name returned by the server
                 */
                @Override
                public void onUserCreated(String jabberUsername, String password, String name) {
                    // Stored before cb runs, because cb reads them back through getAccount.
                    keychain.setKey("XMPPLoginUsername", jabberUsername);
                    keychain.setKey("XMPPLoginPassword", password);

                    // The name from the server is saved as deviceName only when it differs from
                    // the hardware device id.
                    if (!app.getHardwareDevice().getDeviceId().equals(name)) {
                        keychain.setKey("deviceName", name);
                    }

                    cb.onError(null);
                }

                /**
                 * From callback - if error occured
                 * @param err error itself
                 */
                @Override
                public void onError(ParseException err) {
                    cb.onError(err);
                }
            };

            HashMap<String, Object> map = new HashMap<>();
            map.put("deviceType", type.value);
            map.put("deviceName", deviceName);
            map.put("model", "");
            // The reply is parsed by handleCreateUserResult. Failures reach asyncListener.onError
            // through createUserCallback.
            ParseCloud.callFunction("registerXmppDevice",
                    map,
                    (result, exception) -> OriginalMonitorApi.handleCreateUserResult(createUserCallback, result, exception));
        } else {
            // Stored credentials are reused without contacting the server.
            asyncListener.onLoggedIn(host, port, getAccount());
        }
    }

    /**
     * Obtaining user name from keychain
     * Can throw exception
     *
     * @return user name of the prepared account
     */
    @Nonnull
    public String getUsername() {
        // Throws IllegalStateException when either keychain entry is missing.
        Preconditions.checkState(hasCredentials(), "Cannot get Username when XMPP account is not created / valid");
        return keychain.getString("XMPPLoginUsername");
    }

    public TTMonitorApp       app;

    public final MonitorConfiguration config = TTMonitorApp.getInstance().monitorConfiguration;


    public class XmppAccount {
        public Jid jid;
        public String password;
        public XmppAccount(Jid jid, String password) {
            this.jid = jid;
            this.password = password;
        }
    }

    /**
     * Throws IllegalStateException from getFullJid when no credentials are stored.
     */
    public final XmppAccount getAccount() {
        Jid jid = getFullJid();

        Preconditions.checkState(hasCredentials(), "Cannot get password when XMPP account is not created / valid");
        String password = keychain.getString("XMPPLoginPassword");

        return new XmppAccount(jid, password);
    }

    /**
     * If gets the username and password in hasCredentials, returns true.
     *
     * @return if user data is valid or not
     */
    public boolean hasCredentials() {
        // Both keys must be present. Either key alone counts as having no credentials.
        return keychain.getString("XMPPLoginUsername") != null && keychain.getString("XMPPLoginPassword") != null;
    }

    @Nonnull
    public Jid getFullJid() {
        // The resource is the configured urlScheme and the domain is the configured xmppHost, not
        // the host passed to login.
        Preconditions.checkState(hasCredentials(), "Cannot get FullJID when XMPP account is not created / valid");
        // Resource part of the full JID
        String our_resource = app.monitorConfiguration.urlScheme;

        String domain;

        Preconditions.checkState(hasCredentials(), "Cannot get JID when XMPP account is not created / valid");

        domain = app.monitorConfiguration.xmppHost;

        // For example, username "u1", xmppHost "host" and urlScheme "res" give "u1@host/res".
        Jid jid = Jid.fromString(Utilities.threeTexts(getUsername(), "@", domain) + "/" + our_resource);
        // Throws NullPointerException if the string cannot be parsed into a JID.
        Preconditions.checkNotNull(jid, "Cannot get JID from login info");
        return jid;
    }


}
