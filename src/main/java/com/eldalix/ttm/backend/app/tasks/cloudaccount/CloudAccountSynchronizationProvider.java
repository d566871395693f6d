/*
 * Synchronization step for the CLOUD_ACCOUNT item that refreshes the stored subscription and
 * completes the future given to execute. The result of checkIfInvalidSession goes through
 * ParseSingleton.notifyCallback to a callback that learns whether the session was refreshed. If it
 * was, the user is re-fetched by session token and getCloudAccountInfo is called. The returned
 * subscription is then written into the current row, or all rows are deleted when none comes back.
 * A missing user or a fetch error fails the future, while an unrefreshed session completes it with
 * null without touching data.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.app.dao.UserSubscriptionDao;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.SynchronizationProvider;
import com.eldalix.ttm.backend.app.tasks.purchases.ParseUserSubscription;
import com.eldalix.ttm.backend.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.core.callbacks.CloudCodeCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseSessionRefreshCallback;
import com.eldalix.ttm.backend.database.model.DbUserSubscription;

public class CloudAccountSynchronizationProvider implements SynchronizationProvider {

    public UserSubscriptionDao userSubscriptionDao = new UserSubscriptionDao();

    @Override
    public void execute(SettableFuture future) {

        ParseCurrentUser user = ParseSingleton.getInstance().currentUser;
        if (user == null) {
            // Fails the future at once, before any session check or network call.
            future.setException(new Exception("User not logged in"));
            return;
        }

        ParseSingleton singleton = ParseSingleton.getInstance();

        BoolCallback tokenRefreshResolutionCallback = (BoolCallback) refreshed -> {
            // An unrefreshed session ends the step successfully with nothing fetched or changed.
            if (!refreshed) {
                future.set(null);
                return;
            }

            // The user, flag and exception passed in are not inspected; getCloudAccountInfo is
            // called after every fetch outcome, including the no-session case.
            IParseSessionRefreshCallback callback = (IParseSessionRefreshCallback) (user1, refreshed1, exception) -> {

                CloudCodeCallback<CloudAccountFetchResult> fetchResultCallback = (CloudCodeCallback<CloudAccountFetchResult>) (result, exception1) -> {

                    if (exception1 != null) {
                        future.setException(exception1);
                        return;
                    }

                    // handleFetchResponse passes a null result only together with an exception, so
                    // result is non-null here.
                    ParseUserSubscription serverSubscription = result.subscription;

                    if (serverSubscription != null) {

                        // Updates the existing current row in place, or creates one, so this step
                        // persists a single row.
                        DbUserSubscription current = userSubscriptionDao.findCurrent();
                        if (current == null) current = new DbUserSubscription();

                        // save subscription
                        current.set(DbUserSubscription.platform, serverSubscription.platform);
                        current.set(DbUserSubscription.type, serverSubscription.type);
                        // Stored as epoch milliseconds, the unit isSubscriptionActive compares
                        // with the clock.
                        current.set(DbUserSubscription.expirationDate, serverSubscription.expirationDate.date.getTime());

                        userSubscriptionDao.database.persist(current);

                    } else {

                        // With no server subscription, every local subscription row is cleared, so
                        // isSubscriptionActive becomes false.
                        userSubscriptionDao.database.deleteWhere(DbUserSubscription.class, null);

                    }

                    future.set(null);
                };

                ParseCloud.callFunction("getCloudAccountInfo", null, (jsonObject, e) -> CloudAccountCloudCode.handleFetchResponse(fetchResultCallback, jsonObject, e));

            };

            String oldSessionToken = user.sessionToken;
            // Without a session token the fetch is skipped and the callback runs directly with a
            // code 206 exception, which it ignores.
            if (oldSessionToken != null)
                user.fetchBySessionToken(oldSessionToken, callback);
            else
                callback.onRefresh(null, true, new ParseException(206, "No session"));
        };

        singleton.currentUser.checkIfInvalidSession(exception -> singleton.notifyCallback(tokenRefreshResolutionCallback, exception));
    }

    @Override
    public CloudAccountSyncItem getSyncItem() {
        return CloudAccountSyncItem.CLOUD_ACCOUNT;
    }
}
