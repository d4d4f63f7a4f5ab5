/*
 * Lets the owner lock page swiping. While pagingEnabled is false, both touch handlers return false
 * without passing the event to ViewPager, so no drag starts. Pages can still be changed from code.
 */
package com.lordarel.clock.ui.device;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be switched off.
 */
public class ViewPagerDisableableTab extends ViewPager {
	private boolean pagingEnabled = true;

	public ViewPagerDisableableTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The short-circuit keeps the parent from seeing the event at all while paging is off.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}
