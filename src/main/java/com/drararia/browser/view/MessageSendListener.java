/*
 * Dialog button listener that, on click, delivers the stored Message to its target Handler via
 * sendToTarget.
 */
package com.drararia.browser.view;

import android.content.DialogInterface;
import android.os.Message;

class MessageSendListener
		implements DialogInterface.OnClickListener
{
	final BrowserActivity.BrowserClient owner;
	final Message message;
	MessageSendListener(BrowserActivity.BrowserClient owner,
			 Message message)
	{
		this.owner=owner;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		message.sendToTarget();
	}
}
