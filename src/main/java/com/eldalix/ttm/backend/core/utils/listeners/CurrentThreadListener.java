/*
 * Subclasses SafeListener and builds it with its single flag set to false.
 */
package com.eldalix.ttm.backend.core.utils.listeners;

public class CurrentThreadListener<T> extends SafeListener<T> {
    public CurrentThreadListener(){
        super(false);
    }
}
