/*
 * Checks the SMS inbox page of the main screen. Senders are listed newest first, with contact
 * names put in place of known numbers, and the adapter's updateUI swaps the rows that are shown. A
 * tapped row opens a dialog with the full body in the saved colour, and its reply button starts an
 * SMS intent.
 */
package com.syvetor.callerid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.callerid.AppCase;
import com.syvetor.callerid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MessagesTest extends AppCase {

	@Test
	public void listsTheInboxAndATapOpensTheStyledMessageWithReply() {
		addContact("Asha", "+919810012345");
		addSms("+12125550100", 1000L, "Your code is 4411");
		// Asha's message is newer (2000 against 1000) and holds a line break. It should therefore
		// sort to row 0, cut to one line in the row but whole in the dialog.
		addSms("+919810012345", 2000L, "Lunch at one?\nOr two?");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("msg_body_color_pref", Color.RED).commit();
		MessageListFragment messages = page(launchMain(), 4);
		ListView list = (ListView) messages.view.findViewById(R.id.SMSList);
		assertEquals(2, list.getCount());
		assertEquals("Asha", text(row(list, 0), R.id.name_num));
		assertEquals(1, ((TextView) row(list, 0).findViewById(R.id.msg_body)).getMaxLines());
		assertEquals("+12125550100", text(row(list, 1), R.id.name_num));
		// The copy is its own ArrayList, so the adapter is not handed a view backed by smsList.
		// Showing only the second element proves updateUI replaces the rows.
		messages.adapter.updateUI(new java.util.ArrayList<>(messages.smsList.subList(1, 2)));
		assertEquals(1, list.getCount());
		assertEquals("+12125550100", text(row(list, 0), R.id.name_num));
		// Restores the full list so that row 0 is Asha's message again before the tap.
		messages.adapter.updateUI(messages.smsList);

		list.performItemClick(row(list, 0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView body = (TextView) dialog.findViewById(R.id.msg_main_body);
		assertEquals("Lunch at one?\nOr two?", body.getText().toString());
		assertEquals(Color.RED, body.getCurrentTextColor());
		// Only the start is checked: name, newline, number, newline.
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.msg_name_num).startsWith("Asha\n+919810012345\n"));
		dialog.findViewById(R.id.converse).performClick();
		Intent reply = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, reply.getAction());
		assertEquals("sms:+919810012345", reply.getData().toString());
	}
}
