package com.eldalix.android.babymonitor3g.notification

class NotificationIdHelper {

    /**
     * Maps each monitoringId to its summary id. Message ids never take any of these values.
     */
    val summaryIdsMap = HashMap<String, Int>()
    var lastId = Int.MAX_VALUE

    /**
     * Returns the next id after hostageValue that is not used as a summary id, wrapping from max to min.
     * WARNING : If all integers from [min, max] are in use, this method recurses forever and crashes
     */
    fun nextUnusedId(hostageValue: Int, min: Int, max: Int): Int {
        // Example: if hostageValue equals max, the candidate wraps to min.
        val candidate = if(hostageValue == max) min else hostageValue + 1
        return if(summaryIdsMap.containsValue(candidate)) nextUnusedId(candidate, min, max) else candidate
    }

    fun clearIds() {
        summaryIdsMap.clear()
        lastId = Int.MAX_VALUE
    }

    /**
     * Max number of stored items is 1000
     */
    fun getSummaryId(monitoringId: String) : Int {
        return if(summaryIdsMap.containsKey(monitoringId)) {
            summaryIdsMap[monitoringId]!!
        } else {
            val summaryId = nextUnusedId(lastId, Int.MIN_VALUE + 10000, Int.MAX_VALUE)
            summaryIdsMap[monitoringId] = summaryId

            // Caps the map at 1000 entries. The removed entry is the first one the HashMap
            // iterator yields, which is not necessarily the oldest.
            if(summaryIdsMap.size > 1000)
                summaryIdsMap.remove(summaryIdsMap.iterator().next().key)

            summaryId
        }
    }


}
