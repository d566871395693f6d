/*
 * Declares no fields or methods, so it offers only inherited Object behavior.
 */
package com.eldalix.android.tappytapsappdialogs.helper;

public class DialogPreferenceHelper {

}
