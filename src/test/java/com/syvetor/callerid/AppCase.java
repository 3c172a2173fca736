package com.syvetor.callerid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.syvetor.callerid.fragment.AddContact;
import com.syvetor.callerid.fragment.MainFragmentActivity;
import com.syvetor.callerid.host.DeviceProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Runs the app under Robolectric with the device stand-in, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	protected Application app;

	@Before
	public void startDevice() {
		app = RuntimeEnvironment.getApplication();
		DeviceProvider.install();
		// The app's AsyncTask loaders then run to the end before the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private final java.util.List<Runnable> heldLoads = new java.util.ArrayList<Runnable>();

	/** Holds the AsyncTask loaders started from now on until runLoads, as a busy device would. */
	protected void holdLoads() {
		ShadowPausedAsyncTask.overrideExecutor(heldLoads::add);
	}

	protected void runLoads() {
		while (!heldLoads.isEmpty())
			heldLoads.remove(0).run();
		idle();
	}

	/** Lets the main looper run what is due, layout frames and short animations included. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Draws the screen once. Robolectric lays screens out but draws none, and a smooth scroll
	 * moves only when its view is drawn.
	 */
	protected static void drawFrame(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	protected MainFragmentActivity launchMain() {
		return start(MainFragmentActivity.class, null);
	}

	/** Turns the pager to a page and returns its fragment. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T page(MainFragmentActivity main, int position) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.myfivepanelpager);
		pager.setCurrentItem(position);
		idle();
		return (T) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myfivepanelpager + ":" + position);
	}

	protected void addContact(String name, String number) {
		AddContact.addContact(app.getContentResolver(), name, number);
	}

	protected void addCall(String name, String number, int type, long date, int duration) {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.CACHED_NAME, name);
		call.put(CallLog.Calls.NUMBER, number);
		call.put(CallLog.Calls.TYPE, type);
		call.put(CallLog.Calls.DATE, date);
		call.put(CallLog.Calls.DURATION, duration);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
	}

	protected void addSms(String address, long date, String body) {
		ContentValues sms = new ContentValues();
		sms.put("address", address);
		sms.put("date", date);
		sms.put("body", body);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
	}

	protected void setPreference(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
	}

	/** Clicks the option of the dialog shown last that has the given id. */
	protected static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		idle();
	}

	/** A list's row as its adapter binds it, whether or not it fits on screen. */
	protected static View row(android.widget.AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return started;
	}
}
