/*
 * A DefaultParseTransform implementing IParseTranform, with no members of its own.
 */
package com.eldalix.ttm.backend.core.network.parseapi.transform;

public class DefaultParseTransform implements IParseTranform {
}
