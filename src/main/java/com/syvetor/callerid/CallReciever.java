package com.syvetor.callerid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.syvetor.callerid.fragment.SettingsActivity;

/**
 * Opens IncomingCallActivity for a ringing call, with the broadcast's state and the incoming
 * number, and for an outgoing call, with state "outgoing" and the dialled number. Later states
 * reach the activity through its own PhoneStateListener. Nothing happens when
 * "missed_call_check_pref" is off; that setting defaults to on.
 */
public class CallReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (!preferences.getBoolean(SettingsActivity.ENABLE_CALL_CHECK_PREF, true))
			return;

		String state, number;
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			state = "outgoing";
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			state = TelephonyManager.EXTRA_STATE_RINGING;
			number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		} else
			return;

		// NEW_TASK is required because a receiver's context is not an Activity.
		Intent callIntent = new Intent(context, IncomingCallActivity.class);
		callIntent.putExtra(TelephonyManager.EXTRA_STATE, state);
		callIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(callIntent);
	}
}
