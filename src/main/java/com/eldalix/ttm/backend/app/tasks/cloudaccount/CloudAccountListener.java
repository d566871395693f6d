/*
 * Observer of account changes, called by notifyChanged for every registered listener.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount;

public interface CloudAccountListener {
    void onAccountChanged();
}
