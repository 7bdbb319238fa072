/*
 * Image listener for AppDetailActivity that puts a loaded bitmap on the backdrop view; start,
 * failure and cancel leave the view unchanged.
 */
package com.drararia.push.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadCallback implements ImageLoadingListener {
	
	final AppDetailActivity activity;
	
	ImageLoadCallback(AppDetailActivity activity) {
		this.activity = activity;
	}

	public void onLoadingStarted(String imgUrl, View view) {
		
	}

	public void onLoadingFailed(String imgUrl, View view, FailReason failReason) {
		
	}
	
	public void onLoadingComplete(String imgUrl, View view, Bitmap bitmap) {
		// A null bitmap keeps the current backdrop image.
		if (bitmap != null) {
			activity.backdropView.setImageBitmap(bitmap);
		}
	}

	public void onLoadingCancelled(String imgUrl, View view) {
		
	}
	
}
