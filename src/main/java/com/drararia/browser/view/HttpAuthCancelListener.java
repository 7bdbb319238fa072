/*
 * Dialog button listener that cancels the pending HTTP authentication through its handler, so no
 * credentials are sent for the request.
 */
package com.drararia.browser.view;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;

class HttpAuthCancelListener
		implements DialogInterface.OnClickListener
{
	final BrowserActivity.BrowserClient owner;
	final HttpAuthHandler handler;
	HttpAuthCancelListener(BrowserActivity.BrowserClient owner,
			   HttpAuthHandler handler)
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
