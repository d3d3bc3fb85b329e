/*
 * On a dialog button click, tells the pending SslErrorHandler to proceed, so the WebView goes on
 * loading the page despite its certificate error; the owning client is only stored.
 */
package com.tools.netgel.blueway;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener {
    final SslWebViewClient owner;
    final SslErrorHandler handler;
	
    SslProceedListener(SslWebViewClient owner,SslErrorHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	handler.proceed();
    }
}
