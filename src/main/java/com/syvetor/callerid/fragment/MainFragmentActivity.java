/*
 * Hosts the main screen: a horizontal scroll view that holds a slide-out function menu next to a
 * tabbed pager of five fragments. onCreate builds both views and colours them from the saved
 * theme. It also opens the phone number database, ensures the favourites table exists, and exposes
 * the database through the static numberDatabase field that fragments read. Menu taps switch the
 * pager page and scroll the menu away, the slide button toggles the menu, and the static menuOut
 * flag records which side is showing. onDestroy closes the database.
 */
package com.syvetor.callerid.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvetor.callerid.PhoneNumberDatabase;
import com.syvetor.callerid.R;

import java.util.ArrayList;

public class MainFragmentActivity extends AdWrapperActivity {

	MyHorizontalScrollView scrollView;
	View menu;
	View app;
	ImageView btnSlide;
	ImageView fragmentTitle;
	ImageView btnSettings;
	/**
	 * Static so that the static ClickListenerForScrolling can read and flip it; onCreate resets it
	 * to false.
	 */
	static Boolean menuOut;
	Bundle mBundle;
	Handler handler = new Handler();
	Activity mContext;
	ViewPager pager;
	ViewPager myPager;
	int btnWidth;
	public static PhoneNumberDatabase numberDatabase;
	LinearLayout handle;
	LayoutInflater inflater;
	/**
	 * funNames and funIcon are parallel arrays: index i of each forms menu entry i, which also
	 * selects pager page i, and funNames supplies the page titles.
	 */
	String[] funNames = { "Call Log", "DialPad", "Contacts", "Favourites",
			"Messages" };
	int[] funIcon = { R.drawable.icon_call_log,
			R.drawable.icon_dialpad,
			R.drawable.icon_contacts, R.drawable.icon_favourites,
			R.drawable.icon_message };
	ArrayList<FunctionList> funLists = new ArrayList<FunctionList>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadAdmobInterstitial();
		mBundle = savedInstanceState;

		inflater = LayoutInflater.from(this);
		scrollView = (MyHorizontalScrollView) inflater.inflate(
				R.layout.horz_scroll_with_list_menu, null);
		setContentView(scrollView);
		menuOut = false;
		mContext = this;
		menu = inflater.inflate(R.layout.mainfunctionlist, null);
		app = inflater.inflate(R.layout.changing_layout, null);
		myPager = (ViewPager) app.findViewById(R.id.myfivepanelpager);
		RelativeLayout tabBar = (RelativeLayout)app.findViewById(R.id.tabBar);
		PagerTabStrip tabStrip = (PagerTabStrip)app.findViewById(R.id.pager_tab_strip);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		int color = mContext.getResources().getColor(
				prefs.getInt("theme_color_pref", R.color.grey_theme));
		tabBar.setBackgroundColor(color);
		tabStrip.setBackgroundColor(color);
		MyFragmentPagerAdapter1 myPagerAdapter = new MyFragmentPagerAdapter1(
				getSupportFragmentManager());
		myPager.setAdapter(myPagerAdapter);
		// The pager opens on page 1, the dial pad.
		myPager.setCurrentItem(1);

		// Assigned after the pager adapter is set; fragments that read numberDatabase in onCreate
		// depend on it being set by the time they are created.
		numberDatabase = new PhoneNumberDatabase(mContext);
		numberDatabase.mDatabaseOpenHelper.creatFavourateTable();

		// Assumes funIcon has at least as many entries as funNames.
		for (int i = 0; i < funNames.length; i++) {
			funLists.add(new FunctionList(funIcon[i], funNames[i]));

		}

		LinearLayout exit = (LinearLayout) menu.findViewById(
				R.id.Exit_Btn);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		exit.setBackgroundColor(color);

		btnSlide = (ImageView) app.findViewById(R.id.BtnSlide);
		btnSettings = (ImageView) app.findViewById(R.id.BtnSettings);

		btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView,
				menu));
		btnSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,
						SettingsActivity.class));
				finish();
			}
		});
		fragmentTitle = (ImageView) app.findViewById(R.id.fragment_title);

		// Child 0 is the menu and child 1 the app; SizeCallbackForMenu treats index 0 as the menu.
		final View[] children = new View[] { menu, app };

		// Scroll to app (view[1])
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx,
				new SizeCallbackForMenu(btnSlide));

		ListView fun_view = (ListView) menu.findViewById(R.id.function_list);
		FunctionAppsAdapter funadapter = new FunctionAppsAdapter(funLists, this);

		fun_view.setAdapter(funadapter);
		fun_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position,
					long arg3) {
				myPager.setCurrentItem(position);
				int menuWidth = menu.getMeasuredWidth();
				// Scrolling to the menu's width puts the app view back in front.
				scrollView.smoothScrollTo(menuWidth, 0);
				menuOut = !menuOut;

			}
		});
		loadFBInterstitialAd();
		setFBIntersttialListener();
	}

	static class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;

		public ClickListenerForScrolling(HorizontalScrollView scrollView,
				View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			// The width is read at click time, after layout has measured the menu.
			int menuWidth = menu.getMeasuredWidth();

			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);

			// When the menu is hidden, scrolling to 0 reveals it; when it is out, scrolling to its
			// width hides it again.
			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
			}
			menuOut = !menuOut;
		}
	}

	/*
	 * Size callback for the scroll view: the menu view is made narrower by the
	 * width of the slide button.
	 */
	static class SizeCallbackForMenu implements
			MyHorizontalScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			// Stores the slide button's measured width once layout is done, for getViewSize to
			// use.
			btnWidth = btnSlide.getMeasuredWidth();
			System.out.println("btnWidth=" + btnWidth);

		}

		/**
		 * Only the menu is narrowed, e.g. w=480 with a 60-pixel button gives the menu 420 while
		 * other views keep 480.
		 */
		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			final int menuIdx = 0;
			if (idx == menuIdx) {
				dims[0] = w - btnWidth;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("check", "HorzScrollWithListMenu onResume");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public class MyFragmentPagerAdapter1 extends FragmentPagerAdapter {
		/**
		 * Tied to funNames so the number of pages matches the menu entries.
		 */
		final int PAGE_COUNT = funNames.length;

		public MyFragmentPagerAdapter1(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 4 fall back to a CallLogFragment.
			Fragment fr_fragment = new CallLogFragment();
			switch (position) {
			case 0:
				fr_fragment = new CallLogFragment();
				break;
			case 1:
				fr_fragment = new DialpadFragment();
				break;

			case 2:
				fr_fragment = new ContactsFrament();
				break;
			case 3: {
				fr_fragment = new FavouratesFragment();
				break;
			}
			case 4: {
				fr_fragment = new MessageListFragment();
				break;
			}
			}
			return fr_fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return funNames[position];
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the shared database that the fragments query through numberDatabase.
		numberDatabase.mDatabaseOpenHelper.mDatabase.close();
		super.onDestroy();
	}
}
