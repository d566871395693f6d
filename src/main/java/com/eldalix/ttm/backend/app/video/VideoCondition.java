/*
 * Three video stream states: OK, SLOW and NOT_INCOMING.
 */
package com.eldalix.ttm.backend.app.video;

public enum VideoCondition {
    OK,
    SLOW,
    NOT_INCOMING
}
