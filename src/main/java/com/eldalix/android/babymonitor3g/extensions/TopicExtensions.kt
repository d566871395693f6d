/*
 * Maps each Topic to the AnalyticsEvent name logged for it; Favorites reports as TOPIC_CUSTOM. The
 * when has no else, so a new Topic value needs a branch here before this compiles.
 */
package com.eldalix.android.babymonitor3g.extensions

val Topic.analyticsName: String
    get() = when (this) {
        Topic.WAKE_UP -> AnalyticsEvent.TOPIC_WAKE_UP
        Topic.LULLABY -> AnalyticsEvent.TOPIC_LULLABY
        Topic.DIAPERS -> AnalyticsEvent.TOPIC_DIAPERS
        Topic.SLEEPING -> AnalyticsEvent.TOPIC_SLEEPING
        Topic.PLAYTIME -> AnalyticsEvent.TOPIC_PLAYTIME
        Topic.EATING -> AnalyticsEvent.TOPIC_EATING
        Topic.THREATS -> AnalyticsEvent.TOPIC_THREATS
        Topic.VIDEO -> AnalyticsEvent.TOPIC_VIDEO
        Topic.COMFORT -> AnalyticsEvent.TOPIC_COMFORT
        Topic.NIGHT -> AnalyticsEvent.TOPIC_NIGHT
        Topic.Favorites -> AnalyticsEvent.TOPIC_CUSTOM
        Topic.LastPlayed -> AnalyticsEvent.TOPIC_LAST_PLAYED
    }
