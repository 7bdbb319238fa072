/*
 * Computes (t-1)^5+1: 0 maps to 0, 0.5 to 0.96875, 1 to 1.
 */
package com.drararia.browser.view;

import android.view.animation.Interpolator;

final class QuintEaseOutInterpolator
		implements Interpolator
{
	@Override
	public float getInterpolation(float input)
	{
		--input;
		return input * input * input * input * input + 1.0f;
	}
}
