/*
 * Declares the IParseTranform interface, which declares no methods.
 */
package com.eldalix.ttm.backend.core.network.parseapi.transform;

public interface IParseTranform {
}
