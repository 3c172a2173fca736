/*
 * Shows a full-screen call screen over the lock screen and keeps it in step with the phone's call
 * state. onCreate finds the views, applies the saved colour, font and picture settings, and
 * registers a PhoneStateListener. That listener's RINGING, OFFHOOK and IDLE branches switch which
 * button layouts are visible, look up the name, photo, location and carrier for the current
 * number, and start or stop the chronometer. Flags such as buttons_visiblity, recvcall_visiblity
 * and loudspeakerOn are shared between the listener and the button handler, so the receive button
 * answers while ringing but dials back after a missed call. Answering and hanging up use a
 * telephony interface obtained by reflection, and onDestroy unregisters the listener.
 */
package com.syvetor.callerid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.syvetor.callerid.fragment.MainFragmentActivity;

import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class IncomingCallActivity extends Activity {

	/**
	 * Static so that the static disconnect method can log under the same tag as the instance code.
	 */
	static String TAG = "check";
	String number;

	/**
	 * current_num is overwritten by each state branch and read by the receive button's dial-back
	 * path, so it holds the number from the most recent state change.
	 */
	String lastCallnumber, current_num;
	LinearLayout endcall_layout, recvcall_layout, loudspeaker_layout,
			dialer_pad_layout;
	LinearLayout button_layout;
	Button endcall, recvcall, loudspeaker, dialer_pad;
	/**
	 * Boxed flags, each assigned in onCreate before the listener is registered, so later unboxing
	 * never sees null. buttons_visiblity set to true makes the receive button answer, and false
	 * makes it dial back. recvcall_visiblity turns false once the call goes off-hook.
	 */
	Boolean loudspeakerOn, buttons_visiblity, recvcall_visiblity,
			isCallHandled;
	Chronometer mChronometer;
	TextView textNum, textName, callType, callLocation, callOperator;
	ImageView imageView;
	Bitmap photo;
	String name;
	Typeface textstyle;
	AudioManager loudspeakerManager;

	PhoneNumberToCarrierMapper carrierMapper;
	PhoneNumberOfflineGeocoder geocoder;
	PhoneNumberUtil phoneUtil;
	String numberLocation, numberOperator;
	Phonenumber.PhoneNumber numberProto;
	PhoneNumberDatabase numberDatabase;
	SharedPreferences preferences;
	Editor pref_editor;
	int profile_back,textcolor;
	String receiverstate;
	PhoneStateListener callStateListener;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// This is read before super.onCreate. The launching intent must carry extras, or
		// getExtras() returns null and this line throws. The value "outgoing" selects the label
		// shown in the OFFHOOK branch.
		receiverstate = (String) getIntent().getExtras().get("state");
		Log.d(TAG, "IncomingCallActivity "+receiverstate+"flag2");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_interface);

		// These flags let the window appear above the keyguard and wake the display, so a call on
		// a locked device is shown at once.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// get UI component Id's

		endcall_layout = (LinearLayout) findViewById(R.id.endcall_btn_layout);
		recvcall_layout = (LinearLayout) findViewById(R.id.recvcall_btn_layout);
		loudspeaker_layout = (LinearLayout) findViewById(R.id.speaker_btn_layout);
		dialer_pad_layout = (LinearLayout) findViewById(R.id.dialer_btn_layout);
		button_layout = (LinearLayout) findViewById(R.id.calling_buttons);

		mChronometer = (Chronometer) findViewById(R.id.chronometer);
		callType = (TextView) findViewById(R.id.call_type);
		textNum = (TextView) findViewById(R.id.incoming_phoneno);
		textName = (TextView) findViewById(R.id.incoming_name);
		callLocation = (TextView) findViewById(R.id.Call_Location);
		callOperator = (TextView) findViewById(R.id.Call_Opreator);
		imageView = (ImageView) findViewById(R.id.caller_image);

		endcall = (Button) findViewById(R.id.endcall_btn);
		recvcall = (Button) findViewById(R.id.recvcall_btn);
		loudspeaker = (Button) findViewById(R.id.speaker_btn);
		dialer_pad = (Button) findViewById(R.id.dialer_btn);

		recvcall.setBackgroundResource(R.drawable.rcvcall_btn_bg);
		endcall.setBackgroundResource(R.drawable.cutcall_btn_bg);

		loudspeakerOn = false;
		isCallHandled = false;
		buttons_visiblity = true;
		recvcall_visiblity = true;
		// The number from the launching intent. It is the fallback when the listener receives no
		// number, and the OFFHOOK branch always uses it.
		number = getIntent().getStringExtra("android.intent.extra.PHONE_NUMBER");

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		pref_editor = preferences.edit();
		loudspeakerManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		numberDatabase = new PhoneNumberDatabase(getApplicationContext());

		// The default background is stored in preferences as a drawable resource id. The grey
		// drawable is used when nothing has been saved.
		profile_back = preferences.getInt("default_pic_back",R.drawable.profileback_grey);

		// This must run after the views and preferences above are assigned, because it reads both.
		setDisplayResources();

		phoneUtil = PhoneNumberUtil.getInstance();
		carrierMapper = PhoneNumberToCarrierMapper.getInstance();
		geocoder = PhoneNumberOfflineGeocoder.getInstance();

		lastCallnumber = null;
		photo = null;
		name = null;

		loudspeaker.setOnClickListener(buttonClickListener);
		dialer_pad.setOnClickListener(buttonClickListener);
		recvcall.setOnClickListener(buttonClickListener);
		endcall.setOnClickListener(buttonClickListener);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		callStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) 
			{
				if (state == TelephonyManager.CALL_STATE_RINGING) 
				{
					button_layout.setVisibility(View.VISIBLE);
					loudspeaker_layout.setVisibility(View.GONE);
					dialer_pad_layout.setVisibility(View.GONE);
					endcall_layout.setVisibility(View.VISIBLE);
					recvcall_layout.setVisibility(View.VISIBLE);
					mChronometer.setVisibility(View.GONE);
					// A new ring turns the receive button back into answering, even after a
					// missed call.
					buttons_visiblity = true;
					// When the platform passes no number, the number from the launching intent is
					// shown instead.
					if(incomingNumber!=null)
					{
						current_num=incomingNumber;
					}
					else
					{
						current_num=number;
					}
					
					getLoationAndOperator(current_num);
					
					photo = getContactPhoto(current_num);
					name = getContactName(current_num);
					callType.setText("Incoming call");
					textName.setText(name);
					textNum.setText(current_num);
					if (photo != null)
						imageView.setImageBitmap(photo);

				}
				if (state == TelephonyManager.CALL_STATE_OFFHOOK) 
				{
					
					// Unlike the other branches, OFFHOOK ignores incomingNumber and takes the
					// intent's number.
					current_num=number;
					endcall_layout.setVisibility(View.VISIBLE);
					endcall.setBackgroundResource(R.drawable.endoutgoing_btn);
					loudspeaker_layout.setVisibility(View.VISIBLE);
					dialer_pad_layout.setVisibility(View.VISIBLE);
					recvcall_layout.setVisibility(View.GONE);
					mChronometer.setVisibility(View.VISIBLE);
					// Marks that the call reached off-hook. The IDLE branch relies on this to
					// close the screen rather than show a missed call.
					recvcall_visiblity = false;
					Log.d(TAG, "IncomingCallActivity "+receiverstate+" Phone is Currently in A call");
					Log.d(TAG, "IncomingCallActivity "+receiverstate+" current num "+ current_num);
					// The base is taken at off-hook, so the time shown counts the call, not the ringing.
					mChronometer.setBase(SystemClock.elapsedRealtime());
					mChronometer.start();
					photo = getContactPhoto(current_num);
					name = getContactName(current_num);
					
					// Any state other than "outgoing" hides the label instead of setting it.
					if(receiverstate.equalsIgnoreCase("outgoing"))
					{
						callType.setText("Outgoing call");
					}
					else
					{
						callType.setVisibility(View.GONE);
					}
					getLoationAndOperator(current_num);
					textName.setText(name);
					textNum.setText(current_num);
					if (photo != null)
						imageView.setImageBitmap(photo);
				}
				if (state == TelephonyManager.CALL_STATE_IDLE) 
				{
					// Stopping the clock
					mChronometer.stop();
					// If loudspeaker has been turned on , then turn it off

					if (loudspeakerOn) {
						loudspeakerManager.setMode(AudioManager.MODE_NORMAL);
						loudspeakerManager.setSpeakerphoneOn(false);
						loudspeaker.setBackgroundResource(R.drawable.speaker);
						loudspeakerOn = false;
					}

					// exit activity once a call that went off-hook has ended
					if (!recvcall_visiblity) {finish();}

					// Display name and set other resources for missed calls


					if(incomingNumber!=null)
					{
						current_num=incomingNumber;
					}
					else
					{
						current_num=number;
					}
					
					getLoationAndOperator(current_num);
					Log.d(TAG, "IncomingCallActivity "+receiverstate+" number "+ current_num);
					mChronometer.setVisibility(View.VISIBLE);
					
					//displaying the time of call
					Date currentDate = new Date(System.currentTimeMillis());
					String callTime;
					// With the preference on, 14:05 shows as " 14:05". With it off, the same time
					// shows as " 02:05 PM". The leading space is part of both patterns.
					if (preferences.getBoolean("time_format_pref", false))
					{
						callTime = new SimpleDateFormat(" HH:mm").format(currentDate);
					} 
					else 
					{
						callTime = new SimpleDateFormat(" hh:mm aa").format(currentDate);
					}
					
					//Set the time of call
					mChronometer.setText(callTime);
					// An empty number skips the missed-call layout and leaves the buttons as the
					// ringing branch set them.
					if (current_num.length() > 0) 
					{

						photo = getContactPhoto(current_num);
						name = getContactName(current_num);
						callType.setText("Missed call");
						textName.setText(name);
						textNum.setText(current_num);
						if (photo != null)
							imageView.setImageBitmap(photo);

						loudspeaker_layout.setVisibility(View.GONE);
						dialer_pad_layout.setVisibility(View.GONE);
						endcall_layout.setVisibility(View.GONE);
						recvcall_layout.setVisibility(View.VISIBLE);
						recvcall.setBackgroundResource(R.drawable.rcvcall_btn_bg);
						// From now on the receive button dials current_num instead of answering.
						buttons_visiblity = false;

						View textlayout = findViewById(R.id.textlayout);

						// Tapping the caller details after a missed call opens the app's main
						// screen.
						textlayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = new Intent(IncomingCallActivity.this,MainFragmentActivity.class);
								startActivity(intent);
							}
						});

					}
				}
			}// end onCallStateChanged()

			// Fills callLocation and callOperator from libphonenumber, prefixing a local area
			// lookup for two country codes. Numbers without a leading + are parsed as Indian
			// because "IN" is the default region. The fields numberProto, numberLocation and
			// numberOperator are overwritten on every call.
			private void getLoationAndOperator(String current_num) 
			{
				try
				{
					numberProto = phoneUtil.parse(current_num, "IN");
					numberLocation = geocoder.getDescriptionForNumber(
							numberProto, Locale.ENGLISH);

					numberOperator = carrierMapper.getNameForNumber(numberProto,
							Locale.ENGLISH);

					// The national number is a long, and concatenating it with "" turns it into
					// its digits. Any leading zero is dropped.
					String localnumber = numberProto.getNationalNumber() + "";

					// For +91 the first four digits form the key, so 9876543210 looks up "9876".
					// For +1 the first three are used, so 6505551234 looks up "650". The length
					// check keeps substring from running past the end.
					if (numberProto.getCountryCode() == 91
							&& localnumber.length() > 4) 
					{
						String areacode = localnumber.substring(0, 4);
						String localaddr = numberDatabase.mDatabaseOpenHelper
								.checknumberindatabase(areacode);
						// The local result is placed directly before the geocoder text with no
						// separator. If the lookup returns null, concat throws, and the empty
						// NullPointerException handler leaves both labels unchanged.
						numberLocation = localaddr.concat(numberLocation);
					} 
					else if (numberProto.getCountryCode() == 1
							&& localnumber.length() > 3) 
					{
						String areacode = localnumber.substring(0, 3);
						String localaddr = numberDatabase.mDatabaseOpenHelper
								.checknumberindatabase(areacode);
						numberLocation = localaddr.concat(numberLocation);
					}
					callLocation.setText(numberLocation);
					callOperator.setText(numberOperator);

				} 
				catch (NumberParseException e) 
				{
					// When parsing fails, the location and operator labels keep whatever text they
					// showed before.
					e.printStackTrace();
				}
				catch (NullPointerException npe)
				{
					
				}
				
			}
		}; // PhoneStateListener()
		
		
		// Registering the Listener
		telephonyManager.listen(callStateListener,PhoneStateListener.LISTEN_CALL_STATE);

	}// onCreate() of IncomingCallActivity

	@Override
	protected void onDestroy() {
		// The listener goes with this screen, so a closed screen no longer follows later calls.
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	private void setDisplayResources() {
		textcolor = preferences.getInt("call_text_color_pref",Color.BLACK);

		// The font file name comes from preferences, with Chococooky.ttf as the default. It is
		// loaded from the app's assets.
		textstyle = Typeface.createFromAsset(getApplicationContext().getAssets(),preferences.getString("call_text_style_pref", "Chococooky.ttf"));
		imageView.setBackgroundResource(profile_back);
		// receiverstate is already set here because onCreate reads it before calling this method.
		Log.d(TAG, "IncomingCallActivity "+receiverstate+" number: "+ number);
		callType.setTextColor(textcolor);
		callType.setTypeface(textstyle);
		textNum.setTextColor(textcolor);
		textNum.setTypeface(textstyle);
		mChronometer.setTextColor(textcolor);
		mChronometer.setTypeface(textstyle);
		textName.setTextColor(textcolor);
		textName.setTypeface(textstyle);

		callLocation.setTextColor(textcolor);
		callLocation.setTypeface(textstyle);
		callOperator.setTextColor(textcolor);
		callOperator.setTypeface(textstyle);
	}

	// Call Disconnecting
	public static void disconnectPhoneItelephony(Context context) {
		// Ends the current call through the hidden ITelephony returned by TelephonyManager's
		// getITelephony. Any exception or NoSuchMethodError is logged and swallowed, so callers
		// carry on either way.
		Log.v(TAG, "Now disconnecting using ITelephony....");

		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			Log.v(TAG, "Get getTeleService...");
			// Uses the runtime class of the TelephonyManager instance. getDeclaredMethod only
			// finds methods declared on that exact class, and setAccessible lets a non-public one
			// be invoked.
			Class<?> c = Class.forName(telephony.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			ITelephony telephonyService = (ITelephony) m.invoke(telephony);

			Log.v(TAG, "Disconnecting Call now...");

			Log.v(TAG, "Call disconnected...");
			telephonyService.endCall();
		} catch (Exception | NoSuchMethodError e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "IncomingCallActivity Exception object: " + e);
		}
	}

	// Setting the ButtonClickListener for Button Panel
	OnClickListener buttonClickListener = new OnClickListener() 
	{

		@Override
		public void onClick(View button) 
		{

			// The four panel buttons share this listener and are told apart by their view id.
			switch (button.getId()) {

			case R.id.recvcall_btn:
				
					// While ringing, buttons_visiblity is true and the button answers. After a
					// missed call it is false, and the button starts ACTION_CALL to the last shown
					// number.
					if (!buttons_visiblity) 
					{
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + current_num));
						callIntent.putExtra("callmode", "callloggenerator class");
						startActivity(callIntent);
					} 
					else
					{
						callAnswer(); // user has answered the incomming call
					}
					
				
				break;

			// loudspeakerOn tracks the toggle so the IDLE handler can undo MODE_IN_CALL and
			// speakerphone.
			case R.id.speaker_btn:
				if (!loudspeakerOn) {

					loudspeakerManager.setMode(AudioManager.MODE_IN_CALL);
					loudspeakerManager.setSpeakerphoneOn(true);
					loudspeaker.setBackgroundResource(R.drawable.speakerclick);
					loudspeakerOn = true;

				} else {
					loudspeakerManager.setMode(AudioManager.MODE_NORMAL);
					loudspeakerManager.setSpeakerphoneOn(false);
					loudspeaker.setBackgroundResource(R.drawable.speaker);
					loudspeakerOn = false;
				}
				break;

			case R.id.endcall_btn:
				// The disconnect catches its own failures, so finish() runs even if the call could
				// not be ended.
				disconnectPhoneItelephony(IncomingCallActivity.this); // Disconnect the call
				finish();

				break;
			case R.id.dialer_btn:

				// The dial pad button only shows a hint and opens the app's main screen; there is
				// no in-call keypad here.
				Toast.makeText(getApplicationContext(),"Use your Default Dial pad", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(IncomingCallActivity.this,MainFragmentActivity.class);
				startActivity(intent);
				break;
			default:
				break;

			}
		}
	};

	// Call Anwering
	void callAnswer() {

		// Silences the ringer and answers through the reflected ITelephony. If any step throws, it
		// falls back to broadcasting a headset-hook press and release, sent only to receivers
		// holding CALL_PRIVILEGED.
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		try {
			Log.v(TAG, "Get getTeleService...");
			Class<?> c = Class.forName(telephony.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			com.android.internal.telephony.ITelephony telephonyService = (com.android.internal.telephony.ITelephony) m
					.invoke(telephony);

			// If silencing throws, answerRingingCall is skipped and the headset fallback runs
			// instead.
			telephonyService.silenceRinger();
			Log.v(TAG, "Answering Call now...");
			telephonyService.answerRingingCall();
			Log.v(TAG, "Call answered...");
		} catch (Exception | NoSuchMethodError e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.d(TAG, "IncomingCallActivity  Exception object: " + e);

			// Intent to answer call: press the headset button
			Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
			// A DOWN event followed by an UP event makes up one full headset button click.
			buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
			sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

			// release the headset button
			Intent headSetUnPluggedintent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			headSetUnPluggedintent.putExtra(Intent.EXTRA_KEY_EVENT,
					new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			sendOrderedBroadcast(headSetUnPluggedintent,
					"android.permission.CALL_PRIVILEGED");

		}
	}

	// Retrieving the bitMap from the storage
	public Bitmap getContactPhoto(String phoneNumber) {
		// The photo is a PNG named after the exact number string in the "caller id" folder on
		// external storage, for example "+919876543210.png". The same number written another way
		// will not match. decodeFile returns null when there is no usable file, and callers then
		// keep the current image.
		String imageInSD = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/caller id/" + phoneNumber + ".png";
		Bitmap bmp = BitmapFactory.decodeFile(imageInSD);
		return bmp;
	}

	// Retrieving the contact Name
	public String getContactName(String phoneNumber) {
		// PhoneLookup matches contacts by phone number. Uri.encode escapes characters such as +
		// before the number is added to the path. The method returns the first match's display
		// name, or null if there is none, and the finally block closes the cursor on both paths.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		String[] projection = new String[] { PhoneLookup.DISPLAY_NAME };
		ContentResolver cr = getContentResolver();
		Cursor cursor = null;

		try {
			cursor = cr.query(uri, projection, null, null, null);
			if (cursor.moveToFirst()) {
				int nameIdx = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				return cursor.getString(nameIdx);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

}
