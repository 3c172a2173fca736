/*
 * Drives the SMS screen end to end. pdu() builds raw SMS-DELIVER bytes by hand, and receive() puts
 * one PDU per message part into a single SMS_RECEIVED broadcast and returns the intent the
 * receiver started. Each test then checks that intent, or builds the SmsInterface screen from it
 * and reads its views. Preferences and contacts are set through the AppCase helpers before the
 * broadcast.
 */
package com.syvetor.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

public class SmsInterfaceTest extends AppCase {

	/** An SMS-DELIVER PDU from an international number, with its text in UCS-2. */
	private static byte[] pdu(String from, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		// The leading '+' is dropped because the international type byte already marks the number;
		// the count written first is of digits, not bytes.
		String digits = from.substring(1);
		pdu.write(digits.length());
		pdu.write(0x91); // international number
		// An odd count is padded with F so the digits pair up: "12125550100" has 11 digits, so its
		// last pair becomes "0F" and is written swapped as 0xF0, while "919810012345" starts with
		// 0x19.
		String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
		for (int i = 0; i < padded.length(); i += 2) // semi-octets, low digit first
			pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // UCS-2 text
		pdu.write(new byte[] { 0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00 }); // 2026-12-17 12:00:00
		byte[] text = body.getBytes("UTF-16BE");
		// The length byte counts octets of UCS-2 text, two per character here, so "Hi" writes 4;
		// write(int) keeps only the low byte, so a body must stay under 128 characters.
		pdu.write(text.length);
		pdu.write(text);
		return pdu.toByteArray();
	}

	/** Broadcasts an SMS whose parts arrive as one PDU each; returns what the receiver started. */
	private Intent receive(String from, String... parts) throws Exception {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++)
			pdus[i] = pdu(from, parts[i]);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// Each part travels as its own PDU in the one broadcast, so the two-part test checks that
		// the receiver joins the parts in order.
		sms.putExtra("pdus", pdus);
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		// idle() lets the broadcast reach the receiver before the started intent is read; with
		// nothing started the result is null, which the switch-off test relies on.
		idle();
		return nextStarted();
	}

	@Test
	public void anIncomingSmsOpensTheScreenAndANewOneReplacesIt() throws Exception {
		addContact("Asha", "+919810012345");
		Intent open = receive("+919810012345", "Lunch at one?");
		assertEquals(SmsInterface.class.getName(), open.getComponent().getClassName());
		// SINGLE_TOP lets a later SMS reach an already open screen through onNewIntent instead of
		// stacking a second one.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

		ActivityController<SmsInterface> controller = Robolectric.buildActivity(SmsInterface.class, open).setup();
		SmsInterface screen = controller.get();
		assertEquals("Asha", screen.smsName.getText().toString());
		assertEquals("+919810012345", screen.smsNum.getText().toString());
		assertEquals("Lunch at one?", screen.smsBody.getText().toString());
		assertTrue(screen.smsTime.getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
		assertEquals(View.GONE, screen.findViewById(R.id.customizeTextMessage).getVisibility());

		// newIntent delivers the second message to the same screen; a number not in the contacts
		// leaves the name empty.
		controller.newIntent(receive("+12125550100", "Your code is 4411"));
		assertEquals("", screen.smsName.getText().toString());
		assertEquals("+12125550100", screen.smsNum.getText().toString());
		assertEquals("Your code is 4411", screen.smsBody.getText().toString());
	}

	@Test
	public void aTwoPartSmsShowsItsWholeText() throws Exception {
		SmsInterface screen = start(SmsInterface.class, receive("+12125550100", "Reached the station, ", "waiting at the north gate."));
		assertEquals("Reached the station, waiting at the north gate.", screen.smsBody.getText().toString());
	}

	@Test
	public void theHideSwitchesHideTheBodyAndTheNumber() throws Exception {
		// Both hide switches are set before the SMS arrives; with them on, the name still shows.
		setPreference("hide_text_msg_pref", true);
		setPreference("hide_cont_num_pref", true);
		SmsInterface screen = start(SmsInterface.class, receive("+12125550100", "Hi"));
		assertEquals(View.GONE, screen.smsBody.getVisibility());
		assertEquals(View.GONE, screen.smsNum.getVisibility());
		assertEquals(View.VISIBLE, screen.smsName.getVisibility());
	}

	@Test
	public void withTheSwitchOffNoScreenOpens() throws Exception {
		setPreference("text_msg_chk_pref", false);
		assertNull(receive("+12125550100", "Hi"));
	}
}
