package com.eldalix.android.babymonitor3g.extensions

/** The command topics that analyticsName (TopicExtensions) names. */
enum class Topic { WAKE_UP, LULLABY, DIAPERS, SLEEPING, PLAYTIME, EATING, THREATS, VIDEO, COMFORT, NIGHT, Favorites, LastPlayed }

/** Analytics event names of the topics. */
object AnalyticsEvent {
    const val TOPIC_WAKE_UP = "topic_wake_up"
    const val TOPIC_LULLABY = "topic_lullaby"
    const val TOPIC_DIAPERS = "topic_diapers"
    const val TOPIC_SLEEPING = "topic_sleeping"
    const val TOPIC_PLAYTIME = "topic_playtime"
    const val TOPIC_EATING = "topic_eating"
    const val TOPIC_THREATS = "topic_threats"
    const val TOPIC_VIDEO = "topic_video"
    const val TOPIC_COMFORT = "topic_comfort"
    const val TOPIC_NIGHT = "topic_night"
    const val TOPIC_CUSTOM = "topic_custom"
    const val TOPIC_LAST_PLAYED = "topic_last_played"
}
