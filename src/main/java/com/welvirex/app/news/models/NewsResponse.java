/*
 * Gson target mapping a JSON "articles" array to GoogleRSS items; null when absent.
 */
package com.welvirex.app.news.models;

import com.google.gson.annotations.SerializedName;

public class NewsResponse {

    @SerializedName("articles")
    GoogleRSS[] articles;

    public GoogleRSS[] getArticles() {
        return articles;
    }
}
