/*
 * Holds a public Intent field that starts null; dialogs create instances of it to pass to their
 * listeners.
 */
package com.eldalix.android.tappytapsappdialogs.helper;

import android.content.Intent;

public final class DialogFactory {

    public Intent intent = null;

}
