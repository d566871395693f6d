/*
 * Declares an empty public class with no fields or methods.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

public class ActivityLogHelper {

}
