package com.eldalix.android.babymonitor3g.core;

import android.content.Context;

import com.orhanobut.hawk.DefaultHawkFacade;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.HawkUtils;
import com.eldalix.android.babymonitor3g.MyApp;
import com.eldalix.ttm.backend.core.keychain.IKeychain;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AndroidKeyChain implements IKeychain {
    public AndroidKeyChain() {
        // MyApp.appContext must be set before construction.
        Context context = MyApp.appContext;
        HawkUtils.checkNull("Context", context);
        // Replaces the global Hawk.hawkFacade on every construction, so all instances use the one
        // built last.
        Hawk.hawkFacade = null;
        HawkBuilder builder = new HawkBuilder(context);
        Hawk.hawkFacade = new DefaultHawkFacade(builder);
    }

    @Override
    public void setKey(@Nonnull String key, @Nonnull String value) {
        Hawk.hawkFacade.a(key, value);
    }

    @Override
    @Nullable
    public String getString(@Nonnull String key) {
        // The cast throws ClassCastException if a non-String value is stored under key.
        return (String) Hawk.hawkFacade.b(key);
    }

    @Override
    public void deleteKey(@Nonnull String key) {
        Hawk.hawkFacade.a(key);
    }
}
