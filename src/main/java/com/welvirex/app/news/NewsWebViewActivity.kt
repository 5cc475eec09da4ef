/*
 * Reads a GoogleRSS from the intent, titles the screen with its source name and loads its url in a
 * WebView with JavaScript enabled. The progress bar is hidden when a page finishes loading. With
 * no url it is hidden at once and nothing is loaded.
 */
package com.welvirex.app.news

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.welvirex.app.BaseActivity
import com.welvirex.app.R
import com.welvirex.app.news.models.GoogleRSS

/**
 * Shows a news article, passed as a GoogleRSS in NEWS_URL, inside a WebView.
 */
class NewsWebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_webview)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val webView = findViewById<WebView>(R.id.news_webView)
        val progressBar = findViewById<ProgressBar>(R.id.news_progressBar)
        // A missing extra gives null, so the title stays null and the no-url branch runs.
        val news = intent.getSerializableExtra(NEWS_URL) as GoogleRSS?
        title = news?.source?.name
        val url = news?.url
        if (!url.isNullOrEmpty()) {
            webView.settings.javaScriptEnabled = true
            // Links open inside this WebView; the bar hides once a page has loaded.
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    progressBar.visibility = View.GONE
                }
            }
            webView.loadUrl(url)
        } else {
            progressBar.visibility = View.GONE
        }
    }

    companion object {
        const val NEWS_URL = "news_url"
    }
}
