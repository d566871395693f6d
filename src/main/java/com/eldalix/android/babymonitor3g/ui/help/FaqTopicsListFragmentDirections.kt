/*
 * Builds the navigation action from the topics list to the questions list. It carries the chosen
 * Topic in a Bundle under the key "topic", which is the key
 * FaqQuestionsListFragmentArgs.fromBundle reads.
 */
package com.eldalix.android.babymonitor3g.ui.help

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.android.tappytaps.faq.library.main.model.Topic
import com.eldalix.android.babymonitor3g.R
import java.io.Serializable

/**
 * The private constructor keeps callers on the companion factory.
 */
class FaqTopicsListFragmentDirections private constructor() {
    data class ActionFaqTopicsListFragmentToFaqQuestionsListFragment(
            val topic: Topic
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_faqTopicsListFragment_to_faqQuestionsListFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is tried before Serializable. A Topic that is neither throws
            // UnsupportedOperationException when the arguments are built.
            if (Parcelable::class.java.isAssignableFrom(Topic::class.java)) {
                result.putParcelable("topic", this.topic as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Topic::class.java)) {
                result.putSerializable("topic", this.topic as Serializable)
            } else {
                throw UnsupportedOperationException(Topic::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        fun actionFaqTopicsListFragmentToFaqQuestionsListFragment(topic: Topic): NavDirections =
                ActionFaqTopicsListFragmentToFaqQuestionsListFragment(topic)
    }
}
