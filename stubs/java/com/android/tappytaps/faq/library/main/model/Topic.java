// Stands in for the maker's FAQ library topic (com.android.tappytaps.faq.library, private): a key, the keywords that
// select its articles, and the title and articles FaqArticleReader gives it.
package com.android.tappytaps.faq.library.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Topic implements Serializable {
    public final String key;
    public final List<String> keywords;
    public String title;
    public final ArrayList<Article> articles = new ArrayList<>();

    public Topic(String key, List<String> keywords) {
        this.key = key;
        this.keywords = new ArrayList<>(keywords);
        this.title = key;
    }
}
