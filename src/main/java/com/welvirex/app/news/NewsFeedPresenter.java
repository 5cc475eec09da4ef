/*
 * Declares the contract for loading news categories and feed items as RxJava observables, plus an
 * onDestroy teardown hook.
 */
package com.welvirex.app.news;

import com.welvirex.app.news.models.GoogleRSS;
import com.welvirex.app.news.models.NewsCategory;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;

public interface NewsFeedPresenter {
    Observable<ArrayList<NewsCategory>> getNewsCategory();

    Observable<ArrayList<GoogleRSS>> getGoogleRss(String url, String uid);

    void onDestroy();

}
