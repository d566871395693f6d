/*
 * Decides whether the app should be reset. It returns true when no cloud account is logged in, or
 * when the account has no email and the roster has no devices.
 */
package com.eldalix.ttm.backend.app;

import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;

/**
 * Signalizes if the app should be just reset
 */
public class AppState {

    public static boolean shouldResetAppState() {
        CloudAccount account = CloudAccount.getLoggedInAccount();
        if (account == null) return true;

        boolean hasContacts = !AppSession.getInstance().getRoster().devices.isEmpty();
        // An account with an email never causes a reset.
        if (account.hasEmail() == false) {
            return !hasContacts;
        }
        return false;
    }
}
