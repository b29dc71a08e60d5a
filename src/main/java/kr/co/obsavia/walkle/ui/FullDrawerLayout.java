/*
 * A DrawerLayout that first measures itself as usual. It then measures every drawer child again at
 * exactly its own measured width and height, so an open drawer covers the whole layout instead of
 * leaving DrawerLayout's margin beside it.
 */
package kr.co.obsavia.walkle.ui;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * 메뉴(drawer)가 화면 전체 너비로 열리는 DrawerLayout.
 */
public class FullDrawerLayout extends DrawerLayout {

	public FullDrawerLayout(Context context) {
		super(context);
	}

	public FullDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// DrawerLayout leaves a margin beside a drawer; drawers are measured again to the full size.
		int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A child counts as a drawer when its layout gravity, resolved for the layout
			// direction, has a horizontal part: START becomes LEFT or RIGHT here. A child with no
			// gravity, such as the content, keeps its first measure.
			int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
			int absGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this));
			if ((absGravity & Gravity.HORIZONTAL_GRAVITY_MASK) != 0) {
				child.measure(widthSpec, heightSpec);
			}
		}
	}
}
