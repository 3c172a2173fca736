/*
 * Lets the user restyle the three text fields of a sample message preview (body, sender name,
 * phone number) and saves each choice to the default shared preferences. onCreate loads the saved
 * size, font, colour and theme values and applies them to the preview. Tapping a field records
 * which field is selected and opens a menu dialog. That menu opens a font list, a colour picker or
 * a size slider. Each picker's listener reads the selected field when the user makes a choice,
 * then updates that field and commits the matching preference at once.
 */
package com.syvetor.callerid;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chiralcode.colorpicker.ColorPickerDialog;

public class EditMessageScreen extends Activity {

	public static final String MSG_BODY_SIZE_PREF = "msg_body_size_pref";
	public static final String MSG_BODY_STYLE_PREF = "msg_body_style_pref";
	public static final String MSG_BODY_COLOR_PREF = "msg_body_color_pref";
	
	public static final String MSG_NUMBER_SIZE_PREF = "msg_number_size_pref";
	public static final String MSG_NUMBER_STYLE_PREF = "msg_number_style_pref";
	public static final String MSG_NUMBER_COLOR_PREF = "msg_number_color_pref";
	
	public static final String MSG_NAME_SIZE_PREF = "msg_name_size_pref";
	public static final String MSG_NAME_STYLE_PREF = "msg_name_style_pref";
	public static final String MSG_NAME_COLOR_PREF = "msg_name_color_pref";
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; the activity builds a managed
	 * dialog once per id and reuses it on later calls.
	 */
	final int CUSTOM_DIALOG = 0;
	final int FONT_STYLE_DIALOG = 1;
	final int FONT_COLOR_DIALOG = 2;
	final int FONT_SIZE_DIALOG = 3;

	/**
	 * Field selector read by every picker listener: 11 body, 22 name, 33 number; 0 until a field
	 * is tapped, and listeners ignore any other value.
	 */
	int selectedTextview = 0;
	Dialog maindialog,fontdialog,sizedialog;
	int themecolor;
	int buttonResource;
	ImageView  imageView;
	TextView smsBody, smsNum, smsName;
	
	/**
	 * One editor is kept for the activity's lifetime and shared by all picker listeners, each of
	 * which commits after its put.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor pref_editor;
	
	/**
	 * Asset file names; the chosen entry is both loaded with createFromAsset and stored as the
	 * style preference, so onCreate can reload it by the same name.
	 */
	final String fontlist[] ={"After Cheret Bold.ttf",
			"Alice_in_Wonderland.ttf",
			"Chococooky.ttf",
			"Dbbrnms.ttf",
			"Happy Sans.ttf",
			"JellySpread.ttf",
			"Junebug.ttf",
			"Littlelo.ttf",
			"Montez-Regular.ttf",
			"PTS76F.ttf",
			"tabitha.ttf",
			"TheKingsoftheHouse.ttf",
			"Turtles.ttf"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_interface);

		View mainLayout = findViewById(R.id.mainLayout);
		imageView = (ImageView) findViewById(R.id.sms_sender_image);
		smsNum = (TextView) findViewById(R.id.msg_phoneno);
		smsName = (TextView) findViewById(R.id.msg_name);
		smsBody = (TextView) findViewById(R.id.msg_recv_body);
		
		// One listener serves all three fields and tells them apart by view id.
		smsNum.setOnClickListener(txtviewListner);
		smsName.setOnClickListener(txtviewListner);
		smsBody.setOnClickListener(txtviewListner);
		
		TextView time = (TextView) findViewById(R.id.msg_time);
		TextView infotext = (TextView) findViewById(R.id.customizeTextMessage);
		
		infotext.setText("Tab on text to change its appearence");
		time.setVisibility(View.GONE);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				
		int profile_pic = preferences.getInt("default_pic_thumb",
				R.drawable.profilepic_grey);
		// The preference holds a colour resource id, not a colour value, so it is resolved through
		// the resources before use.
		themecolor = getResources().getColor(preferences.getInt(
				"theme_color_pref",
				R.color.grey_theme));

		buttonResource = preferences.getInt("dialpad_button_theme",
				R.drawable.dialpad_btn_grey);
		
		mainLayout.setBackgroundColor(themecolor);
				
		// Created after the values are read, but before any listener can run.
		pref_editor = preferences.edit();
		
		// pre populate the settings
		imageView.setBackgroundResource(profile_pic);
		// Defaults when nothing is saved: black text, size 20 for body and name, 30 for number,
		// and the Chococooky font for all three.
		smsBody.setTextColor(preferences
				.getInt(MSG_BODY_COLOR_PREF, Color.BLACK));
		smsBody.setTextSize(preferences.getInt(MSG_BODY_SIZE_PREF, 20));
		Typeface type1 = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), preferences.getString(MSG_BODY_STYLE_PREF,
				"Chococooky.ttf"));
		smsBody.setTypeface(type1);
		// Hiding the body only affects this preview; its style can still be set on the name and
		// number.
		if (preferences.getBoolean("hide_text_msg_pref",false)){
			smsBody.setVisibility(View.GONE);
		}
		smsNum.setTextColor(preferences
				.getInt(MSG_NUMBER_COLOR_PREF, Color.BLACK));
		smsNum.setTextSize(preferences.getInt(MSG_NUMBER_SIZE_PREF, 30));
		Typeface type2 = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), preferences.getString(MSG_NUMBER_STYLE_PREF,
				"Chococooky.ttf"));
		smsNum.setTypeface(type2);
		smsName.setTextColor(preferences
				.getInt(MSG_NAME_COLOR_PREF, Color.BLACK));
		smsName.setTextSize(preferences.getInt(MSG_NAME_SIZE_PREF, 20));
		Typeface type3 = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), preferences.getString(MSG_NAME_STYLE_PREF,
				"Chococooky.ttf"));
		smsName.setTypeface(type3);
		
	}
	
	/**
	 * Managed dialog factory: the three cached dialogs are built on the first showDialog for their
	 * id, while the colour case returns null and so builds a new picker each time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case CUSTOM_DIALOG:
			maindialog = new Dialog(this);
			maindialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			maindialog.setContentView(R.layout.edit_text_layout);
			TextView styletxt = (TextView) maindialog.findViewById(R.id.dialog_text1);
			TextView colortxt = (TextView) maindialog.findViewById(R.id.dialog_text2);
			TextView sizetxt  = (TextView) maindialog.findViewById(R.id.dialog_text3);
			styletxt.setText("Font Style");
			colortxt.setText("Font Color");
			sizetxt.setText("Font Size");
			
			// The theme's button drawable, read in onCreate, keeps the menu entries in line with
			// the rest of the app.
			sizetxt.setBackgroundResource(buttonResource);
			styletxt.setBackgroundResource(buttonResource);
			colortxt.setBackgroundResource(buttonResource);

			styletxt.setOnClickListener(dialogButtonClick);
			colortxt.setOnClickListener(dialogButtonClick);
			sizetxt.setOnClickListener(dialogButtonClick);
			return maindialog;

		case FONT_STYLE_DIALOG:
			fontdialog = new Dialog(this);
			fontdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			fontdialog.setContentView(R.layout.calllog_list_view);
			ListView fontList = (ListView) fontdialog.findViewById(R.id.listView1);
			fontList.setAdapter(new FontGalleryAdapter(this, fontlist));
			fontList.setBackgroundColor(themecolor);
			fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					// The row position indexes fontlist directly because the adapter lists the
					// same array in the same order.
					Typeface type = Typeface.createFromAsset(getAssets(),
							fontlist[position]);
					
					switch (selectedTextview) {
					case 11:
						smsBody.setTypeface(type);
						pref_editor.putString(MSG_BODY_STYLE_PREF,
								fontlist[position]);
						// Committing inside the listener makes the choice survive even if the
						// activity closes straight after.
						pref_editor.commit();
						break;
					case 22:
						smsName.setTypeface(type);
						pref_editor.putString(MSG_NAME_STYLE_PREF,
								fontlist[position]);
						pref_editor.commit();
						break;
					case 33:
						smsNum.setTypeface(type);
						pref_editor.putString(MSG_NUMBER_STYLE_PREF,
								fontlist[position]);
						pref_editor.commit();
						break;
					}
					// Closes the list after one pick; the cached dialog is shown again the next
					// time Font Style is chosen.
					fontdialog.dismiss();
				}
			});

			return fontdialog;
			
		case FONT_COLOR_DIALOG:
				// the color picker shows itself, so no managed dialog is returned
				ColorPickerDialog colorPicker = new ColorPickerDialog(this, Color.BLACK, 
				        new ColorPickerDialog.OnColorSelectedListener(){
					@Override
					public void onColorSelected(int color) {
						// Colours arrive as packed ARGB ints and are stored unchanged, the same
						// form onCreate passes to setTextColor.
						switch (selectedTextview) {
						case 11:
							smsBody.setTextColor(color);
							pref_editor.putInt(MSG_BODY_COLOR_PREF, color);
							pref_editor.commit();
							break;
						case 22:
							smsName.setTextColor(color);
							pref_editor.putInt(MSG_NAME_COLOR_PREF, color);
							pref_editor.commit();
							break;
						case 33:
							smsNum.setTextColor(color);
							pref_editor.putInt(MSG_NUMBER_COLOR_PREF, color);
							pref_editor.commit();
							break;
						}				
					}
				});
				colorPicker.show();
				return null;

		case FONT_SIZE_DIALOG:
			sizedialog = new Dialog(this);
			sizedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			sizedialog.setContentView(R.layout.seekbar_layout);
			SeekBar seekbar_size = (SeekBar) sizedialog.findViewById(R.id.seekBar_size);
			// The slider covers 0 to 100 and always opens at 50, not at the field's saved size.
			seekbar_size.setMax(100); 
			seekbar_size.setProgress(50);
			seekbar_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The dialog closes as soon as the finger lifts, so one drag is one
					// adjustment.
					sizedialog.dismiss();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// Sizes below 10 are raised to 10; for example, dragging to 4 stores and
					// applies 10, so text never shrinks to nothing.
					if (progress < 10) {
						progress = 10;
					}
					switch (selectedTextview) {
					case 11:
						// The int overload of setTextSize treats the value as scaled pixels,
						// matching how onCreate applies the saved size.
						smsBody.setTextSize(progress);
						pref_editor.putInt(MSG_BODY_SIZE_PREF, progress);
						pref_editor.commit();
						break;
					case 22:
						smsName.setTextSize(progress);
						pref_editor.putInt(MSG_NAME_SIZE_PREF, progress);
						pref_editor.commit();
						break;
					case 33:
						smsNum.setTextSize(progress);
						pref_editor.putInt(MSG_NUMBER_SIZE_PREF, progress);
						pref_editor.commit();
						break;
					}
				}
			});
			return sizedialog;

		}

		// Unknown ids get no dialog.
		return null;

	}
	
	View.OnClickListener txtviewListner = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.msg_recv_body:
				showDialog(CUSTOM_DIALOG);
				// Setting the selector after showDialog is enough, because the menu's sub-dialogs
				// read it only when the user later picks a value.
				selectedTextview = 11;	
				break;
			case R.id.msg_name:
				showDialog(CUSTOM_DIALOG);
				selectedTextview = 22;
				break;
			case R.id.msg_phoneno:
				showDialog(CUSTOM_DIALOG);
				selectedTextview = 33;
				break;
			}

		}
	};
	
	/**
	 * Handles the three menu entries: each opens its picker and then closes the menu, leaving only
	 * the picker on screen.
	 */
	View.OnClickListener dialogButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_text1:
				showDialog(FONT_STYLE_DIALOG);
				maindialog.dismiss();
				break;
			case R.id.dialog_text2:
				showDialog(FONT_COLOR_DIALOG);
				maindialog.dismiss();
				break;
			case R.id.dialog_text3:
				showDialog(FONT_SIZE_DIALOG);
				maindialog.dismiss();
				break;
			}

		}
	};
}
