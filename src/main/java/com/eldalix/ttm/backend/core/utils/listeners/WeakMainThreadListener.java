/*
 * Subclasses SafeListener and builds it with both constructor flags set to true.
 */
package com.eldalix.ttm.backend.core.utils.listeners;

public class WeakMainThreadListener<T> extends SafeListener<T> {
    public WeakMainThreadListener(){
        super(true, true);
    }
}
