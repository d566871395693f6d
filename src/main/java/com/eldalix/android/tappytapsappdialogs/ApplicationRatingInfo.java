/*
 * Final holder of a single mutable package name string.
 */
package com.eldalix.android.tappytapsappdialogs;

public final class ApplicationRatingInfo {

    public String packageName;
}
