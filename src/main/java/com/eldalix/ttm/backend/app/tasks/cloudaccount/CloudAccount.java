/*
 * Manages the signed-in cloud account. It reads login state, free time, family name and
 * subscription expiry from the current user and the local subscription table. It also drives
 * sign-up, email and one-time-code login, password reset and sign-out through cloud functions. The
 * sign-up, login, one-time-code and sign-out paths all go through handleLoginResponse. That method
 * maps failures to CloudAccountLogInError values and otherwise hands the session token to
 * completeLogin, which logs out the current user, may wipe local tables, fetches the user by token
 * and may run a full device sync. Changes reach the static listeners through notifyChanged and,
 * when requested, go to other devices as a CLOUD_ACCOUNT sync message.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.Singletons;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.dao.GenericDao;
import com.eldalix.ttm.backend.app.dao.UserSubscriptionDao;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.network.http.HttpClient;
import com.eldalix.ttm.backend.core.network.parseapi.ParseApiRequest;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.ParseExceptionCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseObject;
import com.eldalix.ttm.backend.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.core.network.parseapi.ParseUser;
import com.eldalix.ttm.backend.core.utils.MapCompat;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.database.model.DbAvatar;
import com.eldalix.ttm.backend.database.model.DbCommand;
import com.eldalix.ttm.backend.database.model.DbRequest;
import com.eldalix.ttm.backend.database.model.DbTestTable;
import com.eldalix.ttm.backend.database.model.DbUserDefaults;
import com.eldalix.ttm.backend.database.model.DbUserSubscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import pb.PbComm;

public class CloudAccount implements ManualRelease {



    /**
     * Shared account object handed out by getLoggedInAccount; it is built when the class loads, so
     * its constructor registers it on the event bus at that point.
     */
    public final static CloudAccount instance = new CloudAccount();

    /**
     * Static, so every registered listener hears every change no matter which instance or static
     * method triggered it; notifyChanged iterates it.
     */
    public static MulticastListener<CloudAccountListener> listeners = new MulticastListener<>();
    /**
     * Source of the stored subscription row that isSubscriptionActive compares against the clock.
     */
    public final UserSubscriptionDao userSubscriptionDao = new UserSubscriptionDao();

    public EventBus eventBus = MonitorComm.getInstance().eventBus;

    public CloudAccount() {

        // Registration lets the Guava bus deliver CloudAccountSynchronizedNotification and
        // DeviceUnpairedMessage posts to the annotated handlers of this object.
        eventBus.register(this);
    }


    @Nullable
    public static CloudAccount getLoggedInAccount() {
        ParseCurrentUser currentUser = ParseCurrentUser.getCurrentUser();

        // Login is decided solely by whether the user-default entry named currentUser holds a
        // string value; the session token is not consulted here.
        String currentUsername = (String) currentUser.userDefaults.getOrCreate("currentUser").get(DbUserDefaults.stringValue);
        boolean isLoggedIn = currentUsername != null;
        if (isLoggedIn) {
            return instance;
        } else {
            return null;
        }
    }

    public static boolean hasActiveAccess(){
        CloudAccount account = getLoggedInAccount();
        if (account == null){
            return false;
        }

        // A logged-in account has access with an unexpired subscription or a positive free-time
        // balance; e.g. no subscription and freeTime 0 gives false, while freeTime 30 gives true.
        return isSubscribed() || (account.getFreeTime() > 0);
    }

    /**
     * Null-safe wrapper: false when nobody is logged in, otherwise the expiry check of
     * isSubscriptionActive on the shared instance.
     */
    public static boolean isSubscribed(){
        CloudAccount account = getLoggedInAccount();

        if (account != null){
            return account.isSubscriptionActive();
        }
        return false;
    }

    @Nullable
    public String getFamilyName() {
        // Cast to String, so the stored familyName entry must be a string or null.
        return (String) ParseCurrentUser.getCurrentUser().data.get("familyName");
    }

    public long getFreeTime(){
        // The value goes through its string form so an Integer or a Long stored under freeTime
        // both parse; a missing key yields 0.
        Object object = MapCompat.getOrDefault(ParseCurrentUser.getCurrentUser().data, "freeTime", 0);
        return Long.parseLong(object.toString());
    }

    /**
     * Refreshes local listeners only (false), so handling a sync result does not itself send a new
     * CLOUD_ACCOUNT sync message to devices.
     */
    @Subscribe
    public void cloudAccountUpdateRequest(CloudAccountSynchronizedNotification notification) {
        notifyChanged(false);
    }

    /**
     * logInWithEmail uses this to decide whether a full sync broadcast follows a successful login.
     */
    public boolean hasEmail() {
        return (String) ParseCurrentUser.getCurrentUser().data.get("email") != null;
    }

    public String getUsername() {
        // The current user's object id serves as the username here, not the email.
        ParseCurrentUser currentUser = ParseCurrentUser.getCurrentUser();
        return currentUser.getObjectId();
    }


    /**
     * Active only when a current subscription row exists and its expirationDate, in epoch
     * milliseconds, is later than now; a missing row or a missing date counts as inactive.
     */
    public boolean isSubscriptionActive() {
        Long expDate = null;
        DbUserSubscription userSubscription = userSubscriptionDao.findCurrent();
        if (userSubscription != null) {
            expDate = userSubscription.get(DbUserSubscription.expirationDate);
        }
        return expDate != null && expDate > System.currentTimeMillis();
    }


    /**
     * A device-unpaired message posted on the bus signs the account out with no completion
     * callback.
     */
    @Subscribe
    public void handleDeviceUnpairedMessage(Messages.DeviceUnpairedMessage message){
        CloudAccount.signOut(null);
    }



    /**
     * Free-time completion: a non-null value replaces freeTime on the current user and notifies
     * local listeners only; a null value leaves it unchanged. e is not inspected, and completion
     * runs in both cases.
     */
    public static void onFreeTimeUpdated(SimpleCallback completion, Long value, Exception e) {
        if (value != null) {
            ParseCurrentUser.getCurrentUser().put("freeTime", value);
            notifyChanged(false);
        }
        completion.onDone();
    }

    /**
     * Same as onFreeTimeUpdated, except that storing a value also sends a CLOUD_ACCOUNT sync
     * message to devices.
     */
    public static void onFreeTimeUpdatedAndSync(SimpleCallback completion, Long value, Exception e) {
        if (value != null) {
            ParseCurrentUser.getCurrentUser().put("freeTime", value);
            notifyChanged(true);
        }
        completion.onDone();
    }

    /**
     * Notifies listeners and devices only when the save succeeded, then passes the exception (null
     * on success) to the optional completion.
     */
    public static void onSaveCompleted(ErrorCallback completion, ParseObject parseObject, ParseException e) {
        if (e == null) {
            notifyChanged(true);
        }

        if (completion != null) {
            completion.onError(e);
        }
    }

    /**
     * The name is set on the cached user before the save; listeners hear of it only after the save
     * succeeds.
     */
    public static void setFamilyName(@Nonnull String familyName, @Nullable ErrorCallback completion) {
        ParseCurrentUser.getCurrentUser().put("familyName", familyName);
        ParseCurrentUser.getCurrentUser().save((parseObject, e) -> onSaveCompleted(completion, parseObject, e));
    }

    /**
     * Saves the family name and an optional email. On success it notifies devices and logs
     * family_created, recording whether an email was supplied. completion receives the save
     * exception, null on success.
     */
    @ObjectiveCName("createFamilyWithName:email:callback:")
    public void createFamily(@Nonnull String familyName, @Nullable String email, @Nonnull ErrorCallback completion) {
        ParseCurrentUser.getCurrentUser().put("familyName", familyName);
        if (email != null) {
            // Lower-casing with Locale.ROOT keeps the result independent of the device language,
            // matching the username handling in logInWithEmail.
            ParseCurrentUser.getCurrentUser().put("optionalEmail", email.toLowerCase(Locale.ROOT));
        }
        ParseCurrentUser.getCurrentUser().save((parseObject, e) -> {
            if (e == null) {
                notifyChanged(true);
                HashMap<String, Object> analyticsParams = new HashMap<>();
                analyticsParams.put("optional_email_fulfilled", email != null);
                AnalyticsEventLogger.getInstance().inbound.logEvent("family_created", analyticsParams);
            }
            completion.onError(e);
        });
    }

    public static void handleSignUpResponse(CloudAccountLogInCallback completion, JSONObject response, ParseException exception) {
        // Sign-up passes false for both clearLocalData and syncAfterLogin, so local tables survive
        // and completion runs right after the user fetch.
        handleLoginResponse(response, exception, false, false, error -> {

            // When exception is set, handleLoginResponse calls this lambda at once. The lambda
            // ignores the error it is given and classifies the raw code itself: 202 or 203 become
            // emailAlreadyExists, anything else becomes logInFailed.
            if (exception != null) {
                if (exception.code == 202 || exception.code == 203) {
                    completion.onCompleted(CloudAccountLogInError.emailAlreadyExists);
                } else {
                    completion.onCompleted(CloudAccountLogInError.logInFailed);
                }
                return;
            }
            if (error == null) {
                // Only a successful sign-up tells other devices the account changed and logs a
                // login event with method create_family_account.
                Singletons.cloudAccountSyncManager.sendSyncMessage(CloudAccountSyncItem.CLOUD_ACCOUNT);

                // analytics
                HashMap<String, Object> analyticsParams = new HashMap<>();
                analyticsParams.put("method", "create_family_account");
                AnalyticsEventLogger.getInstance().inbound.logEvent("login", analyticsParams);
            }
            completion.onCompleted(error);
        }, null);
    }


    @ObjectiveCName("logInWithEmail:password:callback:")
    public static void logInWithEmail(String email, String password, CloudAccountLogInCallback completion) {
        String xmppLogin = XmppLoginManager.getInstance().getUsername();


        CloudAccount account = CloudAccount.getLoggedInAccount();

        // Captured before login replaces the user: an account already logged in but without an
        // email sets this to true, which triggers a full sync broadcast after success. With nobody
        // logged in it is false.
        boolean shouldMergeData = account != null ? !account.hasEmail() : false;


        HashMap<String, Object> params = new HashMap<>();
        params.put("xmppLogin", xmppLogin);

        // Lower-cased with Locale.ROOT, so differently cased input for the same address yields the
        // same username.
        params.put("username", email.toLowerCase(Locale.ROOT));
        params.put("password", password);

        ParseCloud.callFunction("logIn", params, (response, exception) -> {
            // Both flags are true, so local tables are wiped and every sync item is synchronized
            // before completion runs.
            handleLoginResponse(response, exception, true, true, error -> {
                if (error == null) {

                    if (shouldMergeData) {
                        // merge
                        CloudAccountSyncManager syncManager = Singletons.cloudAccountSyncManager;
                        // The broadcast carries the ALL item and goes to every device in the sync
                        // manager's roster.
                        Messages.CloudAccountSyncMessage message = new Messages.CloudAccountSyncMessage(PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.ALL);
                        syncManager.roster.broadcastMessage(message);
                    }
                    // analytics
                    HashMap<String, Object> analyticsParams = new HashMap<>();
                    analyticsParams.put("method", "login");
                    AnalyticsEventLogger.getInstance().inbound.logEvent("login", analyticsParams);
                }
                completion.onCompleted(error);
            }, null);
        });
    }

    /**
     * Logs in with an authId and otp pair as produced by generateOtp, wiping local data and
     * running a full sync. messageSendCallback fires after the user fetch and before the sync
     * starts. Errors reach completion as a plain Exception whose message is the enum constant's
     * name.
     */
    public static void logInWithOtp(String authId, String otp, ErrorCallback completion, @Nullable SimpleCallback messageSendCallback) {
        String xmppLogin = XmppLoginManager.getInstance().getUsername();

        HashMap<String, Object> params = new HashMap<>();
        params.put("xmppLogin", xmppLogin);
        params.put("authId", authId);
        params.put("otp", otp);

        ParseCloud.callFunction("logInWithOtp", params, (response, exception) -> {
            handleLoginResponse(response, exception, true, true, error -> {
                if(error != null){
                    completion.onError(new Exception(error.toString()));
                } else {
                    completion.onError(null);
                }
                }, messageSendCallback);
        });
    }

    public static void handleOtpResponse(ErrorCallback completion, JSONObject response, ParseException exception) {
        // Local data is cleared, but syncAfterLogin is false, so completion fires as soon as the
        // new user is fetched.
        handleLoginResponse(response, exception, true, false, error -> {
            if (error != null) {
                completion.onError(new Exception(error.toString()));
            } else {
                completion.onError(null);
            }
        }, null);
    }




    /**
     * Posts the lower-cased email to /requestPasswordReset and maps the outcome: codes 101 and 205
     * become emailNotFound, any other failure becomes failed, and success reports null. completion
     * is optional and checked before each call.
     */
    @ObjectiveCName("resetPasswordWithEmail:callback:")
    public static void resetPassword(@Nonnull String inputEmail, @Nullable CloudAccountResetPasswordCallback completion) {
        String email = inputEmail.toLowerCase(Locale.ROOT);

        ParseExceptionCallback apiCompletion = (e -> {
            if (e != null) {
                if (e.code == 101 || e.code == 205) {
                    if (completion != null) {
                        completion.onCompleted(CloudAccountResetPasswordError.emailNotFound);
                    }
                } else {
                    if (completion != null) {
                        completion.onCompleted(CloudAccountResetPasswordError.failed);
                    }
                }
                return;
            }

            if (completion != null) {
                completion.onCompleted(null);
            }
        });

        HttpClient httpClient = HttpClient.getInstance();
        ParseApiRequest parseApiRequest = new ParseApiRequest("/requestPasswordReset", "POST");
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parseApiRequest.body = json;
        // The raw HTTP response goes to ParseUser.handleUserResponse together with apiCompletion,
        // which receives the resulting exception or null.
        httpClient.requestAsync(parseApiRequest.getRequest(), response -> ParseUser.handleUserResponse(apiCompletion, response));


    }

    /**
     * Calls the signOut cloud function with the XMPP login, then runs handleLoginResponse with
     * clearLocalData true and no sync. The optional completion gets null or an Exception named
     * after the error, and a logout event is logged either way.
     */
    @ObjectiveCName("signOutWithCallback:")
    public static void signOut(@Nullable ErrorCallback completion) {
        String xmppLogin = XmppLoginManager.getInstance().getUsername();

        HashMap<String, Object> params = new HashMap<>();
        params.put("xmppLogin", xmppLogin);

        ParseCloud.callFunction("signOut", params, (response, exception) -> {
            handleLoginResponse(response, exception, true, false, error -> {
                if (completion != null) {
                    Exception e = null;
                    if (error != null) {
                        e = new Exception(error.toString());
                    }
                    completion.onError(e);
                }

                // analytics
                AnalyticsEventLogger.getInstance().inbound.logEvent("logout", null);
            }, null);
        });
    }


    /**
     * The response's result object must hold authId and otp as strings; otherwise the
     * JSONException is delivered through onError, as is any call exception.
     */
    public static void generateOtp(@Nonnull OtpLoginDataCallback callback) {
        ParseCloud.callFunction("generateOtp", null, (response, exception) -> {
            if (exception != null) {
                callback.onError(exception);
            } else {
                try {
                    JSONObject result = response.getJSONObject("result");

                    callback.onOtpGenerated(result.getString("authId"), result.getString("otp"));

                } catch (JSONException e) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * On an exception, code 101 gives invalidEmailOrPassword and any other code gives logInFailed.
     * Otherwise the sessionToken is passed to completeLogin. A missing result object gives
     * logInFailed, while a missing sessionToken becomes an empty string through optString and is
     * still passed on.
     */
    public static void handleLoginResponse(JSONObject response, ParseException exception, boolean clearLocalData, boolean syncAfterLogin, CloudAccountLogInCallback callback, @Nullable SimpleCallback messageSendCallback) {

        CloudAccountLogInError error = CloudAccountLogInError.logInFailed;

        if (exception != null) {
            if (exception.code == 101) {
                callback.onCompleted(CloudAccountLogInError.invalidEmailOrPassword);
            } else {
                callback.onCompleted(error);
            }
            return;
        }


        try {
            JSONObject result = response.getJSONObject("result");

            String sessionToken = result.optString("sessionToken");

            completeLogin(sessionToken, clearLocalData, syncAfterLogin, callback, messageSendCallback);

        } catch (JSONException e) {
            callback.onCompleted(error);
        }
    }

    /**
     * Order matters: the current user is logged out first, then tables are cleared, then the new
     * session is fetched, so the wipe happens between the two users.
     */
    public static void completeLogin(String sessionToken, boolean clearLocalData, boolean syncAfterLogin, CloudAccountLogInCallback completion, @Nullable SimpleCallback messageSendCallback) {
        // log out current user
        ParseSingleton.getInstance().currentUser.logOut();

        // Deletes every row of the listed tables, but from user defaults only the rows flagged
        // userSpecific, so entries not marked user-specific are kept.
        if (clearLocalData) {
            GenericDao genericDao = new GenericDao();
            genericDao.database.deleteWhere(DbAvatar.class, null);
            genericDao.database.deleteWhere(DbCommand.class, null);
            genericDao.database.deleteWhere(DbUserSubscription.class, null);
            genericDao.database.deleteWhere(DbActivityLogEvent.class, null);
            genericDao.database.deleteWhere(DbActivityLogSession.class, null);
            genericDao.database.deleteWhere(DbRequest.class, null);
            genericDao.database.deleteWhere(DbTestTable.class, null);
            TTMonitorApp.getInstance().userDefaults.database.deleteWhere(DbUserDefaults.class, DbUserDefaults.userSpecific.isTrue());
        }

        // A failed fetch reports logInFailed; without syncAfterLogin, a successful fetch completes
        // with null straight away.
        ParseSingleton.getInstance().currentUser.fetchBySessionToken(sessionToken, (user, success, exception) -> {

            if (exception != null) {
                completion.onCompleted(CloudAccountLogInError.logInFailed);
            } else {
                if (!syncAfterLogin) {
                    completion.onCompleted(null);
                    return;
                }

                // Runs only on the sync path, just before synchronization starts.
                if (messageSendCallback != null) {
                    messageSendCallback.onDone();
                }

                // Every CloudAccountSyncItem is synchronized; any sync error is reported as
                // deviceSyncFailed even though the user fetch succeeded.
                Singletons.cloudAccountSyncManager.synchronizeItems(
                        new ArrayList<>(Arrays.asList(CloudAccountSyncItem.values())),
                        error -> {
                            completion.onCompleted(error != null ? CloudAccountLogInError.deviceSyncFailed : null);
                        });
            }

        });
    }

    /**
     * Local listeners are notified first; with notifyDevices true, a CLOUD_ACCOUNT sync message
     * then goes to devices.
     */
    public static void notifyChanged(boolean notifyDevices) {
        listeners.forEachListener(CloudAccountListener::onAccountChanged);
        if (notifyDevices) {
            Singletons.cloudAccountSyncManager.sendSyncMessage(CloudAccountSyncItem.CLOUD_ACCOUNT);
        }
    }

}
