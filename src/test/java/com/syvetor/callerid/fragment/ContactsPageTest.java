/*
 * Checks the Contacts page, third in the pager: its rows with the place and operator looked up
 * from the number, the search box filter, and the tap dialog's call, message and confirmed delete.
 */
package com.syvetor.callerid.fragment;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.syvetor.callerid.AppCase;
import com.syvetor.callerid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContactsPageTest extends AppCase {

	@Test
	public void listsEachNumberWithItsPlaceAndOperatorAndTheSearchFiltersByName() {
		addContact("Bala", "+1 212 555 0100");
		addContact("Asha", "+91 98100 12345");
		// Bala is added first but Asha comes first in the list, so rows are ordered by name.
		ContactsFrament contacts = page(launchMain(), 2);
		assertEquals(2, contacts.contactlist.getCount());
		View asha = row(contacts.contactlist, 0);
		assertEquals("Asha", text(asha, R.id.contact_names));
		assertEquals("+91 98100 12345", text(asha, R.id.phone_numbers));
		assertEquals("Delhi, India", text(asha, R.id.Call_Location));
		assertEquals("Airtel", text(asha, R.id.Call_Opreator));

		// "BAL" matches "Bala" despite the case; idle() lets the filter apply.
		contacts.searchLayout.setText("BAL");
		idle();
		assertEquals(1, contacts.contactlist.getCount());
		assertEquals("Bala", contacts.contactAdapter.getItem(0).ContactNames);
	}

	@Test
	public void theRowMenuCallsMessagesAndDeletesAfterConfirming() {
		addContact("Asha", "+91 98100 12345");
		addContact("Bala", "+1 212 555 0100");
		ContactsFrament contacts = page(launchMain(), 2);

		contacts.contactlist.performItemClick(row(contacts.contactlist, 0), 0, 0);
		clickInDialog(R.id.dialog_text1);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+91 98100 12345", call.getData().toString());

		contacts.contactlist.performItemClick(row(contacts.contactlist, 0), 0, 0);
		clickInDialog(R.id.dialog_text2);
		assertEquals("sms:+91 98100 12345", nextStarted().getData().toString());

		// The filter "a" matches both names, so the delete below runs from a filtered list.
		contacts.searchLayout.setText("a");
		idle();
		contacts.contactlist.performItemClick(row(contacts.contactlist, 0), 0, 0);
		clickInDialog(R.id.dialog_text5);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The delete happens only once the confirmation's positive button is pressed.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, contacts.contactlist.getCount());
		assertEquals("Bala", contacts.contactAdapter.getItem(0).ContactNames);
		// The search then reads the list after the delete.
		contacts.searchLayout.setText("");
		idle();
		// Still one row: clearing the filter must not bring the deleted Asha back.
		assertEquals(1, contacts.contactlist.getCount());
	}
}
