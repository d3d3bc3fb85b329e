/*
 * A WebView client that turns each SSL error into an OK/Cancel dialog and keeps every followed
 * link inside the same WebView. The dialog buttons receive the error handler through
 * SslProceedListener and SslCancelListener, so the user's choice settles the handler.
 */
package com.tools.netgel.blueway;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Overrides capabilities of the standard WebViewClient.
 * - Asks the user how to handle SSL errors
 * - Handles links within the webview.
 */

class SslWebViewClient extends WebViewClient {
    final WebActivity activity;

    SslWebViewClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        AlertDialog alertDialog = builder.create();

        // Fallback text for primary error codes not listed below; only four codes get a specific
        // message.
        String message = "Certificate error.";
        switch (error.getPrimaryError())
        {
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
        }

        // Appended to every message; an expired certificate, for example, yields "The certificate
        // has expired. Do you want to continue anyway?"
        message += " Do you want to continue anyway?";
        alertDialog.setTitle("SSL Certificate Error");
        alertDialog.setMessage(message);
        // Both listeners get this client and the same handler, so whichever button is pressed
        // decides how this error is handled.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SslProceedListener(this, handler));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new SslCancelListener(this, handler));
        alertDialog.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps navigation in this view rather than
        // letting the system open it elsewhere.
        view.loadUrl(url);
        return true;
    }

}
