/*
 * Declares a confirmation contract exposed under Objective-C selectors. Both methods deliver their
 * outcome through a non-null callback: confirm uses a SimpleCallback and confirmAuthenticated a
 * StringCallback.
 */
package com.eldalix.ttm.backend.core.interfaces;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.callbacks.StringCallback;

import javax.annotation.Nonnull;

public interface ConfirmationProvider {

    @ObjectiveCName("confirm:")
    void confirm(@Nonnull final SimpleCallback callBack);

    @ObjectiveCName("confirmAuthenticated:")
    void confirmAuthenticated(@Nonnull final StringCallback callBack);

}
