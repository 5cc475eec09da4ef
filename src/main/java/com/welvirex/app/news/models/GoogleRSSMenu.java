/*
 * Holds four string fields describing a feed menu entry, all set together by the constructor and
 * exposed through getter and setter pairs.
 */
package com.welvirex.app.news.models;

public class GoogleRSSMenu {
    String title;
    String newslink;
    String news_priority;
    String feed_src;

    public GoogleRSSMenu(String title, String newslink, String news_priority, String feed_src) {
        this.title = title;
        this.newslink = newslink;
        this.news_priority = news_priority;
        this.feed_src = feed_src;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getNewsLink() {
        return newslink;
    }
    public void setNewsLink(String newslink) {
        this.newslink = newslink;
    }
    /**
     * Priority is stored as a String, so comparing two values compares text: "10" sorts before
     * "9".
     */
    public String getNewsPriority() {
        return news_priority;
    }
    public void setNewsPriority(String news_priority) {
        this.news_priority = news_priority;
    }
    public String getFeedSrc() {
        return feed_src;
    }
    public void setFeedSrc(String feed_src) {
        this.feed_src = feed_src;
    }
}
