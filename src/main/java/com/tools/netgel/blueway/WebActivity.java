package com.tools.netgel.blueway;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help or privacy policy page that the caller put in url.
 */
public class WebActivity extends Activity {
    /**
     * This is static and read only in onCreate, so the caller must set it before this activity
     * starts.
     */
    public static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new SslWebViewClient(this));
        setContentView(webView);
        webView.loadUrl(url);
    }
}
