package com.welvirex.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Webview class to display any URLs inside the app context to give user
 * better experience.
 */
public class WebviewActivity extends BaseActivity{

    ProgressBar progressBar;
    /**
     * Holds the URL string
     */
    public static String WEB_URL = "url";
    /**
     * Holds the reference to the web view.
     */
    WebView webView;
    /**
     * Loads the Webview with the content and URL
     * @param savedInstanceState loaded configuration for the webview
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webView1);
        progressBar = findViewById(R.id.progressBar_web);
        // Enable home button in action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extra = getIntent().getExtras();

        String url = "";
        if(extra != null){
            // A missing extra gives null, and a null or empty URL leaves the page blank.
            url = extra.getString(WEB_URL);
        }

        if(url != null && !url.isEmpty()) {
            // Set to have javascript
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            // Installed after loadUrl, but the client still handles the later page events,
            // including onPageFinished for this first load.
            webView.setWebViewClient(new myWebViewClient());
        }
    }
    /**
     * Select event on the navigation icon placed on the app bar.
     * @return boolean indicating success action.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    /**
     * Handles the webviewclient events
     */
    class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Opens hyperlinks inside this webview instead of an external browser.
            view.loadUrl(url);
            // Returning true after loading the URL here keeps link navigation inside this WebView.
            return true;
        }

        /**
         * Progress bar is initially set as visible and this method will be invoked once the pages loads
         * hence we will set visibility false after load*/
        public void onPageFinished(WebView view,String url){
            System.out.println("on finish");
            // Runs for every finished page, including redirects, but once the bar is gone it only
            // stays hidden.
            if(progressBar.getVisibility() == View.VISIBLE){
                progressBar.setVisibility(View.GONE);
            }

        }
    }
}
