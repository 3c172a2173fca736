package com.syvetor.callerid.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.callerid.MessageAdapter;
import com.syvetor.callerid.R;
import com.syvetor.callerid.SmsString;

import java.io.FileNotFoundException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Lists the SMS inbox and opens a tapped message in a dialog with a reply button. Fonts, colors,
 * the default photo and the button theme come from the default shared preferences, which
 * SettingsActivity writes.
 */
@SuppressLint("NewApi")
public class MessageListFragment extends Fragment{
	
	/**
	 * smsList is what the adapter shows. sms is a staging list that the background read fills and
	 * each progress update drains into smsList; both hold sms's lock while they do.
	 */
	ArrayList<SmsString> smsList = new ArrayList<SmsString>();
	ArrayList<SmsString> sms = new ArrayList<SmsString>();
	Context mContext;
	MessageAdapter adapter;
	SharedPreferences preferences;
	Typeface type1, type2;
	int bodycolor, namecolor, profile_pic;
	int buttonResource;
	View view;
	AsyncTask<Integer, Void, ArrayList<SmsString>> asyn;
	int selectedSms;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The adapter is built before getSMS() starts the read, because every progress update
		// refreshes it.
		adapter = new MessageAdapter(mContext, R.layout.sms_list_item, smsList);
		
		//Getting user chosen preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Preference values are font file names inside the app's assets. createFromAsset throws if
		// the file is not there, so the default must ship with the app.
		type1 = Typeface.createFromAsset(mContext.getAssets(), preferences.getString("msg_body_style_pref", "Turtles.ttf")); 
		type2 = Typeface.createFromAsset(mContext.getAssets(), preferences.getString("msg_name_style_pref", "Turtles.ttf")); 
		bodycolor = preferences.getInt("msg_body_color_pref", Color.BLACK);
		namecolor = preferences.getInt("msg_name_color_pref", Color.BLACK);
		// These keys hold drawable resource ids written by the theme dialog. The defaults are the
		// grey theme's ids.
		profile_pic = preferences.getInt(SettingsActivity.DEFAULT_PIC_THUMB, R.drawable.profilepic_grey);
		buttonResource = preferences.getInt(SettingsActivity.DIALPAD_BUTTON_THEME, R.drawable.dialpad_btn_grey);
		// The read uses the preferences, so it starts after they are loaded.
		getSMS();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.sms_list_layout, container, false);
		final ListView smsListView = (ListView) view.findViewById(R.id.SMSList);
		smsListView.setBackgroundResource(R.drawable.main_background);
		smsListView.setAdapter(adapter);
		smsListView.setBackgroundResource(R.color.grey);
		smsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, final int pos,
					long id) {
				
				// pos indexes smsList, the same list the adapter displays, so it picks the tapped
				// message.
				selectedSms = pos;
				final Dialog dialog = new Dialog(mContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.view_sms);
				final ImageView my_photo = (ImageView)dialog.findViewById(R.id.msg_photo);
				TextView name_num = (TextView)dialog.findViewById(R.id.msg_name_num);
				TextView body = (TextView)dialog.findViewById(R.id.msg_main_body);
				
				body.setTextColor(bodycolor);
				name_num.setTextColor(namecolor);
				
				//Setting user chosen style for text
				body.setTypeface(type1);
				name_num.setTypeface(type2);
				
				final Button converse = (Button)dialog.findViewById(R.id.converse);
				
				//If contact name in the database is null, then show only number and time
				if(smsList.get(pos).name == null) {
					name_num.setText(smsList.get(pos).number+"\n"+smsList.get(pos).date+"\n");
				}else {
					name_num.setText(smsList.get(pos).name+"\n"+smsList.get(pos).number+"\n"+smsList.get(pos).date+"\n");
				}
				body.setText(smsList.get(pos).body);
				
				//If contact has photo, else they get default photo
				if(smsList.get(pos).photo != null) 
					my_photo.setImageBitmap(smsList.get(pos).photo);
				
				else
					my_photo.setImageResource(profile_pic);
				
				converse.setBackgroundResource(buttonResource);
				converse.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//Opens the messaging activity to reply to the same number
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
						smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
						smsIntent.setType("vnd.android-dir/mms-sms");
						// The sender's address goes into the sms: URI so the messaging app opens
						// addressed to that number.
						smsIntent.setData(Uri.parse("sms:"+smsList.get(pos).number));
						startActivity(smsIntent);
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
		
		return view;
	}
	
	//Async task that reads the SMS from the inbox
	public void getSMS() {

		asyn = new AsyncTask<Integer, Void, ArrayList<SmsString>>() {
			@Override
			protected ArrayList<SmsString> doInBackground(Integer... params) {
				Uri uriSMSURI = Uri.parse("content://sms/inbox");
				Cursor cur = mContext.getContentResolver().query(uriSMSURI, null, null, null, null);
				Bitmap photo =null;
				String address, name, body,  Date1;
				// Each inbox row becomes one SmsString. name is null when the address matches no
				// contact, and photo is null when no thumbnail file exists.
				while (cur.moveToNext()) {
					address = cur.getString(cur.getColumnIndex("address"));
					name = getContactName(address);
					long dateColumn = cur.getLong(cur.getColumnIndex("date"));
					body = cur.getString(cur.getColumnIndexOrThrow("body"));

					try {
						photo = getContactPhotoThumb(address);
					} catch (FileNotFoundException e1) { e1.printStackTrace(); }

					Date callDayTime = new Date(dateColumn);
					SimpleDateFormat sdf;
					// True selects the 24-hour pattern, false the 12-hour pattern with AM/PM. The
					// "\n" puts the date and the time on separate lines.
					if(preferences.getBoolean(SettingsActivity.TIME_FORMAT_PREF, false)) 
						sdf = new SimpleDateFormat("yyyy-MM-dd \n HH:mm");

					else 
						sdf = new SimpleDateFormat("dd-MM-yyyy \n hh:mm aa");
					
					Date1 = sdf.format(callDayTime);
					synchronized(sms){
						sms.add(new SmsString(name, address, body, Date1, photo));
					}
					
					//Adding the read messages to the list item by item
					publishProgress();
				} 
				cur.close();
				return sms;
			}
			
			//Updates after every single sms read from the inbox.
			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
				// Moves everything staged since the last update into smsList, then empties the
				// staging list so no message is added twice. The lock keeps the reader from
				// adding a message between the copy and the clear.
				synchronized(sms){
				for(int i=0;i<sms.size();i++){
					smsList.add(sms.get(i));
				}
				adapter.updateUI(smsList);
				sms.clear();
				}
			}
		};

		// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor. The
		// thread pool lets this read run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
		else
			asyn.execute(1);
	}
	
	@Override
	public void onDestroy() {
		//Cancelling the SMS loading task when the fragment is destroyed.
		asyn.cancel(true);
		super.onDestroy();
	}
	
	//Returns contact name for the number
	public String getContactName(String phoneNumber) {
		// Encoding keeps characters such as '+' or '#' inside one path segment of the lookup URI.
		Uri phoneUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
				Uri.encode(phoneNumber));
		
		String[] projection = new String[] {ContactsContract.Data.DISPLAY_NAME};
		String contactName = null;
		
		ContentResolver cr = mContext.getContentResolver();
		Cursor c = cr.query(phoneUri, projection, null, null, null);
		int index;
		try {
			// When no contact matches, the cursor is empty and null is returned. Callers treat
			// null as "show only the number".
			if (c.moveToFirst()) {
				index = c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
				contactName = c.getString(index);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return contactName;
	}
	
	//Returns the images stored in SD card.
	public Bitmap getContactPhotoThumb(String phoneNumber) throws FileNotFoundException {
		// Thumbnails are looked up as "<external storage>/caller id/<number>_thumb.png".
		// decodeFile returns null for a missing or unreadable file, which makes the dialog fall
		// back to the default picture.
		String imageInSD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/caller id/" +phoneNumber + "_thumb"+".png";
		Bitmap bitmap = BitmapFactory.decodeFile(imageInSD);
		return bitmap;
	}
}
