/*
 * Declares no methods, so it adds no behavior of its own.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount;

public interface IRequestFriendshipCallback {
}
