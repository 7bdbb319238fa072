/*
 * Dialog button listener that cancels the SSL error handler, so loading does not continue past the
 * certificate error.
 */
package com.drararia.browser.view;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

class SslCancelListener
        implements DialogInterface.OnClickListener
{
    final BrowserActivity.BrowserClient owner;
	final SslErrorHandler handler;
	SslCancelListener(BrowserActivity.BrowserClient owner,
			  SslErrorHandler handler)
	{
		this.owner=owner;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		handler.cancel();
	}
}
