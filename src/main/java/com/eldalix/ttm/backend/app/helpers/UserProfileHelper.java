/*
 * Empty helper class with no fields or methods.
 */
package com.eldalix.ttm.backend.app.helpers;

public class UserProfileHelper {
}
