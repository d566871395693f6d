/*
 * Callback that receives each video condition change the meter applies.
 */
package com.eldalix.ttm.backend.app.video;

public interface VideoConditionMeterListener {
    void onCondition(VideoCondition condition);
}
