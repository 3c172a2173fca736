/*
 * Checks the call-log page, the first page in the pager, built from calls seeded through AppCase:
 * row contents and order, the tap and long-press actions, reloads across pause and delete, and an
 * empty list. Rows are read by position, so each test depends on the seeded dates putting the
 * newest call first.
 */
package com.syvetor.callerid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvetor.callerid.AppCase;
import com.syvetor.callerid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CallLogTest extends AppCase {

	/**
	 * Call dates are whole days after the epoch, so 3 * DAY is the newest of the seeded calls.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void listsTheCallsNewestFirstWithDirectionTimeDurationOperatorAndLocation() {
		addCall(null, "+1 212 555 0100", CallLog.Calls.OUTGOING_TYPE, 2 * DAY, 125);
		// 3725 seconds is 1 h 2 min 5 s, shown as "1:02 : 05"; the 125 seconds above is shown as
		// "02 : 05", with no hour field.
		addCall("Asha", "+91 98100 12345", CallLog.Calls.INCOMING_TYPE, 3 * DAY, 3725);
		addCall(null, "+44 20 7946 0000", CallLog.Calls.MISSED_TYPE, DAY, 0);
		CallLogFragment log = page(launchMain(), 0);
		ListView list = log.contactlist;
		assertEquals(3, list.getCount());

		// Asha's call is dated 3 * DAY, later than 2 * DAY and DAY, so it sorts first.
		View asha = row(list, 0);
		assertEquals("Asha", text(asha, R.id.Caller_Names));
		assertEquals("+91 98100 12345", text(asha, R.id.Caller_Numbers));
		assertEquals("Delhi, India", text(asha, R.id.Call_Location));
		assertEquals("Airtel", text(asha, R.id.Call_Opreator));
		assertEquals("1:02 : 05", text(asha, R.id.Call_Duration));
		assertTrue(text(asha, R.id.Call_Time).matches("\\d\\d:\\d\\d [AP]M \n \\d\\d-\\d\\d-\\d{4}"));
		assertEquals(R.drawable.incoming, icon(asha));

		View outgoing = row(list, 1);
		// With no name, the number fills the name field.
		assertEquals("+1 212 555 0100", text(outgoing, R.id.Caller_Names));
		// A row without a name, reused for a named caller, shows the number again.
		View reused = log.adapter.getView(0, outgoing, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.Caller_Numbers).getVisibility());
		// The row is read again because getView above rebound the old row view to Asha's entry.
		outgoing = row(list, 1);
		assertEquals("Manhattan, New York, NY", text(outgoing, R.id.Call_Location));
		assertEquals("02 : 05", text(outgoing, R.id.Call_Duration));
		assertEquals(R.drawable.outgoing, icon(outgoing));

		View missed = row(list, 2);
		assertEquals("London", text(missed, R.id.Call_Location));
		assertEquals(R.drawable.missed, icon(missed));
	}

	/**
	 * Reads which drawable resource the type icon's bitmap was decoded from, using Robolectric's
	 * bitmap shadow, so the call direction can be compared with R.drawable ids.
	 */
	private static int icon(View row) {
		ImageView type = (ImageView) row.findViewById(R.id.Call_Type);
		return shadowOf(((BitmapDrawable) type.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void aTapCallsAndTheLongPressMenuMessagesAddsAndDeletes() {
		addCall("Asha", "+91 98100 12345", CallLog.Calls.INCOMING_TYPE, 3 * DAY, 60);
		addCall(null, "+1 212 555 0100", CallLog.Calls.OUTGOING_TYPE, 2 * DAY, 60);
		CallLogFragment log = page(launchMain(), 0);
		ListView list = log.contactlist;

		// A plain tap places the call at once with the number as stored, spaces included.
		list.performItemClick(row(list, 0), 0, 0);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+91 98100 12345", call.getData().toString());

		// A named caller is no candidate for Add to Contacts.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text4).getVisibility());

		// Each long press opens a fresh dialog, and its options are read from the latest one.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		clickInDialog(R.id.dialog_text2);
		Intent message = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, message.getAction());
		assertEquals("sms:+1 212 555 0100", message.getData().toString());

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		assertEquals("Add to Contacts", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_text4));
		clickInDialog(R.id.dialog_text4);
		Intent add = nextStarted();
		assertEquals(AddContact.class.getName(), add.getComponent().getClassName());
		assertEquals("+1 212 555 0100", add.getStringExtra("PhoneNumber"));

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		// Deleting through the menu removes the row straight away, leaving only Asha.
		clickInDialog(R.id.dialog_text5);
		assertEquals(1, list.getCount());
		assertEquals("Asha", log.adapter.getItem(0).contact_name);
	}

	@Test
	public void aLoadCutShortByLeavingStartsAgainOnReturnAndADeleteReplacesARunningLoad() {
		addCall("Asha", "+91 98100 12345", CallLog.Calls.INCOMING_TYPE, 3 * DAY, 60);
		addCall(null, "+1 212 555 0100", CallLog.Calls.OUTGOING_TYPE, 2 * DAY, 60);
		addCall(null, "+44 20 7946 0000", CallLog.Calls.MISSED_TYPE, DAY, 0);
		// Loads are held, so the first load is still pending when the screen pauses and resumes.
		holdLoads();
		ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		CallLogFragment log = page(screen.get(), 0);
		screen.pause().resume();
		runLoads();
		assertEquals(3, log.contactlist.getCount());
		// A finished load is kept as it is.
		screen.pause().resume();
		assertEquals(3, log.contactlist.getCount());

		// The two deletes are issued back to back while loads are held, so the second load
		// replaces the first, and runLoads yields a list without either call.
		String second = log.callLog.get(1).call_id, third = log.callLog.get(2).call_id;
		log.deleteAnEntryFromCallLog(second);
		log.deleteAnEntryFromCallLog(third);
		runLoads();
		assertEquals(1, log.contactlist.getCount());
	}

	@Test
	public void deletingTheOnlyCallLeavesAnEmptyListThatCanBeTapped() {
		addCall(null, "+1 212 555 0100", CallLog.Calls.OUTGOING_TYPE, DAY, 60);
		ListView list = ((CallLogFragment) page(launchMain(), 0)).contactlist;
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		clickInDialog(R.id.dialog_text5);
		assertEquals(0, list.getCount());
		// A tap on the empty list must dispatch without error and add no rows.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(0, list.getChildCount());
	}
}
