/*
 * Declares a string key-value store exposed under Objective-C selectors. Keys and values passed in
 * must be non-null, while getString may return null, which callers must handle.
 */
package com.eldalix.ttm.backend.core.keychain;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IKeychain {

    @ObjectiveCName("setKey:withValue:")
    void setKey(@Nonnull final String key, @Nonnull final String value);

    @ObjectiveCName("deleteKey:")
    void deleteKey(@Nonnull final String key);

    @ObjectiveCName("getStringForKey:")
    @Nullable
    String getString(@Nonnull final String key);
}
