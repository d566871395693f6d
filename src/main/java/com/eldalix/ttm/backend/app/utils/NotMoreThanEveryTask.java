/*
 * Declares the NotMoreThanEveryTask type, which has no fields or methods.
 */
package com.eldalix.ttm.backend.app.utils;

public class NotMoreThanEveryTask {

}
