/*
 * Binds a list of SmsString entries to rows showing a photo, the sender's name or number, and one
 * line of the message body. getView, getCount and getItem all read the entries field rather than
 * the list held by ArrayAdapter, so replacing that field through updateUI is what changes the
 * rows.
 */
package com.syvetor.callerid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<SmsString> 
{
	int layoutResourceId;
	private List<SmsString> entries;
	private Context context;
	SharedPreferences preferences;
	Typeface typeface;
	int profile_pic;
	
	public MessageAdapter(Context context, int textViewResourceId, 
			                          List<SmsString> smsdata) 
	{
		super(context, textViewResourceId,smsdata);
		
		this.layoutResourceId = textViewResourceId;
		this.entries = smsdata;
		this.context = context;
		preferences=PreferenceManager.getDefaultSharedPreferences(context);
		// The font is a fixed asset here, unlike the call screen, which takes its font name from
		// preferences.
		typeface= Typeface.createFromAsset(context.getAssets(), "Chococooky.ttf");
		// The saved thumbnail resource is shown for any entry that has no photo of its own.
		profile_pic = preferences.getInt("default_pic_thumb", R.drawable.profilepic_grey);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		//inflating the row layout to fill each row
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// A new row is inflated on every call and convertView is never reused.
		View v = inflater.inflate(layoutResourceId, null);
		
		// getting the photo, name and message body views
		ImageView photo_view=(ImageView)v.findViewById(R.id.msg_photo);
		TextView name_num=(TextView)v.findViewById(R.id.name_num);
		TextView msg_line=(TextView)v.findViewById(R.id.msg_body);
		
		// applying the custom font
		name_num.setTypeface(typeface);
		msg_line.setTypeface(typeface);
		
		// Limiting the body to one line keeps every row the same height whatever the message
		// length.
		msg_line.setMaxLines(1);
		
	 	// A null entry leaves the freshly inflated row with its layout defaults.
	 	if(entries.get(position)!=null)
		{
			// The number is shown when no contact name was found.
			if(entries.get(position).name==null)
			{
				name_num.setText(entries.get(position).number);
			}
			else
			{
				name_num.setText(entries.get(position).name);
			}
			if( entries.get(position).photo!=null)
			{
				photo_view.setImageBitmap(entries.get(position).photo);
			}
			else
			{
				photo_view.setImageResource(profile_pic);
			}
	        
	        msg_line.setText(entries.get(position).body); 
		}
		return v;
	}

	/**
	 * Swaps the list that getView and getCount read, and redraws once. With notify-on-change
	 * turned off, later adapter add or remove calls do not redraw by themselves.
	 */
	public synchronized void updateUI(ArrayList<SmsString> smsList) 
	{
		    this.entries = smsList;
			this.setNotifyOnChange(false);
			notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts the list most recently installed by updateUI, or the constructor's list if
		// updateUI has not been called.
		return entries.size();
	}

	@Override
	public SmsString getItem(int position) {
		return entries.get(position);
	}
	
}
