/*
 * Drives the call-screen and message-screen editors as a user would, from the settings buttons
 * through the font list and colour picker, and checks both the saved preference and the preview
 * text. Each helper acts on the dialog shown last, which is the one the preceding click opened.
 */
package com.syvetor.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.syvetor.callerid.fragment.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class EditorsTest extends AppCase {

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Robolectric records the activity a click starts rather than launching it, so the recorded
	 * intent is returned for the test to start the editor with.
	 */
	private Intent openFromSettings(int button) {
		start(SettingsActivity.class, new Intent()).findViewById(button).performClick();
		return nextStarted();
	}

	private static void pickFont(int position) {
		ListView fonts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// The row is bound fresh by the adapter, so a font below the visible part of the list can
		// still be clicked; the position also serves as the row id.
		fonts.performItemClick(row(fonts, position), position, position);
		idle();
	}

	/** Sets the colour picker shown last to a colour and confirms it. */
	private static void pickColour(int red, int green, int blue) {
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar[] channels = new SeekBar[3];
		// The first three seek bars met in a depth-first walk of the picker's views are taken as
		// red, green and blue.
		collectSeekBars(picker.getWindow().getDecorView(), channels, new int[1]);
		channels[0].setProgress(red);
		channels[1].setProgress(green);
		channels[2].setProgress(blue);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The one-element count array is a counter shared by every level of the recursion, so each bar
	 * found fills the next free slot of found.
	 */
	private static void collectSeekBars(View view, SeekBar[] found, int[] count) {
		if (view instanceof SeekBar)
			found[count[0]++] = (SeekBar) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectSeekBars(((ViewGroup) view).getChildAt(i), found, count);
	}

	@Test
	public void theCallScreenEditorSavesTheFontAndColourItPreviews() {
		EditDisplayScreen editor = start(EditDisplayScreen.class, openFromSettings(R.id.call_interface_settings));
		Typeface before = editor.textName.getTypeface();
		editor.changeStyleButton.performClick();
		pickFont(4);
		assertEquals("Happy Sans.ttf", preferences().getString(EditDisplayScreen.CALL_TEXT_STYLE_PREF, null));
		assertNotSame(before, editor.textName.getTypeface());

		editor.changeColorButton.performClick();
		pickColour(200, 0, 100);
		assertEquals(Color.rgb(200, 0, 100), preferences().getInt(EditDisplayScreen.CALL_TEXT_COLOR_PREF, 0));
		// The chosen colour must reach the operator line as well as the preference.
		assertEquals(Color.rgb(200, 0, 100), editor.callOperator.getCurrentTextColor());

		// No ad is ever loaded, so Back closes the editor at once.
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void theMessageEditorChangesTheStyleColourAndSizeOfTheTappedText() {
		EditMessageScreen editor = start(EditMessageScreen.class, openFromSettings(R.id.msg_interface_settings));

		// Each tapped text opens an option dialog whose first option picks a font, the second a
		// colour and the third a size.
		editor.smsBody.performClick();
		clickInDialog(R.id.dialog_text1);
		pickFont(0);
		assertEquals("After Cheret Bold.ttf", preferences().getString(EditMessageScreen.MSG_BODY_STYLE_PREF, null));

		editor.smsName.performClick();
		clickInDialog(R.id.dialog_text2);
		pickColour(0, 128, 0);
		assertEquals(Color.rgb(0, 128, 0), preferences().getInt(EditMessageScreen.MSG_NAME_COLOR_PREF, 0));
		assertEquals(Color.rgb(0, 128, 0), editor.smsName.getCurrentTextColor());

		editor.smsNum.performClick();
		clickInDialog(R.id.dialog_text3);
		SeekBar size = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar_size);
		size.setProgress(3);
		// A progress of 3 is expected to be stored as 10 while 64 is stored as it is, and the body
		// size must keep its default of 20, so only the tapped text's size changes.
		assertEquals(10, preferences().getInt(EditMessageScreen.MSG_NUMBER_SIZE_PREF, 0));
		size.setProgress(64);
		assertEquals(64, preferences().getInt(EditMessageScreen.MSG_NUMBER_SIZE_PREF, 0));
		assertEquals(20, preferences().getInt(EditMessageScreen.MSG_BODY_SIZE_PREF, 20));
	}
}
