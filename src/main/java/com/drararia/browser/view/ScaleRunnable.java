/*
 * Runnable that stores a new page scale on the client and resizes the page body to the window's
 * inner width. It then clears the client's scaling flag.
 */
package com.drararia.browser.view;

import com.tencent.smtt.sdk.WebView;

class ScaleRunnable
		implements Runnable
{
	final BrowserActivity.BrowserClient owner;
	final float scale;
	final WebView view;
	ScaleRunnable(BrowserActivity.BrowserClient owner,
		  float scale,
		  WebView view)
	{
		this.owner=owner;
		this.scale = scale;
		this.view = view;
	}

	@Override
	public void run()
	{
		owner.pageScale = scale;
		// The script result is not needed, so no callback is passed.
		view.evaluateJavascript("javascript:document.getElementsByTagName('body')[0].style.width=window.innerWidth+'px';", null);
		owner.scaling = false;
	}
}
