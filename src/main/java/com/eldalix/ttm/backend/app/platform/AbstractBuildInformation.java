/*
 * Empty abstract platform class with no members for subclasses to implement.
 */
package com.eldalix.ttm.backend.app.platform;

public abstract class AbstractBuildInformation {
}
