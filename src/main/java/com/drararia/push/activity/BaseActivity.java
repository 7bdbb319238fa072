/*
 * Base screen for the app's activities: onCreate sets a shared layout with loading, error,
 * progress and content areas, finds them, and prepares the image loader with default display
 * options. Subclasses add their own layout to the content area and switch between the loading and
 * error views. The error view's click goes through RetryClickListener, which calls onDataLoaded,
 * so that hook is where a subclass reloads. Two fields can swap in custom resources and assets.
 */
package com.drararia.push.activity;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.analytics.Analytics;
import com.drararia.push.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BaseActivity extends FragmentActivity {
    
	/**
	 * While these are null, getResources and getAssets return the framework's own; once set, they
	 * are returned instead, and each such call writes an error-level log entry.
	 */
	protected Resources customResources;
    protected AssetManager customAssets;
    
    public DisplayImageOptions displayOptions;
	public ImageLoader imageLoader;
	protected View currentErrorView = null;
	protected RelativeLayout loadingView = null;
	protected RelativeLayout progressView = null;
	protected RelativeLayout errorContainer = null;
	protected RelativeLayout contentContainer = null;
	
	@Override
	public AssetManager getAssets() {
        if (customAssets == null) {
            return super.getAssets();
        }
        Log.e("getAssets","getAssets");
        return (customAssets);
    }
	
	@Override
    public Resources getResources() {
        if (customResources == null) {
            return super.getResources();
        }
        Log.e("getResources","getResources");
        return (customResources);
    }
	
	/**
	 * Needs onCreate to have run first, since loadingView is null until then.
	 */
	protected void showLoading(boolean needShow) {
		if (needShow) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The lookups below need this layout in place, and every helper here uses the containers
		// they find, so calling a helper before onCreate meets null fields.
		setContentView(R.layout.base_main);
		this.loadingView = (RelativeLayout) findViewById(R.id.baseLoadingView);
		this.errorContainer = (RelativeLayout) findViewById(R.id.baseErrorView);
		this.contentContainer = (RelativeLayout) findViewById(R.id.baseCenterView);
		this.progressView = (RelativeLayout) findViewById(R.id.baseProgress);
		
		initImageLoader();
	}
	
	protected void showNetworkError() {
		// Shows a retryable error with the network image and a fixed message.
		showErrorView(R.drawable.net_error, "网络不给力，请稍后刷新", true);
	}
	
	protected void addLayoutResource(int layoutID) {
		// Inflated with no parent, then added so that it fills the content area.
		View contentView = View.inflate(this, layoutID, null);
		addContentView(contentView);
	}
	
	protected void addContentView(View contentView) {
		addViewWithParams(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	protected void addViewWithParams(View contentView, final LayoutParams layoutParams) {
		this.contentContainer.addView(contentView, layoutParams);
	}
	
	protected void showErrorView(int resID, String errorMessage, boolean retryEnable) {
		// The old error view is cleared first, so repeated errors replace one another instead of
		// stacking.
		this.errorContainer.removeAllViews();
		this.currentErrorView = createErrorView(resID, errorMessage, retryEnable);
		this.errorContainer.setVisibility(View.VISIBLE);
		this.errorContainer.addView(this.currentErrorView, 
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	protected View createErrorView(int resID, String errorMessage, boolean retryEnable) {
		View errorView = View.inflate(this, R.layout.show_error, null);
		ImageView imageView = (ImageView) errorView.findViewById(R.id.show_error_img);
		TextView textView = (TextView) errorView.findViewById(R.id.show_error_text);
		Button retryButton = (Button) errorView.findViewById(R.id.show_error_retry);
		// The whole retry layout takes the click, not only the button; with retryEnable false the
		// button is hidden and the listener ignores clicks.
		RelativeLayout errorRootView = (RelativeLayout) errorView.findViewById(R.id.retry_layout);
		errorRootView.setOnClickListener(new RetryClickListener(this, retryEnable));
		if (!retryEnable) {
			retryButton.setVisibility(View.GONE);
		}
		imageView.setBackgroundResource(resID);
		textView.setText(errorMessage);
		return errorView;
	}
	
	/**
	 * Empty here; the retry listener calls it after a click, so a subclass reloads its data by
	 * overriding it.
	 */
	protected void onDataLoaded() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Analytics.onActivityDestroy(BaseActivity.this);
	}
	
	public void initImageLoader() {
		this.imageLoader = ImageLoader.getInstance();
        // Each image shows the default icon while loading, for an empty URI and on failure. It is
        // cached in memory and on disk, kept unscaled, decoded as RGB_565 (two bytes per pixel, no
        // alpha) and drawn with corners rounded by 5.
        this.displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_icon)
        .showImageForEmptyUri(R.drawable.default_icon)
        .showImageOnFail(R.drawable.default_icon)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.NONE)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new RoundedBitmapDisplayer(5))
        .build();
	}
}
