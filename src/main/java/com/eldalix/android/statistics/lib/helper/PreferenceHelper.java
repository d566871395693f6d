/*
 * Final helper class declared with no fields, constructors or methods.
 */
package com.eldalix.android.statistics.lib.helper;

public final class PreferenceHelper {
}
