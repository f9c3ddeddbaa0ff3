/*
 * A ViewPager that ignores drags moving back to the previous page, while forward drags and code
 * calls are handled normally. Both touch entry points ask isForward, which records the x of each
 * ACTION_DOWN and compares each ACTION_MOVE against it.
 */
package com.rentavel.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 只能用手势向后翻页的ViewPager（代码中的 setCurrentItem 不受限）
 */
public class RightOnlyViewPager extends ViewPager {
	private float mDownX;

	public RightOnlyViewPager(Context context) {
		super(context);
	}

	public RightOnlyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Backward moves are never intercepted, so child views keep them.
		return isForward(ev) && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Backward moves are consumed here without reaching ViewPager, so no paging happens.
		return isForward(ev) ? super.onTouchEvent(ev) : true;
	}

	/**
	 * 手指从按下处向右移动（即翻回前一页）时不交给ViewPager
	 */
	private boolean isForward(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// A move to the right of the down point returns false; up, cancel and other actions
			// pass through as forward.
			return ev.getX() <= mDownX;
		}
		return true;
	}
}
