/*
 * Declares an empty class with no fields or methods.
 */
package com.eldalix.android.babymonitor3g;

public class Constants {
}
