/*
 * An empty class with no fields, methods or constructors of its own.
 */
package com.eldalix.android.babymonitor3g.screenshot;

public class ScreenShotValues {

}
