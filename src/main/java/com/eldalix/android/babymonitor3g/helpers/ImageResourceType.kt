/*
 * Memberless marker type implemented by BitmapImageResource and FileManagerImageResource.
 */
package com.eldalix.android.babymonitor3g.helpers

interface ImageResourceType
