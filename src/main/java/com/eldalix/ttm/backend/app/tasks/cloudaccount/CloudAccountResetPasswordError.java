package com.eldalix.ttm.backend.app.tasks.cloudaccount;

/**
 * emailNotFound covers Parse codes 101 and 205; all other failures are failed.
 */
public enum CloudAccountResetPasswordError {

    //general error
    failed,

    //email not found
    emailNotFound
}
