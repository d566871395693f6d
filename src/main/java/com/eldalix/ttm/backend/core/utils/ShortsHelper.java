/*
 * Declares a public class that has no fields or methods.
 */
package com.eldalix.ttm.backend.core.utils;

public class ShortsHelper {
}
