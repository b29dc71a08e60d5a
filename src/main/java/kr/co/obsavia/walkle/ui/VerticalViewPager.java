/*
 * Makes ViewPager page vertically in two ways. A page transformer moves each page from its
 * horizontal place to a vertical one. Touch coordinates are also mapped from the vertical axis to
 * the horizontal one before ViewPager sees them, so a vertical drag reads as a horizontal swipe.
 */
package kr.co.obsavia.walkle.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 세로로 넘어가는 ViewPager.
 * 페이지를 세로로 옮겨 그리고, 터치의 x/y 를 바꿔서 가로 ViewPager 에 넘긴다.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(true, new VerticalPageTransformer());
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	private static class VerticalPageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			// Cancels the horizontal slide and moves the page by the same fraction vertically.
			page.setTranslationX(page.getWidth() * -position);
			// Example: at position 1, the next page, X of minus the width undoes the slide to the
			// right and Y of plus the height puts the page below.
			page.setTranslationY(page.getHeight() * position);
		}
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Each coordinate is scaled by the ratio of the sides. In a 400x800 view, y 400 becomes x
		// 200 and x 100 becomes y 200.
		ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// A second swap undoes the first because the two ratios are inverse, which restores ev's
		// real coordinates for the rest of the dispatch.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
