/*
 * Holds the two navigation arguments of the FAQ answer screen and rebuilds them from a Bundle,
 * throwing as soon as either one is missing or null.
 */
package com.eldalix.android.babymonitor3g.ui.help

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.android.tappytaps.faq.library.main.model.Article
import java.io.Serializable

data class FaqAnswerContentFragmentArgs(
    val article: Article,
    val topicName: String,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FaqAnswerContentFragmentArgs {
            // The class loader is set first so the Article stored in the bundle can be unpacked.
            bundle.setClassLoader(FaqAnswerContentFragmentArgs::class.java.classLoader)
            val __article : Article?
            if (bundle.containsKey("article")) {
                // Article must be Parcelable or Serializable to be stored in a Bundle, so any
                // other type is rejected before the cast.
                if (Parcelable::class.java.isAssignableFrom(Article::class.java) ||
                        Serializable::class.java.isAssignableFrom(Article::class.java)) {
                    __article = bundle.get("article") as Article?
                } else {
                    throw UnsupportedOperationException(Article::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // For a non-null argument, a present key that holds null is rejected just like a
                // missing key.
                if (__article == null) {
                    throw IllegalArgumentException("Argument \"article\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"article\" is missing and does not have an android:defaultValue")
            }
            // The same rules apply to topicName: a missing key or a stored null both throw
            // IllegalArgumentException.
            val __topicName : String?
            if (bundle.containsKey("topicName")) {
                __topicName = bundle.getString("topicName")
                if (__topicName == null) {
                    throw IllegalArgumentException("Argument \"topicName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"topicName\" is missing and does not have an android:defaultValue")
            }
            // Reached only when both values are present and non-null.
            return FaqAnswerContentFragmentArgs(__article, __topicName)
        }
    }
}
