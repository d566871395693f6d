/*
 * Declares the ParseJSONUtils type in this package, with no members.
 */
package com.eldalix.ttm.backend.core.network.parseapi.originalParse;

public class ParseJSONUtils {
}
