/*
 * Backs the settings screen by reading and writing the default SharedPreferences. Four checkboxes
 * mirror boolean flags, a time-format dialog stores the flag MessageListFragment uses to pick its
 * date pattern, and a theme dialog writes four linked resource ids at once. Each change goes
 * through one shared editor and is committed at once, and setColor repaints the two section
 * headers from the stored theme color. preferences and pref_editor are assigned in onCreate before
 * any listener can fire, and onDestroy brings MainFragmentActivity back to the front.
 */
package com.syvetor.callerid.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syvetor.callerid.EditDisplayScreen;
import com.syvetor.callerid.EditMessageScreen;
import com.syvetor.callerid.R;

@SuppressLint("NewApi")
public class SettingsActivity extends AdWrapperActivity {
	CheckBox hideTextMsg, hideContactNum, enableCall_Chk, textMessage_Chk;
	TextView appearence, function;
	Button incoming_call, text_msg, time_format, themesBtn;
	Context mContext;
	/**
	 * These keys are shared with other classes; MessageListFragment reads TIME_FORMAT_PREF,
	 * DEFAULT_PIC_THUMB and DIALPAD_BUTTON_THEME. The theme keys hold resource ids rather than
	 * colors or bitmaps, so readers must resolve them with getColor or setBackgroundResource.
	 */
	public static final String THEME_COLOR_PREF = "theme_color_pref";
	public static final String ENABLE_CALL_CHECK_PREF = "missed_call_check_pref";
	public static final String HIDE_TEXT_MSG_PREF = "hide_text_msg_pref";
	public static final String HIDE_CONTACT_NUM_PREF = "hide_cont_num_pref";
	public static final String TEXT_MSG_CHK_PREF = "text_msg_chk_pref";
	public static final String TIME_FORMAT_PREF = "time_format_pref";
	public static final int THEME_DEFAULT_COLOR = R.color.blue_theme;
	public static final String DEFAULT_PIC_THUMB = "default_pic_thumb";
	public static final String DEFAULT_PIC_BACK = "default_pic_back";
	public static final String DIALPAD_BUTTON_THEME = "dialpad_button_theme";
	int buttonResource;
	SharedPreferences preferences;
	SharedPreferences.Editor pref_editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = SettingsActivity.this;
		setContentView(R.layout.settings_layout);
		loadAdmobInterstitial();

		incoming_call = (Button)findViewById(R.id.call_interface_settings);
		text_msg = (Button) findViewById(R.id.msg_interface_settings);
		time_format = (Button) findViewById(R.id.time_format_settings);
		themesBtn = (Button) findViewById(R.id.theme_settings);
		
		incoming_call.setOnClickListener(buttonClickListner);
		text_msg.setOnClickListener(buttonClickListner);
		time_format.setOnClickListener(buttonClickListner);
		themesBtn.setOnClickListener(buttonClickListner);

		hideTextMsg = (CheckBox) findViewById(R.id.hide_text_msg);
		hideContactNum = (CheckBox) findViewById(R.id.hide_contact_num);
		enableCall_Chk = (CheckBox) findViewById(R.id.enable_call_chk);
		textMessage_Chk = (CheckBox) findViewById(R.id.text_msg_chk);

		hideTextMsg.setOnCheckedChangeListener(onCheckedlistener);
		hideContactNum.setOnCheckedChangeListener(onCheckedlistener);
		enableCall_Chk.setOnCheckedChangeListener(onCheckedlistener);
		textMessage_Chk.setOnCheckedChangeListener(onCheckedlistener);

		appearence = (TextView) findViewById(R.id.appearence_text);
		function = (TextView) findViewById(R.id.function_text);
		
		//Getting user saved theme preference
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// One editor serves the whole activity. Every listener calls commit right after its put,
		// so each value is written before its dialog closes or the next change arrives.
		pref_editor = preferences.edit();
		// setColor reads preferences and paints appearence and function, so it must run after both
		// are assigned above.
		setColor();

		//Getting user preferences and setting them according to the chosen preference at the first time it loads
		hideTextMsg.setChecked(preferences.getBoolean(HIDE_TEXT_MSG_PREF, false));
		hideContactNum.setChecked(preferences.getBoolean(HIDE_CONTACT_NUM_PREF, false));
		enableCall_Chk.setChecked(preferences.getBoolean(ENABLE_CALL_CHECK_PREF, true));
		textMessage_Chk.setChecked(preferences.getBoolean(TEXT_MSG_CHK_PREF, true));
	}

	View.OnClickListener buttonClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// One listener serves all four buttons, so the clicked view's id picks the action.
			switch (v.getId()) {

			case R.id.call_interface_settings:

				Intent intent = new Intent(mContext, EditDisplayScreen.class);
				mContext.startActivity(intent);

				break;

			case R.id.msg_interface_settings:

				Intent intent2 = new Intent(mContext, EditMessageScreen.class);
				mContext.startActivity(intent2);

				break;

			case R.id.time_format_settings:

				// The button drawable is re-read each time the dialog opens, so it follows a theme
				// picked earlier in the same session.
				buttonResource = preferences.getInt(DIALPAD_BUTTON_THEME, R.drawable.dialpad_btn_grey);
				final Dialog dialog = new Dialog(mContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.edit_text_layout);
				TextView am_pmTime = (TextView) dialog.findViewById(R.id.dialog_text1);
				TextView railwaytime = (TextView) dialog.findViewById(R.id.dialog_text2);
				TextView fontSize = (TextView) dialog.findViewById(R.id.dialog_text3);
				
				// am_pmTime shows "12 hour" and stores false. railwaytime shows "24 hour" and
				// stores true, which MessageListFragment reads as the HH:mm pattern.
				am_pmTime.setText("12 hour");
				railwaytime.setText("24 hour");
				
				railwaytime.setBackgroundResource(buttonResource);
				am_pmTime.setBackgroundResource(buttonResource);
				fontSize.setVisibility(View.GONE);
				
				railwaytime.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// MessageListFragment reads this flag once per message during its
						// background read. Messages it has already loaded keep their old format
						// until the fragment is created again.
						pref_editor.putBoolean(TIME_FORMAT_PREF, true);
						pref_editor.commit();
						dialog.dismiss();
					}
				});

				am_pmTime.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						pref_editor.putBoolean(TIME_FORMAT_PREF, false);
						pref_editor.commit();
						dialog.dismiss();
					}
				});
				dialog.show();
				break;

			case R.id.theme_settings:

				final Dialog dialog1 = new Dialog(mContext);
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog1.setContentView(R.layout.custom_dialog);
				TextView green = (TextView) dialog1.findViewById(R.id.dialog_text1);
				TextView blue = (TextView) dialog1.findViewById(R.id.dialog_text2);
				TextView grey = (TextView) dialog1.findViewById(R.id.dialog_text3);
				TextView pink = (TextView) dialog1.findViewById(R.id.dialog_text4);
				TextView none = (TextView) dialog1.findViewById(R.id.dialog_text5);
				// Only four themes exist, so the layout's fifth option is hidden.
				none.setVisibility(View.GONE);

				green.setText("Green");
				green.setBackgroundResource(R.drawable.dialpad_btn_green);
				blue.setText("Blue");
				blue.setBackgroundResource(R.drawable.dialpad_btn_blue);
				grey.setText("Grey");
				grey.setBackgroundResource(R.drawable.dialpad_btn_grey);
				pink.setText("Pink");
				pink.setBackgroundResource(R.drawable.dialpad_btn_pink);
				
				
				green.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// All four theme keys are written together so the header color, the
						// default picture, the background picture and the dialpad button stay
						// matched. Each of the four theme listeners follows this same order: put,
						// commit, repaint, dismiss.
						pref_editor.putInt(THEME_COLOR_PREF, R.color.green_theme);
						pref_editor.putInt(DEFAULT_PIC_THUMB, R.drawable.profilepic_green);
						pref_editor.putInt(DEFAULT_PIC_BACK, R.drawable.profileback_green);
						pref_editor.putInt(DIALPAD_BUTTON_THEME, R.drawable.dialpad_btn_green);
						
						pref_editor.commit();
						// This repaints only this screen's headers right away. MessageListFragment
						// picks up the new picture and button when its onCreate next runs.
						setColor();
						dialog1.dismiss();
					}
				});

				blue.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						pref_editor.putInt(THEME_COLOR_PREF, R.color.blue_theme);
						pref_editor.putInt(DEFAULT_PIC_THUMB, R.drawable.profilepic_blue);
						pref_editor.putInt(DEFAULT_PIC_BACK, R.drawable.profileback_blue);
						pref_editor.putInt(DIALPAD_BUTTON_THEME, R.drawable.dialpad_btn_blue);
						
						pref_editor.commit();
						setColor();
						dialog1.dismiss();

					}
				});

				grey.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						pref_editor.putInt(THEME_COLOR_PREF, R.color.grey_theme);
						pref_editor.putInt(DEFAULT_PIC_THUMB, R.drawable.profilepic_grey);
						pref_editor.putInt(DEFAULT_PIC_BACK, R.drawable.profileback_grey);
						pref_editor.putInt(DIALPAD_BUTTON_THEME, R.drawable.dialpad_btn_grey);
						
						pref_editor.commit();
						setColor();
						dialog1.dismiss();
					}
				});

				pink.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						pref_editor.putInt(THEME_COLOR_PREF, R.color.pink_theme);
						pref_editor.putInt(DEFAULT_PIC_THUMB, R.drawable.profilepic_pink);
						pref_editor.putInt(DEFAULT_PIC_BACK, R.drawable.profileback_pink);
						pref_editor.putInt(DIALPAD_BUTTON_THEME, R.drawable.dialpad_btn_pink);
						
						pref_editor.commit();
						setColor();
						dialog1.dismiss();
					}
				});
				dialog1.show();
				break;

			}
		}
	};

	void setColor() {
		
		// THEME_COLOR_PREF holds a color resource id, and getColor turns it into an ARGB int. If
		// no theme was ever chosen, grey_theme is used.
		int colorResource = mContext.getResources().getColor(preferences.getInt(THEME_COLOR_PREF, R.color.grey_theme));
		appearence.setBackgroundColor(colorResource);
		function.setBackgroundColor(colorResource);
		
	}

	CompoundButton.OnCheckedChangeListener onCheckedlistener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton boxView, boolean isChecked) {

			// Each case stores the box's current isChecked state, which equals the isChecked
			// argument, under that box's key.
			switch (boxView.getId()) {

			case R.id.hide_text_msg:

				pref_editor.putBoolean(HIDE_TEXT_MSG_PREF, hideTextMsg.isChecked());
				pref_editor.commit();
				break;

			case R.id.hide_contact_num:

				pref_editor.putBoolean(HIDE_CONTACT_NUM_PREF, hideContactNum.isChecked());
				pref_editor.commit();
				break;

			case R.id.enable_call_chk:

				pref_editor.putBoolean(ENABLE_CALL_CHECK_PREF, enableCall_Chk.isChecked());
				pref_editor.commit();
				break;

			case R.id.text_msg_chk:

				pref_editor.putBoolean(TEXT_MSG_CHK_PREF, textMessage_Chk.isChecked());
				pref_editor.commit();
				break;

			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainFragmentActivity on the back stack. It
		// finishes the activities above it and delivers this intent to that instance rather than
		// creating a second copy.
		Intent intent = new Intent(SettingsActivity.this, MainFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
}
