package com.syvetor.callerid;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows an incoming SMS on the screen that EditMessageScreen previews, in the styles chosen there:
 * the sender's photo, name and number, the time it arrived and the body. A new SMS while this
 * screen is on top replaces what it shows.
 */
public class SmsInterface extends EditMessageScreen {

	TextView smsTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the message itself, not the editor: taps change nothing and the hint is hidden.
		smsNum.setOnClickListener(null);
		smsName.setOnClickListener(null);
		smsBody.setOnClickListener(null);
		findViewById(R.id.customizeTextMessage).setVisibility(View.GONE);
		smsTime = (TextView) findViewById(R.id.msg_time);
		smsTime.setVisibility(View.VISIBLE);
		if (preferences.getBoolean("hide_cont_num_pref", false))
			smsNum.setVisibility(View.GONE);
		showMessage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showMessage(intent);
	}

	void showMessage(Intent intent) {
		String number = intent.getStringExtra(SmsReciever.SMS_SENDER_NUMBER);
		smsNum.setText(number);
		smsName.setText(getContactName(number));
		smsBody.setText(intent.getStringExtra(SmsReciever.SMS_RECIEVED_BODY));
		// 24 hour when time_format_pref is on, else 12 hour with AM/PM, as on the other screens.
		if (preferences.getBoolean("time_format_pref", false))
			smsTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
		else
			smsTime.setText(new SimpleDateFormat("hh:mm aa").format(new Date()));

		Bitmap photo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/caller id/" + number + "_thumb" + ".png");
		if (photo != null)
			imageView.setImageBitmap(photo);
		else
			imageView.setImageDrawable(null);
	}

	// The contact's name for the number, or null when no contact has it.
	String getContactName(String phoneNumber) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = getContentResolver().query(uri, new String[] { PhoneLookup.DISPLAY_NAME },
				null, null, null);
		String name = null;
		if (cursor.moveToFirst())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}
}
