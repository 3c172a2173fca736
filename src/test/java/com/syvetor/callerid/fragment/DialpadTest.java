/*
 * Drives the dial pad page, second in the pager, through its key grid. The tests cover typing at
 * the cursor, a long press for '+', held back-deletion, filtering contacts by the typed digits,
 * calling, hiding the keypad and handing the number to Add Contact. Keys are pressed through
 * key(), which takes the grid child at a position and idles so the text and list update.
 */
package com.syvetor.callerid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.syvetor.callerid.AppCase;
import com.syvetor.callerid.R;

import org.junit.Test;

public class DialpadTest extends AppCase {

	// Grid positions of the keys: "1" to "9" are 0 to 8, then "* +", "0", "#".
	private static void key(DialpadFragment pad, int position, boolean longPress) {
		// A long press gives a key's second symbol: position 9 gives '+' rather than '*'.
		View key = row(pad.gridView, position);
		if (longPress)
			key.performLongClick();
		else
			key.performClick();
		idle();
	}

	@Test
	public void theKeysTypeAtTheCursorAndTheDigitsFilterTheContacts() throws Exception {
		addContact("Asha", "+91 98100 12345");
		addContact("Bala", "+1 212 555 0100");
		DialpadFragment pad = page(launchMain(), 1);
		assertEquals(2, pad.contactlist.getCount());

		// Positions 8, 7, 0 and 10 are the keys "9", "8", "1" and "0"; only Asha's number contains
		// 9810.
		for (int position : new int[] { 8, 7, 0, 10 })
			key(pad, position, false);
		assertEquals("9810", pad.dialview.getText().toString());
		assertEquals(1, pad.contactlist.getCount());
		assertEquals("Asha", pad.contactAdapter.getItem(0).ContactNames);

		pad.dialview.setSelection(0);
		// With the cursor at 0 the long-pressed '+' goes in front, then '*' goes at the end,
		// giving "+9810*".
		key(pad, 9, true);
		pad.dialview.setSelection(pad.dialview.length());
		key(pad, 9, false);
		assertEquals("+9810*", pad.dialview.getText().toString());

		// Holding back deletes before the cursor until it is let go.
		pad.backButton.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Waits up to 200 × 10 ms for the first deletion, idling each time so the repeating delete
		// can run; its pace is not fixed, so only a shorter prefix is asserted.
		for (int i = 0; i < 200 && pad.dialview.length() == 6; i++) {
			Thread.sleep(10);
			idle();
		}
		pad.backButton.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		String left = pad.dialview.getText().toString();
		assertTrue(left, left.length() < 6 && "+9810*".startsWith(left));

		// A cancelled touch stops the deleting as letting go does.
		pad.dialview.setText("0123456789");
		pad.dialview.setSelection(10);
		pad.backButton.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		pad.backButton.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
		// After the cancel, two readings 600 ms apart must match, so no repeat is still running.
		Thread.sleep(300);
		idle();
		left = pad.dialview.getText().toString();
		Thread.sleep(600);
		idle();
		assertEquals(left, pad.dialview.getText().toString());

		// A key that the grid reuses for another place shows and types that place's digit.
		Button six = (Button) pad.buttonAdapter.getView(5, row(pad.gridView, 0), pad.gridView);
		assertEquals("6", six.getText().toString());
		pad.dialview.setText("");
		six.performClick();
		assertEquals("6", pad.dialview.getText().toString());
	}

	@Test
	public void callPlacesTheTypedNumberOrATappedContactAndTheKeypadHides() {
		addContact("Asha", "+91 98100 12345");
		DialpadFragment pad = page(launchMain(), 1);
		// With nothing typed, call starts nothing.
		pad.callButton.performClick();
		assertNull(nextStarted());

		key(pad, 0, false);
		key(pad, 1, false);
		pad.callButton.performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:12", call.getData().toString());
		pad.dialview.setText("");
		// Positions 9, 0 and 11 type "*", "1" and "#".
		for (int position : new int[] { 9, 0, 11 })
			key(pad, position, false);
		pad.callButton.performClick();
		// A '#' can't stand raw in a URI, so the decoded scheme-specific part is compared rather
		// than the URI string.
		assertEquals("*1#", nextStarted().getData().getSchemeSpecificPart());
		// Clearing the digits and idling lets the contact list go back to unfiltered, so Asha is
		// at row 0 when tapped.
		pad.dialview.setText("");
		idle();

		// Hide removes the key grid and the transparent view; tapping the number field brings the
		// grid back.
		pad.hideButton.performClick();
		assertEquals(View.GONE, pad.gridView.getVisibility());
		assertEquals(View.GONE, pad.transparentView.getVisibility());
		pad.contactlist.performItemClick(row(pad.contactlist, 0), 0, 0);
		assertEquals("tel:+91 98100 12345", nextStarted().getData().toString());
		pad.dialview.performClick();
		assertEquals(View.VISIBLE, pad.gridView.getVisibility());
	}

	@Test
	public void addSavesANewContactThatTheContactsPageThenLists() {
		MainFragmentActivity main = launchMain();
		DialpadFragment pad = page(main, 1);
		// Positions 4 and 5 are the keys "5" and "6".
		key(pad, 4, false);
		key(pad, 5, false);
		pad.addContact.performClick();
		Intent add = nextStarted();
		assertEquals(AddContact.class.getName(), add.getComponent().getClassName());

		AddContact screen = start(AddContact.class, add);
		assertEquals("56", screen.numberView.getText().toString());
		screen.nameView.setText("Dev");
		screen.findViewById(R.id.save_contact).performClick();
		assertTrue(screen.isFinishing());

		Intent back = nextStarted();
		assertEquals(MainFragmentActivity.class.getName(), back.getComponent().getClassName());
		// The returned intent starts a fresh main screen, whose Contacts page lists the saved
		// contact at the top.
		ContactsFrament contacts = page(start(MainFragmentActivity.class, back), 2);
		assertEquals("Dev", contacts.contactAdapter.getItem(0).ContactNames);
		assertEquals("56", contacts.contactAdapter.getItem(0).PhoneNumbers);
	}
}
