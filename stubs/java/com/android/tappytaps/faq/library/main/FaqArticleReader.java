// Stands in for the maker's FAQ library reader (com.android.tappytaps.faq.library, private): reads the topic titles and
// articles the app ships in assets/faq.json and files each article under every given topic that shares a keyword with it.
package com.android.tappytaps.faq.library.main;

import android.content.Context;
import android.util.Log;

import com.android.tappytaps.faq.library.main.model.Article;
import com.android.tappytaps.faq.library.main.model.Topic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FaqArticleReader {
    public static final String FILE = "faq.json";
    private final List<Topic> topics;
    private final String baseUrl;

    /** versionRange names the app versions the articles are for; the shipped file is this version's, so it selects nothing here. */
    public FaqArticleReader(Context context, List<Topic> topics, Object versionRange, String supportUrl) {
        this.topics = new ArrayList<>(topics);
        this.baseUrl = supportUrl;
        try (InputStream in = context.getAssets().open(FILE)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
            JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            JSONObject titles = json.getJSONObject("topics");
            JSONArray articles = json.getJSONArray("articles");
            for (Topic topic : this.topics) {
                topic.title = titles.optString(topic.key, topic.key);
                for (int i = 0; i < articles.length(); i++) {
                    JSONObject a = articles.getJSONObject(i);
                    JSONArray keywords = a.getJSONArray("keywords");
                    for (int k = 0; k < keywords.length(); k++) {
                        if (topic.keywords.contains(keywords.getString(k))) {
                            topic.articles.add(new Article(a.getString("title"), a.getString("content")));
                            break;
                        }
                    }
                }
            }
        } catch (IOException | org.json.JSONException e) {
            Log.e("FaqArticleReader", "Cannot read the FAQ from assets/" + FILE, e);
        }
    }

    public List<Topic> getTopics() {
        return topics;
    }

    /** Relative links in the articles resolve against this. */
    public String getBaseUrl() {
        return baseUrl;
    }
}
