/*
 * Forwards backend analytics events to Firebase Analytics, copying each property into a Bundle.
 */
package com.eldalix.android.babymonitor3g.core

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger
import java.util.HashMap

class FirebaseAnalyticsLogger: AnalyticsEventLogger.PlatformInbound {

    val analytics = FirebaseAnalytics.getInstance(MyApp.getAppContext())

    override fun logEvent(eventName: String, eventProps: HashMap<String, Any>?) {

        if(eventProps!=null) {

            val bundle = Bundle()

            // Int, Float and Boolean keep their types; any other value, including Long or Double,
            // is stored as its toString(), so a Double 2.5 becomes the string "2.5".
            eventProps.forEach { (key, value) ->
                when (value::class) {
                    Int::class -> {
                        bundle.putInt(key, value as Int)
                    }
                    Float::class -> {
                        bundle.putFloat(key, value as Float)
                    }
                    Boolean::class -> {
                        bundle.putBoolean(key, value as Boolean)
                    }
                    else -> {
                        bundle.putString(key, value.toString())
                    }
                }
            }

            analytics.logEvent(eventName,bundle)

        }else{
            // With no property map, the event is logged with no parameters.
            analytics.logEvent(eventName, null)
        }
    }
}
