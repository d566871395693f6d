/*
 * Unit in which a product's free-trial duration is counted.
 */
package com.eldalix.ttm.backend.app.tasks.purchases;

public enum TrialPeriod {
    day,
    week,
    month
}
