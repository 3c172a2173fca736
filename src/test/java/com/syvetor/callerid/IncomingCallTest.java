/*
 * Plays calls through the receiver and the call screen. Setting a state on the shadow
 * TelephonyManager reaches the screen's state listener, and a ring also sends the broadcast that
 * the receiver turns into the screen's start intent. Each test starts the screen from that intent,
 * then follows it through answering, off-hook, idle, ending and calling back. It checks labels,
 * visibility and what the screen starts or broadcasts.
 */
package com.syvetor.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.syvetor.callerid.fragment.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

public class IncomingCallTest extends AppCase {

	private static final String NUMBER = "+919810012345";

	private void phone(int state) {
		// The shadow passes the state and NUMBER to the registered phone state listeners, and idle
		// lets them run on the main looper.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, NUMBER);
		idle();
	}

	/** The phone rings and broadcasts it; returns what the receiver started, if anything. */
	private Intent ring() {
		// The phone is put in the ringing state before the broadcast, as a real device already
		// rings when it sends it.
		phone(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
		idle();
		// Null when the receiver started nothing, which is how the last test sees the switch
		// turned off.
		return nextStarted();
	}

	@Test
	public void aRingingCallShowsTheCallerThenOffHookRunsTheCall() throws Exception {
		addContact("Asha", NUMBER);
		// A blue text colour saved beforehand must show on the caller's name.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("call_text_color_pref", Color.BLUE).commit();
		// The call screen is expected to find the caller's photo as a PNG named after the number
		// in a "caller id" folder on external storage; a blank 20x20 bitmap is enough for the
		// drawable check.
		File photo = new File(Environment.getExternalStorageDirectory(), "caller id/" + NUMBER + ".png");
		photo.getParentFile().mkdirs();
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));

		IncomingCallActivity call = start(IncomingCallActivity.class, ring());
		// Robolectric never tells the window that it is shown, as the window manager does, and a
		// Chronometer in a hidden window does not tick.
		call.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		assertEquals("Incoming call", call.callType.getText().toString());
		assertEquals("Asha", call.textName.getText().toString());
		assertEquals(NUMBER, call.textNum.getText().toString());
		assertEquals("Delhi, India", call.callLocation.getText().toString());
		assertEquals("Airtel", call.callOperator.getText().toString());
		assertEquals(Color.BLUE, call.textName.getCurrentTextColor());
		assertNotNull(call.imageView.getDrawable());
		assertEquals(View.VISIBLE, call.recvcall_layout.getVisibility());
		assertEquals(View.GONE, call.loudspeaker_layout.getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // it rings for a while
		// Answer falls back to the headset button when the platform's ITelephony cannot.
		call.recvcall.performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked: it must be a media button event with the
		// headset-hook key.
		Intent release = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_BUTTON, release.getAction());
		assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, ((KeyEvent) release.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());

		phone(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(View.VISIBLE, call.mChronometer.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The timer counts from off-hook, not from the ringing.
		assertEquals("00:05", call.mChronometer.getText().toString());
		assertEquals(View.GONE, call.recvcall_layout.getVisibility());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		call.loudspeaker.performClick();
		assertTrue(audio.isSpeakerphoneOn());
		call.loudspeaker.performClick();
		assertFalse(audio.isSpeakerphoneOn());
		call.dialer_pad.performClick();
		assertEquals(MainFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());

		// After an answered call, going idle closes the screen, unlike the missed call below,
		// where the screen stays open.
		phone(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(call.isFinishing());
	}

	@Test
	public void endClosesTheScreenWhichThenNoLongerFollowsTheCalls() {
		ActivityController<IncomingCallActivity> screen = Robolectric.buildActivity(IncomingCallActivity.class, ring()).setup();
		IncomingCallActivity call = screen.get();
		call.endcall.performClick();
		assertTrue(call.isFinishing());
		// The screen is fully destroyed before the phone goes idle, so the unchanged label shows
		// that no more states reach it.
		screen.pause().stop().destroy();
		phone(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("Incoming call", call.callType.getText().toString());
	}

	@Test
	public void aRingThatEndsUnansweredShowsAMissedCallThatCallsBack() {
		IncomingCallActivity call = start(IncomingCallActivity.class, ring());
		phone(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(call.isFinishing());
		assertEquals("Missed call", call.callType.getText().toString());
		// With time_format_pref off by default the time is 12-hour with a leading space, e.g. "
		// 09:41 PM".
		assertTrue(call.mChronometer.getText().toString().matches(" \\d\\d:\\d\\d [AP]M"));
		assertEquals(View.GONE, call.endcall_layout.getVisibility());
		// On a missed call the answer button calls the number back instead.
		call.recvcall.performClick();
		Intent back = nextStarted();
		assertEquals(Intent.ACTION_CALL, back.getAction());
		assertEquals("tel:" + NUMBER, back.getData().toString());

		// The next ring on the same screen is answered, not called back.
		phone(TelephonyManager.CALL_STATE_RINGING);
		assertEquals("Incoming call", call.callType.getText().toString());
		call.recvcall.performClick();
		// The call-back intent was already taken from the queue, so null means answering started
		// nothing.
		assertNull(nextStarted());
	}

	@Test
	public void anOutgoingCallIsLabelled() {
		// The phone is off-hook before the outgoing broadcast, as when a call is being placed.
		phone(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
		idle();
		IncomingCallActivity call = start(IncomingCallActivity.class, nextStarted());
		assertEquals("Outgoing call", call.callType.getText().toString());
		assertEquals(NUMBER, call.textNum.getText().toString());
	}

	@Test
	public void withTheSwitchOffNoScreenOpens() {
		// With the switch off the receiver returns before starting anything.
		setPreference("missed_call_check_pref", false);
		assertNull(ring());
	}
}
