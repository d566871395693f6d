/*
 * Final class with no members, so it cannot be subclassed and adds nothing.
 */
package com.eldalix.android.tappytapsappdialogs.helper;

public final class UriHelper {

}
