// Stands in for the maker's FAQ library article (com.android.tappytaps.faq.library, private): a question and its
// answer as HTML.
package com.android.tappytaps.faq.library.main.model;

import java.io.Serializable;

public class Article implements Serializable {
    public final String questionTitle;
    public final String content;

    public Article(String questionTitle, String content) {
        this.questionTitle = questionTitle;
        this.content = content;
    }
}
