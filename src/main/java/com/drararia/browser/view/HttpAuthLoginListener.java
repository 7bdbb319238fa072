/*
 * Dialog button listener that reads the username and password fields and hands them to the HTTP
 * authentication handler.
 */
package com.drararia.browser.view;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;

class HttpAuthLoginListener
		implements DialogInterface.OnClickListener
{
	final BrowserActivity.BrowserClient owner;
	final EditText usernameField;
	final EditText passwordField;
	final HttpAuthHandler handler;
	HttpAuthLoginListener(BrowserActivity.BrowserClient owner,
			  EditText usernameField,
			  EditText passwordField,
			  HttpAuthHandler handler)
	{
		this.owner=owner;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();

		// Both values are trimmed, so leading or trailing spaces are removed from the password as
		// well as the username.
		handler.proceed(username.trim(), password.trim());
		Log.d("Browser", "Request Login");
	}
}
