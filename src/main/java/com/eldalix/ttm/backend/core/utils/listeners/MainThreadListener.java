/*
 * Subclasses SafeListener and adds nothing, so it uses SafeListener's no-argument constructor.
 */
package com.eldalix.ttm.backend.core.utils.listeners;

public class MainThreadListener<T> extends SafeListener<T> {
}
