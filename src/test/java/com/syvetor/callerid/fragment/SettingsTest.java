/*
 * Checks that SettingsActivity writes its choices to the default shared preferences. Four switches
 * flip from their defaults, and a theme pick stores its colour and three drawables together and
 * recolours the appearance view. The time format choice changes how the call log and the message
 * list show dates. Choices in a dialog are made with clickInDialog after the button that opens it
 * is clicked.
 */
package com.syvetor.callerid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import com.syvetor.callerid.AppCase;
import com.syvetor.callerid.R;

import org.junit.Test;

public class SettingsTest extends AppCase {

	/**
	 * The same default preferences that the activity writes to.
	 */
	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void theFourSwitchesSaveTheirPreferences() {
		SettingsActivity settings = start(SettingsActivity.class, new Intent());
		assertFalse(settings.hideTextMsg.isChecked());
		assertFalse(settings.hideContactNum.isChecked());
		assertTrue(settings.enableCall_Chk.isChecked());
		assertTrue(settings.textMessage_Chk.isChecked());
		// One click flips each switch from its starting state: the first two start off and the
		// last two on.
		settings.hideTextMsg.performClick();
		settings.hideContactNum.performClick();
		settings.enableCall_Chk.performClick();
		settings.textMessage_Chk.performClick();
		// Each getBoolean default is the opposite of the expected value, so a key that was never
		// written fails.
		assertTrue(preferences().getBoolean("hide_text_msg_pref", false));
		assertTrue(preferences().getBoolean("hide_cont_num_pref", false));
		assertFalse(preferences().getBoolean("missed_call_check_pref", true));
		assertFalse(preferences().getBoolean("text_msg_chk_pref", true));
	}

	@Test
	public void aThemeIsSavedWhole() {
		SettingsActivity settings = start(SettingsActivity.class, new Intent());
		settings.themesBtn.performClick();
		// dialog_text4 must store the pink colour and all three pink drawables, not just the
		// colour.
		clickInDialog(R.id.dialog_text4);
		assertEquals(R.color.pink_theme, preferences().getInt("theme_color_pref", 0));
		assertEquals(R.drawable.profilepic_pink, preferences().getInt("default_pic_thumb", 0));
		assertEquals(R.drawable.profileback_pink, preferences().getInt("default_pic_back", 0));
		assertEquals(R.drawable.dialpad_btn_pink, preferences().getInt("dialpad_button_theme", 0));
		// The stored value is a resource id, so the background is compared with the colour that id
		// resolves to.
		assertEquals(app.getResources().getColor(R.color.pink_theme),
				((ColorDrawable) settings.appearence.getBackground()).getColor());
	}

	@Test
	public void theTimeFormatIsSavedAndTheCallLogAndMessagesFollowIt() {
		addCall(null, "+12125550100", CallLog.Calls.INCOMING_TYPE, 1000L, 5);
		addSms("+12125550100", 1000L, "Hi");
		SettingsActivity settings = start(SettingsActivity.class, new Intent());
		settings.time_format.performClick();
		clickInDialog(R.id.dialog_text2);
		assertTrue(preferences().getBoolean("time_format_pref", false));

		MainFragmentActivity main = launchMain();
		CallLogFragment log = page(main, 0);
		// With the flag on, the call log shows the time above the date, in the form 00:00, a
		// newline, then 0000-00-00, with a space on each side of the newline.
		assertTrue(text(row(log.contactlist, 0), R.id.Call_Time).matches("\\d\\d:\\d\\d \n \\d{4}-\\d\\d-\\d\\d"));
		MessageListFragment messages = page(main, 4);
		// Messages use the opposite order, date first and then time, and the formatted string is
		// read straight from the list's data.
		assertTrue(messages.smsList.get(0).date.matches("\\d{4}-\\d\\d-\\d\\d \n \\d\\d:\\d\\d"));

		settings.time_format.performClick();
		clickInDialog(R.id.dialog_text1);
		// The default here is true, so only a stored false passes.
		assertFalse(preferences().getBoolean("time_format_pref", true));
	}
}
