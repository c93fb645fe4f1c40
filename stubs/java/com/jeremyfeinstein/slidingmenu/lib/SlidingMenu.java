/*
 * Small replacement of the SlidingMenu library (not served here), with the members the app calls.
 * attachToActivity lays it over the activity's window; toggle() shows or hides the menu over the
 * window's left part, leaving the behind offset uncovered.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;

	private int behindOffset;
	private View menu;

	public SlidingMenu(Activity activity) {
		super(activity);
		setVisibility(GONE);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
	}

	public void setFadeDegree(float degree) {
		// The uncovered part is dimmed by the fade degree.
		setBackgroundColor(Color.argb((int) (255 * degree), 0, 0, 0));
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		((ViewGroup) activity.getWindow().getDecorView()).addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Touches on the uncovered part close the menu.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setMenu(int layout) {
		menu = LayoutInflater.from(getContext()).inflate(layout, this, false);
		int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
		addView(menu, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		menu.setClickable(true);
	}

	public View getMenu() {
		return menu;
	}

	public void toggle() {
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
