/*
 * Declares nothing, so it holds no values and offers no behaviour.
 */
package com.eldalix.android.babymonitor3g.utils;

public class FaqTopics {

}
