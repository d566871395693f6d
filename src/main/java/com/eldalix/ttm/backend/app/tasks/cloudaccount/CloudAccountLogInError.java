package com.eldalix.ttm.backend.app.tasks.cloudaccount;

/**
 * deviceSyncFailed means the session was set up but the follow-up sync failed.
 */
public enum CloudAccountLogInError {

    //general error
    logInFailed,
    //invalid credentials
    invalidEmailOrPassword,

    //account already exists
    emailAlreadyExists,

    xmppUsernameNotAvailable,

    deviceSyncFailed
}
