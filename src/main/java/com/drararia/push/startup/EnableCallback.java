/*
 * Receives the outcome of enabling push after registration, and ignores both success and failure.
 */
package com.drararia.push.startup;

import com.umeng.message.IUmengCallback;

class EnableCallback implements IUmengCallback
{
	final RegisterCallback	owner;

	EnableCallback(RegisterCallback owner)
	{
		this.owner = owner;
	}

	@Override
	public void onSuccess()
	{
	}

	@Override
	public void onFailure(String code, String message)
	{
	}
}
