/*
 * Declares an empty generic class with one type parameter and no members.
 */
package com.eldalix.ttm.backend.core.callbacks;

public class Callbacks<T> {
}
