package com.drararia.browser.view;

import com.tencent.smtt.sdk.ValueCallback;

/**
 * Hands the JavaScript result, cast to String, to a new TitleReceiver.
 */
class JsValueCallback implements ValueCallback
{
	final BrowserActivity owner;

	JsValueCallback(BrowserActivity owner)
	{
		this.owner=owner;
	}

	@Override
	public void onReceiveValue(Object o)
	{
		onResult((String) o);
	}

	public void onResult(String result)
	{
		owner.new TitleReceiver().onResult(result);
	}
}
