package com.syvetor.callerid.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal scroll view whose children stand side by side, each sized by a SizeCallback once
 * the first layout has happened. It moves only from code and leaves every touch to its children,
 * so a drag turns the pager instead of the menu.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Tells the size callback of the first layout, gives each child the width and height that
	 * getViewSize writes into dims, and after the layout with those sizes scrolls to the child at
	 * scrollToViewIdx.
	 */
	public void initViews(final View[] children, final int scrollToViewIdx,
			final SizeCallback sizeCallback) {
		LinearLayout row = new LinearLayout(getContext());
		for (View child : children)
			row.addView(child);
		addView(row);

		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			boolean sized = false;
			int scrollToX = 0;

			@Override
			public void onGlobalLayout() {
				if (!sized) {
					sized = true;
					sizeCallback.onGlobalLayout();
					int[] dims = new int[2];
					for (int i = 0; i < children.length; i++) {
						sizeCallback.getViewSize(i, getMeasuredWidth(), getMeasuredHeight(), dims);
						children[i].setLayoutParams(new LinearLayout.LayoutParams(dims[0], dims[1]));
						if (i < scrollToViewIdx)
							scrollToX += dims[0];
					}
					return;
				}
				// The children have their new sizes now, so the scroll is not cut short.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				scrollTo(scrollToX, 0);
			}
		});
	}

	public interface SizeCallback {

		public void onGlobalLayout();

		public void getViewSize(int idx, int w, int h, int[] dims);
	}
}
