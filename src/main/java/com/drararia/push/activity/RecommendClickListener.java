/*
 * Click handler for a recommended app: the view's tag is its position in recommendHolders. The app
 * found there is passed to the repository's download, and a new detail screen opens with its app
 * id.
 */
package com.drararia.push.activity;

import android.content.Intent;
import android.view.View;

import com.drararia.push.bean.AppInfo;

class RecommendClickListener implements View.OnClickListener {
	
	final AppDetailActivity activity;
	
	RecommendClickListener(AppDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Object object = v.getTag();
		
		// Views without a tag are ignored; a tag must be an Integer or the cast throws.
		if (object != null) {
			int position = (Integer) object;
			AppInfo recommendAppInfo = activity.recommendHolders.get(position).appInfo;
			
			activity.appRepository.download(recommendAppInfo);
			
			Intent intent = new Intent(activity, AppDetailActivity.class);
			intent.putExtra("dataa1", recommendAppInfo.appId);
			
			activity.startActivity(intent);
		}
		
	}

}
