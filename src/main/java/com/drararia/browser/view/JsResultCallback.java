package com.drararia.browser.view;

import com.tencent.smtt.sdk.ValueCallback;

/**
 * Hands the JavaScript result, cast to String, to a new TitleReceiver of the activity.
 */
class JsResultCallback implements ValueCallback
{
	final PageTitleFetcher owner;

	JsResultCallback(PageTitleFetcher owner)
	{
		this.owner=owner;
	}

	@Override
	public void onReceiveValue(Object o)
	{
		// The value is cast to String, so a value of any other type throws ClassCastException.
		onResult((String) o);
	}

	public void onResult(String result)
	{
		owner.host.owner.new TitleReceiver().onResult(result);
	}
}
