/*
 * An exception carrying a message, a domain and optional key-value parameters that
 * CrashlyticsLogger copies into report keys. The _message field keeps the message without the
 * domain suffix.
 */
package com.eldalix.ttm.backend.core.logging;

import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CrashlyticsException extends Exception {

    @Nonnull
    public String _message;

    @Nonnull
    public String domain;

    @Nullable
    public ImmutableMap<String, Object> params;

    public CrashlyticsException(@Nonnull String message, @Nonnull String domain, @Nullable ImmutableMap<String, Object> params) {

        // The base message appends the domain in brackets: message "timeout" with domain "net"
        // gives "timeout [net]".
        super(message + " [" + domain + "]");

        this._message = message;
        this.domain = domain;
        this.params = params;
    }
}
