/*
 * Passes the popup window's dismiss event on to the owning BasePopup's onDismissed hook.
 */
package com.drararia.push.shots;

import android.widget.PopupWindow;

class DismissListener implements PopupWindow.OnDismissListener
{
	final BasePopup popup;

	DismissListener(BasePopup popup)
	{
		this.popup = popup;
	}

	@Override
	public void onDismiss()
	{
		this.popup.onDismissed();
	}
}
