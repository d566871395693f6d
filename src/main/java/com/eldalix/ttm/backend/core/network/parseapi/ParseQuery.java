/*
 * An empty class with no fields or methods.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

public class ParseQuery {
}
