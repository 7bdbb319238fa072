package com.drararia.push.shots;

import android.support.v4.view.ViewPager;

/**
 * Page events of the viewer, handed on by its indicator; the indicator already follows the page,
 * so the viewer has nothing more to do.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
	/**
	 * No callback is overridden, so every page event falls to the parent's empty methods.
	 */
	final ShotsViewer viewer;

	PageChangeListener(ShotsViewer viewer)
	{
		this.viewer = viewer;
	}
}
