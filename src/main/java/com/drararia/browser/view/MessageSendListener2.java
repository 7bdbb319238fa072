package com.drararia.browser.view;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Same behaviour as MessageSendListener: sends the stored Message when the button is clicked.
 */
class MessageSendListener2
		implements DialogInterface.OnClickListener
{
	final BrowserActivity.BrowserClient owner;
	final Message message;
	MessageSendListener2(BrowserActivity.BrowserClient owner,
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
