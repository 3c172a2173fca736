/*
 * Previews the incoming-call screen and lets the user pick the font and colour of its five text
 * labels. onCreate reads theme resources and the saved style from default preferences, applies
 * them, and wires two buttons to showDialog. onCreateDialog builds a font list or a colour picker.
 * Each choice is applied to all five labels and committed under CALL_TEXT_STYLE_PREF or
 * CALL_TEXT_COLOR_PREF. End-call and back both finish the screen; back first shows a loaded
 * interstitial.
 */
package com.syvetor.callerid;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chiralcode.colorpicker.ColorPickerDialog;
import com.syvetor.callerid.fragment.AdWrapperActivity;

public class EditDisplayScreen extends AdWrapperActivity{

	Button changeColorButton ;
	Button changeStyleButton ;
	Dialog fontdialog;
	Dialog sizedialog;

	/**
	 * The colour is saved as an ARGB int and the style as an asset file name from fontlist.
	 */
	public static final String CALL_TEXT_COLOR_PREF="call_text_color_pref";
	public static final String CALL_TEXT_STYLE_PREF="call_text_style_pref";
	SharedPreferences preferences ;
	SharedPreferences.Editor pref_editor ;
	int buttonResource ;
	int profile_back ;
	TextView callType,textNum,textName,callLocation,callOperator;
	/**
	 * Ids for showDialog; a Dialog returned for an id is built once by onCreateDialog and reused
	 * on later calls.
	 */
	final int FONT_STYLE_DIALOG = 1 ;
	final int FONT_COLOR_DIALOG = 2 ;
	final int FONT_SIZE_DIALOG = 3 ;
	int selectedTextview = 0;
	int themecolor ;
	/**
	 * Asset font file names; the row position in the font list indexes this array in the click
	 * handler.
	 */
	final String[] fontlist=new String[] {
			"After Cheret Bold.ttf","Alice_in_Wonderland.ttf",
			"Chococooky.ttf","Dbbrnms.ttf",
			"Happy Sans.ttf","JellySpread.ttf",
	        "Junebug.ttf",
	        "Littlelo.ttf","Montez-Regular.ttf",
	           "PTS76F.ttf",
	          "tabitha.ttf",
	          "TheKingsoftheHouse.ttf",
              "Turtles.ttf"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_call_interface);
		textNum=(TextView)findViewById(R.id.incoming_phoneno);
		textName=(TextView)findViewById(R.id.incoming_name);
		callType=(TextView)findViewById(R.id.call_type);
		callLocation=(TextView)findViewById(R.id.Call_Location);
		callOperator=(TextView)findViewById(R.id.Call_Opreator);
		changeColorButton = (Button)findViewById(R.id.changeColorButton);
		changeStyleButton = (Button)findViewById(R.id.changeStyleButton);

		preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
		// Saved drawable ids for the caller picture and button background, with grey ones if
		// unset.
		profile_back=preferences.getInt("default_pic_back",R.drawable.profileback_grey);
		buttonResource = preferences.getInt("dialpad_button_theme", R.drawable.dialpad_btn_grey);
        // theme_color_pref holds a colour resource id, which is turned into a colour value here.
        themecolor = getResources().getColor(preferences.getInt("theme_color_pref",
				R.color.grey_theme));
		changeColorButton.setBackgroundResource(buttonResource);
			changeStyleButton.setBackgroundResource(buttonResource);
		pref_editor = preferences.edit();
		ImageView background = (ImageView)findViewById(R.id.caller_image);
		Button endcall = (Button)findViewById(R.id.endcall_btn);
		Button recvcall = (Button)findViewById(R.id.recvcall_btn);

	background.setImageResource(profile_back);

		recvcall.setBackgroundResource(R.drawable.rcvcall_btn_bg);
		endcall.setBackgroundResource(R.drawable.cutcall_btn_bg);
		// Must run after the five labels are found and preferences are loaded.
		setDisplayResources();
		endcall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditDisplayScreen.this.finish();
			}
		});
	
		changeColorButton.setOnClickListener(dialogButtonClick);
		changeStyleButton.setOnClickListener(dialogButtonClick);
	
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case FONT_STYLE_DIALOG:
			// Built only on the first request; later taps show this same dialog and listener.
			fontdialog = new Dialog(EditDisplayScreen.this);
			fontdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			fontdialog.setContentView(R.layout.calllog_list_view);
			ListView fontList=(ListView) fontdialog.findViewById(R.id.listView1);
		fontList.setBackgroundColor(themecolor);

			fontList.setAdapter(new FontGalleryAdapter(EditDisplayScreen.this, fontlist));
		    fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		        {
		        	Typeface type = Typeface.createFromAsset(getAssets(),
		                    fontlist[position]);
		        	callType.setTypeface(type);
		        	textName.setTypeface(type);
		        	textNum.setTypeface(type);
		        	callLocation.setTypeface(type);
		        	callOperator.setTypeface(type);
			        pref_editor.putString(CALL_TEXT_STYLE_PREF, fontlist[position]);
					// commit writes before returning, so the choice is stored even if the screen
					// closes next.
					pref_editor.commit();
					
		        	fontdialog.dismiss();
		        }   
		    }); 
			dialog = fontdialog;
			break;
		case FONT_COLOR_DIALOG:
			// the color picker is shown directly; no managed dialog is returned
			ColorPickerDialog cp = new ColorPickerDialog(this, Color.BLACK , new ColorPickerDialog.OnColorSelectedListener(){				
				@Override
				public void onColorSelected(int color) {
					callType.setTextColor(color);
		        	textName.setTextColor(color);
		        	textNum.setTextColor(color);
		        	callLocation.setTextColor(color);
		        	callOperator.setTextColor(color);
					pref_editor.putInt(CALL_TEXT_COLOR_PREF, color);
					pref_editor.commit();
				}
			});
			// The picker opens at black whatever colour is saved. Because null is returned,
			// nothing is cached, and each tap builds a new picker.
			cp.show();
			
			break;
		}
		return dialog;
	}
	View.OnClickListener dialogButtonClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons share this listener and are told apart by view id.
			switch (v.getId()){
			case R.id.changeColorButton:
				showDialog(FONT_COLOR_DIALOG);
				break;
			case R.id.changeStyleButton:
				showDialog(FONT_STYLE_DIALOG);
				break;
			}
		}
	};
	@Override
	public void onBackPressed() {
	
		// interstitial is tried first, and fbInterstitialAd only if that one is not loaded. The ad
		// that is shown is reloaded, and finish runs whether or not an ad is shown.
		if(interstitial!=null && interstitial.isLoaded()){
            interstitial.show();
            loadAdmobInterstitial();
        }
        else if(fbInterstitialAd!=null && fbInterstitialAd.isAdLoaded()){
                fbInterstitialAd.show();
                loadFBInterstitialAd();
        }
        
        finish();
		
	}
	private void setDisplayResources(){
		// With nothing saved, the labels use black and Chococooky.ttf.
		int textcolor = preferences.getInt(CALL_TEXT_COLOR_PREF, Color.BLACK);
		Typeface textstyle = Typeface.createFromAsset(getApplicationContext().getAssets(),
				preferences.getString(CALL_TEXT_STYLE_PREF, "Chococooky.ttf"));
		
		callType.setTextColor(textcolor);
		callType.setTypeface(textstyle);
		textNum.setTextColor(textcolor);
		textNum.setTypeface(textstyle);
		textName.setTextColor(textcolor);
		textName.setTypeface(textstyle);
		callLocation.setTextColor(textcolor);
		callLocation.setTypeface(textstyle);
		callOperator.setTextColor(textcolor);
		callOperator.setTypeface(textstyle);
	}

}
