/*
 * Action provider that supplies no action view and passes a null context to its superclass.
 */
package com.eldalix.android.babymonitor3g.view;

import android.view.View;

import androidx.core.view.ActionProvider;

public class StopActionProvider extends ActionProvider {

    public interface StopButtonClickListener {

    }

    protected StopActionProvider() {
        super(null);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

}
