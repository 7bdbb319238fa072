/*
 * Wraps a subclass-supplied view in a PopupWindow anchored to the bottom of the activity's window.
 * Call setContentView before the first show(), because show() builds the window around contentView
 * and attaches listeners to it. The window is created on the first show() and reused on later
 * calls. KeyListener closes it when back is pressed, and DismissListener forwards every dismissal
 * to onDismissed.
 */
package com.drararia.push.shots;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.drararia.push.R;

import java.lang.reflect.Field;

public abstract class BasePopup
{

	protected Activity	activity;
	protected PopupWindow popupWindow;				// 弹出框
	private boolean		showing;
	private int			animationStyle;
	protected View		contentView;

	/**
	 * 默认的构造函数
	 */
	public BasePopup(Activity activity)
	{
		this.popupWindow = null;
		this.showing = false;
		this.animationStyle = R.style.popwin_anim_style;
		this.activity = activity;
	}

	/**
	 * 显示pop弹出框
	 */
	public void show()
	{
		ViewGroup frameView = (ViewGroup) activity.getWindow().getDecorView();
		FrameLayout content = (FrameLayout) frameView.findViewById(android.R.id.content);
		if (popupWindow == null)
		{
			try
			{
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				activity.getResources().getDimensionPixelSize(x);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The popup is as tall as the activity's content frame, so it covers the content area
			// but not the status bar.
			popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, content.getHeight());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(animationStyle);
			contentView.setFocusable(true);
			contentView.setFocusableInTouchMode(true);
			contentView.setOnKeyListener(new KeyListener(this));
			popupWindow.setOnDismissListener(new DismissListener(this));
		}
		else
		{
			// A reused window takes the frame's current height, which keeps it matched to the
			// frame after a layout change.
			popupWindow.setHeight(content.getHeight());
		}
		// Sets the flag after showing, but dismissals that don't go through dismiss() leave it
		// true.
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		showing = true;
	}

	/**
	 * 子类可重写此方法，监听dismiss
	 */
	public void onDismissed()
	{
	}

	public void setContentView(int contentId)
	{
		contentView = View.inflate(activity, contentId, null);
	}

	/**
	 * 获取子类的view
	 */
	public View findView(int id)
	{
		return this.contentView.findViewById(id);
	}

	/**
	 * Does nothing when the window was never created or is already hidden. onDismissed runs
	 * through DismissListener, not directly from here.
	 */
	public void dismiss()
	{
		if (popupWindow != null)
		{
			if ((popupWindow != null) && popupWindow.isShowing())
			{
				popupWindow.dismiss();
				showing = false;
			}
		}
	}
}
