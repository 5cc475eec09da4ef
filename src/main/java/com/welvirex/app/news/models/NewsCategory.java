/*
 * Serializable value holding a news category's name, URL and numeric order; only name and URL have
 * getters.
 */
package com.welvirex.app.news.models;

import java.io.Serializable;

public class NewsCategory implements Serializable
{


    long order;
    String name;
    String url;

    public NewsCategory() { }

    public NewsCategory(String name,String url,long order){
        this.name = name;
        this.url = url;
        this.order = order;
    }
    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
