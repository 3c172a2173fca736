/*
 * Handles incoming SMS broadcasts unless the "text_msg_chk_pref" preference is off, which defaults
 * to on. It joins the message parts into one body, takes the sender, and starts SmsInterface with
 * both as extras. It then shows a short toast. The joined body and the sender are kept in instance
 * fields while the loop runs.
 */
package com.syvetor.callerid;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.widget.Toast;

public class SmsReciever extends BroadcastReceiver {
	/**
	 * Key under which the broadcast carries the raw PDU array; the other two are the extra keys on
	 * the intent sent to SmsInterface.
	 */
	public static final String SMS_EXTRA_NAME = "pdus";
	public static final String SMS_RECIEVED_BODY = "sms_reieved_body";
	public static final String SMS_SENDER_NUMBER = "sms_sender_number";

	ContentResolver cr;

	String address, body;

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean chk = preferences.getBoolean("text_msg_chk_pref", true);
		if (extras == null || !chk)
			return;

		Object[] smsExtra = (Object[]) extras.get(SMS_EXTRA_NAME);

		cr = context.getContentResolver();
		for (int i = 0; i < smsExtra.length; ++i) {
			SmsMessage sms = SmsMessage.createFromPdu(((byte[]) smsExtra[i]));

			String mbody = sms.getMessageBody().toString();
			String maddress = sms.getOriginatingAddress();

			// A long SMS arrives as several PDUs, in order; their parts make up the body.
			body = i == 0 ? mbody : body + mbody;
			// Overwritten for each part, so the sender of the last PDU is the one passed on.
			address = maddress;

		}

		Intent smsIntent = new Intent(context, SmsInterface.class);
		smsIntent.putExtra(SMS_SENDER_NUMBER, address);
		smsIntent.putExtra(SMS_RECIEVED_BODY, body);
		// NEW_TASK is required to start an activity from a receiver's context; SINGLE_TOP reuses
		// an SmsInterface already on top instead of stacking another.
		smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		smsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(smsIntent);

		Toast.makeText(context, "Message Recieved", Toast.LENGTH_SHORT).show();
	}

}
