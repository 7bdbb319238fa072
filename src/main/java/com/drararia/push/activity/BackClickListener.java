/*
 * Click listener that finishes the AppListActivity it was built with.
 */
package com.drararia.push.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener{
	
	final AppListActivity activity;
	
	BackClickListener(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
