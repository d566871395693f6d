package com.eldalix.android.babymonitor3g.core;

import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.eldalix.android.babymonitor3g.MyApp;
import com.eldalix.ttm.backend.core.keychain.IKeychain;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AndroidKeyChain implements IKeychain {
    public AndroidKeyChain() {
        // MyApp.appContext must be set before construction.
        Context context = MyApp.appContext;
        // Replaces Hawk's global facade on every construction, so all instances use the one
        // built last (init checks the context for null).
        Hawk.init(context).build();
    }

    @Override
    public void setKey(@Nonnull String key, @Nonnull String value) {
        Hawk.put(key, value);
    }

    @Override
    @Nullable
    public String getString(@Nonnull String key) {
        // The cast throws ClassCastException if a non-String value is stored under key.
        return (String) Hawk.get(key);
    }

    @Override
    public void deleteKey(@Nonnull String key) {
        Hawk.delete(key);
    }
}
