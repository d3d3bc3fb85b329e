/*
 * On a dialog button click, cancels the pending SslErrorHandler, so the WebView does not load the
 * page whose certificate check failed; the owning client is only stored.
 */
package com.tools.netgel.blueway;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener {
    final SslWebViewClient owner;
    final SslErrorHandler handler;

    SslCancelListener(SslWebViewClient owner,SslErrorHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	handler.cancel();
    }
}
