/*
 * Runnable that sets the given EdgeDragHelper's drag state back to 0 when run.
 */
package com.drararia.browser.view;

class ResetScrollRunnable
		implements Runnable
{
	final EdgeDragHelper target;
	ResetScrollRunnable(EdgeDragHelper target)
	{
		this.target = target;
	}

	@Override
	public void run()
	{
		target.setDragState(0);
	}
}
