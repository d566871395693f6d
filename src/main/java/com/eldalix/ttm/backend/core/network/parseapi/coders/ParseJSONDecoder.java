package com.eldalix.ttm.backend.core.network.parseapi.coders;

/**
 * Has no state or methods; the singleton still creates one instance.
 */
public class ParseJSONDecoder {
}
