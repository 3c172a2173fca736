/*
 * Checks the main screen's frame around the pager: the five page titles, opening on the dial pad,
 * a side menu scrolled out of view to the left, the menu and settings buttons, and a swipe on the
 * pager that turns the page without moving the menu. Scroll positions are read after idle() and
 * drawFrame().
 */
package com.syvetor.callerid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.syvetor.callerid.AppCase;
import com.syvetor.callerid.R;

import org.junit.Test;
import org.robolectric.Shadows;

public class MainScreenTest extends AppCase {

	@Test
	public void opensOnTheDialPadAndTheSideMenuTurnsThePages() {
		MainFragmentActivity main = launchMain();
		PagerAdapter pages = main.myPager.getAdapter();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < pages.getCount(); i++)
			titles.append(pages.getPageTitle(i)).append('|');
		assertEquals("Call Log|DialPad|Contacts|Favourites|Messages|", titles.toString());
		assertEquals(1, main.myPager.getCurrentItem());
		assertEquals(app.getResources().getColor(R.color.grey_theme),
				((ColorDrawable) main.findViewById(R.id.tabBar).getBackground()).getColor());
		// The menu stands off to the left, narrower than the screen by the slide button.
		int menuWidth = main.menu.getWidth();
		assertEquals(main.scrollView.getWidth() - main.btnSlide.getWidth(), menuWidth);
		// A scrollX equal to the menu width means the menu is fully hidden; 0 means it is fully
		// shown.
		assertEquals(menuWidth, main.scrollView.getScrollX());

		// The slide button opens the menu; picking item 3 turns to Favourites and closes the menu
		// again.
		main.btnSlide.performClick();
		idle();
		drawFrame(main);
		assertEquals(0, main.scrollView.getScrollX());
		ListView functions = (ListView) main.menu.findViewById(R.id.function_list);
		assertEquals(5, functions.getAdapter().getCount());
		Shadows.shadowOf(functions).performItemClick(3);
		idle();
		drawFrame(main);
		assertEquals(3, main.myPager.getCurrentItem());
		assertEquals(menuWidth, main.scrollView.getScrollX());

		// Exit finishes the activity.
		main.menu.findViewById(R.id.Exit_Btn).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aSwipeOnThePagerTurnsThePageAndLeavesTheMenuHidden() {
		MainFragmentActivity main = launchMain();
		int menuWidth = main.scrollView.getScrollX();
		int[] at = new int[2];
		main.myPager.getLocationInWindow(at);
		float width = main.myPager.getWidth(), y = at[1] + main.myPager.getHeight() / 2f;
		View screen = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// The drag starts at 90% of the pager width and moves 8% left ten times, ending at 10%: a
		// leftward drag of 80% over 110 ms.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + width * .9f, y, 0));
		for (int i = 1; i <= 10; i++)
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, at[0] + width * (.9f - .08f * i), y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, at[0] + width * .1f, y, 0));
		idle();
		// Page 1 moves to page 2 and the menu stays hidden, so the drag went to the pager and not
		// to the side scroll.
		assertEquals(2, main.myPager.getCurrentItem());
		assertEquals(menuWidth, main.scrollView.getScrollX());
	}

	@Test
	public void theSettingsButtonOpensSettings() {
		MainFragmentActivity main = launchMain();
		main.btnSettings.performClick();
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
