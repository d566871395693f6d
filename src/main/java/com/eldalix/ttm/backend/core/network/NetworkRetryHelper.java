/*
 * Declares a public class that holds no fields or methods.
 */
package com.eldalix.ttm.backend.core.network;

public class NetworkRetryHelper {
}
