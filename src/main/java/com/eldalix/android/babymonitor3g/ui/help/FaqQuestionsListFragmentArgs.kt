/*
 * Holds the single argument of the questions list, a non-null Topic, and rebuilds it from a
 * navigation Bundle. fromBundle reads the "topic" key. It throws IllegalArgumentException when
 * that key is absent or holds null, and UnsupportedOperationException when Topic is neither
 * Parcelable nor Serializable.
 */
package com.eldalix.android.babymonitor3g.ui.help

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.android.tappytaps.faq.library.main.model.Topic
import java.io.Serializable

data class FaqQuestionsListFragmentArgs(
        val topic: Topic
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FaqQuestionsListFragmentArgs {
            // The bundle needs this class loader so that a Topic class from the FAQ library can be
            // resolved when the value is read back.
            bundle.classLoader = FaqQuestionsListFragmentArgs::class.java.classLoader
            val __topic : Topic?
            if (bundle.containsKey("topic")) {
                if (Parcelable::class.java.isAssignableFrom(Topic::class.java) ||
                        Serializable::class.java.isAssignableFrom(Topic::class.java)) {
                    __topic = bundle.get("topic") as Topic?
                } else {
                    throw UnsupportedOperationException(Topic::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A present key whose value is null is rejected just like a missing key.
                if (__topic == null) {
                    throw IllegalArgumentException("Argument \"topic\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"topic\" is missing and does not have an android:defaultValue")
            }
            return FaqQuestionsListFragmentArgs(__topic)
        }
    }
}
