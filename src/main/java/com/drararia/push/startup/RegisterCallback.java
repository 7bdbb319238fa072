/*
 * Handles the push registration result. On success it stores the device token as the analytics
 * registration ID and enables push, with the result going to EnableCallback. On failure it logs
 * the message only.
 */
package com.drararia.push.startup;

import android.content.Context;
import android.util.Log;

import com.drararia.analytics.Analytics;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

class RegisterCallback implements IUmengRegisterCallback
{
	final PushApplication	app;
	final Context			context;
	final PushAgent			agent;

	RegisterCallback(PushApplication app, Context context, PushAgent agent)
	{
		this.app = app;
		this.context = context;
		this.agent = agent;
	}

	@Override
	public void onSuccess(String deviceToken)
	{
		Analytics.setRegistrationId(context, deviceToken);
		// Push is enabled only after a token has been received.
		agent.enable(new EnableCallback(this));
	}

	@Override
	public void onFailure(String code, String message)
	{
		Log.e("TAG", message);
	}
}
