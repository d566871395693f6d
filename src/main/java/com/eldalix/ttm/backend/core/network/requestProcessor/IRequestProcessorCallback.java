/*
 * Declares the IRequestProcessorCallback interface, which declares no methods.
 */
package com.eldalix.ttm.backend.core.network.requestProcessor;

public interface IRequestProcessorCallback {
}
