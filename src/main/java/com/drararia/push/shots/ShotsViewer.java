/*
 * Shows a set of image URLs as full-screen swipeable pages in a BasePopup. The constructor
 * inflates the layout and builds one page per URL. Each page wraps a fixed-size ImageView whose
 * bitmap the shared ImageLoader fills asynchronously. A ViewPager and circle indicator open at
 * startPosition, and tapping any image dismisses the popup. The caller must still call the
 * inherited show() to display it.
 */
package com.drararia.push.shots;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.drararia.push.R;
import com.drararia.push.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ShotsViewer extends BasePopup implements OnClickListener {

	private int									startPosition;

	private ViewPager viewPager;
	private LinearLayout itemLayout;
	private List<View> pageViews;
	private List<String> imageUrls;
	private ImagePagerAdapter pagerAdapter;
	private CirclePageIndicator indicator;

	private ImageLoader	imageLoader;
	private DisplayImageOptions displayOptions;

	public ShotsViewer(Activity activity, int startPosition, List<String> imageUrls)
	{
		super(activity);
		this.startPosition = startPosition;
		this.imageUrls = imageUrls;

		// Builds the views here so that contentView exists before show() is called.
		createView();
	}

	public View createView()
	{
		this.setContentView(R.layout.fullscreen_shots_layout);

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// The default icon appears while loading, for a null or empty URL, and after a failed
		// load.
		builder.showImageOnLoading(R.drawable.default_icon).showImageForEmptyUri(R.drawable.default_icon);
		builder.showImageOnFail(R.drawable.default_icon);
		builder.cacheInMemory(true).cacheOnDisk(true);
		builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		// RGB_565 drops alpha and uses half the memory per pixel of ARGB_8888.
		builder.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);

		displayOptions = builder.build();

		viewPager = (ViewPager) findView(R.id.viewpager);
		indicator = (CirclePageIndicator) findView(R.id.indicator);

		pageViews = new ArrayList<View>();
		imageLoader = ImageLoader.getInstance();
		DisplayMetrics metric = activity.getResources().getDisplayMetrics();

		int width = metric.widthPixels;
		// Integer division truncates before multiplying, so the aspect ratio is approximate. For
		// example, width 720 gives 612 / 3 = 204, and 204 * 5 = 1020.
		int imageHeight = (int) (width * 0.85f) / 3 * 5;
		int padding = (int) activity.getResources().getDimension(R.dimen.dip5);
		for (int i = 0; i < imageUrls.size(); ++i)
		{
			ImageView imageView = new ImageView(activity);
			imageView.setOnClickListener(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setLayoutParams(new LayoutParams((int) (width * 0.85f), imageHeight));
			imageView.setBackgroundColor(Color.WHITE);

			// Each image id is its page index plus 1000.
			imageView.setId(i + 1000);
			imageView.setPadding(padding, padding, padding, padding);

			// A new wrapper is made for every page, and the field keeps only the last one. Its
			// centred gravity keeps the narrower image in the middle of the page.
			itemLayout = new LinearLayout(activity);
			itemLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			itemLayout.setGravity(Gravity.CENTER);
			imageLoader.displayImage(imageUrls.get(i), imageView, displayOptions);
			itemLayout.addView(imageView);
			pageViews.add(itemLayout);
		}

		pagerAdapter = new ImagePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		// Sets the start page on the pager before linking the indicator to it.
		viewPager.setCurrentItem(startPosition);
		indicator.setViewPager(viewPager);
		indicator.setCurrentItem(startPosition);
		indicator.setFillColor(Color.parseColor("#ffae00"));
		indicator.setStrokeColor(Color.parseColor("#b6b6b6"));
		indicator.setRadius(activity.getResources().getDimension(R.dimen.dip5));

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
		// Places the indicator below the vertical centre, at the bottom of the 85%-width 3:5 image.
		// For example, width 1080 gives 918 / 3 * 5 = 1530, and half of that is 765 px below
		// mid-screen.
		layoutParams.topMargin = (activity.getResources().getDisplayMetrics().heightPixels / 2) + (imageHeight / 2);
		indicator.setLayoutParams(layoutParams);
		indicator.setOnPageChangeListener(new PageChangeListener(this));

		return contentView;
	}

	/**
	 * Serves the prebuilt page views. The same stored view is added back and removed as pages come
	 * and go, and the view itself is the key object, so isViewFromObject compares identity.
	 */
	private class ImagePagerAdapter extends PagerAdapter
	{
		private List<View> views;

		public ImagePagerAdapter(List<View> views)
		{
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	/**
	 * Every page image uses this listener, so a tap on any image closes the viewer.
	 */
	@Override
	public void onClick(View v)
	{
		dismiss();
	}
}
