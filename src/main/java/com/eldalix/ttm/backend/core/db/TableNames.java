/*
 * Declares an empty class with no fields and no methods of its own.
 */
package com.eldalix.ttm.backend.core.db;

public class TableNames {

}
