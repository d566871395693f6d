/*
 * Builds the navigation action from the questions list to the answer screen. It packs the chosen
 * Article and the topic title into a Bundle under the argument names "article" and "topicName".
 */
package com.eldalix.android.babymonitor3g.ui.help

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.android.tappytaps.faq.library.main.model.Article
import com.eldalix.android.babymonitor3g.R
import java.io.Serializable

/**
 * The private constructor keeps callers on the companion factory.
 */
class FaqQuestionsListFragmentDirections private constructor() {
    data class ActionFaqQuestionsListFragmentToFaqAnswerContentFragment(
            val article: Article,
            val topicName: String
    ) : NavDirections {
        /**
         * This ID has to match the action declared in the navigation graph.
         */
        override fun getActionId(): Int = R.id.action_faqQuestionsListFragment_to_faqAnswerContentFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is tried before Serializable, so a type that implements both is stored as
            // Parcelable. An Article that is neither throws only when the Bundle is built during
            // navigation.
            if (Parcelable::class.java.isAssignableFrom(Article::class.java)) {
                result.putParcelable("article", this.article as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Article::class.java)) {
                result.putSerializable("article", this.article as Serializable)
            } else {
                throw UnsupportedOperationException(Article::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            result.putString("topicName", this.topicName)
            return result
        }
    }

    companion object {
        fun actionFaqQuestionsListFragmentToFaqAnswerContentFragment(article: Article, topicName: String): NavDirections =
                ActionFaqQuestionsListFragmentToFaqAnswerContentFragment(article, topicName)
    }
}
