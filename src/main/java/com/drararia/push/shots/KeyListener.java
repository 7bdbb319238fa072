/*
 * Closes the owning popup when the back key reaches its focused content view.
 */
package com.drararia.push.shots;

import android.view.KeyEvent;
import android.view.View;

class KeyListener implements View.OnKeyListener
{
	final BasePopup popup;

	KeyListener(BasePopup popup)
	{
		this.popup = popup;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (popup.popupWindow != null)
			{
				popup.dismiss();
			}
		}
		// Fires on both key-down and key-up, and never consumes the event. The second call finds
		// the window hidden, so dismiss does nothing.
		return false;
	}
}
