/*
 * Binds CustomContacts rows to contact_list_item views and filters them by name. The rows on show
 * live in entries, which updateUI replaces and the filter's publishResults overwrites.
 * mOriginalNames keeps the full list, so each search starts again from all contacts rather than
 * from the previous result. Rows are reused through a ViewHolder tag and drawn in a font from
 * assets.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomContactsAdapter extends ArrayAdapter<CustomContacts> implements Filterable {

	int layoutResourceId;

	private ArrayList<CustomContacts> entries;

	/**
	 * Snapshot of the unfiltered list, taken on the first filter run after updateUI hands in a
	 * list. Every later filter searches this snapshot, not the currently shown entries.
	 */
	private ArrayList<CustomContacts> mOriginalNames;
	private Context context;
	Typeface typeface;
	SharedPreferences preferences;
	int profile_pic;

	public CustomContactsAdapter(Context context, int textViewResourceId, ArrayList<CustomContacts> data) {
		super(context, textViewResourceId, data);

		this.layoutResourceId = textViewResourceId;
		this.entries = data;
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		typeface = Typeface.createFromAsset(context.getAssets(), "Chococooky.ttf");
		// Read once at construction, falling back to the grey drawable when the preference is
		// absent.
		profile_pic = preferences.getInt("default_pic_thumb", R.drawable.profilepic_grey);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;
		if (convertView == null) {
			// Needs the context to be an Activity; any other context makes this cast throw.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			v = inflater.inflate(R.layout.contact_list_item, null);
			holder = new ViewHolder();
			holder.item1 = (TextView) v.findViewById(R.id.contact_names);
			holder.item2 = (TextView) v.findViewById(R.id.phone_numbers);
			holder.item3 = (TextView) v.findViewById(R.id.Call_Location);
			holder.item4 = (TextView) v.findViewById(R.id.Call_Opreator);
			holder.imageView = (ImageView) v.findViewById(R.id.contact_photo);

			// The font is applied only when a row is first inflated; reused rows keep it.
			holder.item1.setTypeface(typeface);
			holder.item2.setTypeface(typeface);
			holder.item3.setTypeface(typeface);
			holder.item4.setTypeface(typeface);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		CustomContacts custom = entries.get(position);
		if (custom != null) {
			holder.item1.setText(custom.ContactNames);
			holder.item2.setText(custom.PhoneNumbers);
			holder.item3.setText(custom.numberLocation);
			holder.item4.setText(custom.numberOperator);

			// The placeholder is set on every bind, so a reused row never shows a previous
			// contact's photo.
			if (custom.photos != null) {
				holder.imageView.setImageBitmap(custom.photos);
			} else {
				holder.imageView.setImageResource(profile_pic);
			}
		}

		return v;
	}

	/**
	 * Notify-on-change is switched off so later base-adapter add or remove calls do not redraw by
	 * themselves. This call still redraws once, and drops the search snapshot of the old list.
	 */
	public synchronized void updateUI(ArrayList<CustomContacts> entries) {
		this.entries = entries;
		// Clearing the snapshot makes the next filter run copy this new list instead of searching
		// the old one.
		mOriginalNames = null;
		this.setNotifyOnChange(false);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public CustomContacts getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	

	
	 @Override
	    public Filter getFilter() {
		 
		 
	        
		 // A new Filter is built on each call, but every one reads and writes this adapter's
		 // entries and mOriginalNames; Android runs performFiltering on a worker thread and
		 // publishResults on the UI thread.
		 Filter filter = new Filter() {

	            @SuppressWarnings("unchecked")
	            @Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {
	            	// The result list becomes entries, so getCount and getView then show only the
	            	// matches.
	            	entries = (ArrayList<CustomContacts>) results.values;
	                notifyDataSetChanged();
	            }

	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {

	            	FilterResults results = new FilterResults();
	            	ArrayList<CustomContacts> FilteredArrayNames = new ArrayList<CustomContacts>();

	                // The copy is taken from whatever entries holds at this moment, which after
	                // updateUI is the full new list.
	                if (mOriginalNames == null) {
	                    mOriginalNames = new ArrayList<CustomContacts>(entries); // saves the original data in mOriginalNames
	                }

	                 // A null or empty query returns the snapshot list itself, bringing back every
	                 // contact.
	                 if (constraint == null || constraint.length() == 0) {

	                    // set the Original result to return
	                    results.count = mOriginalNames.size();
	                    results.values = mOriginalNames;
	                }
	                else {
	                	// Case-insensitive substring match on the name only, e.g. "an" matches
	                	// "Anna" and "Dan" but never a phone number; toLowerCase uses the default
	                	// locale.
	                	CharSequence constraintlocal = constraint.toString().toLowerCase();
	                    for (int i = 0; i < mOriginalNames.size(); i++) {
	                    	CustomContacts dataNames = mOriginalNames.get(i);
	                        if (dataNames.ContactNames.toLowerCase().contains(constraintlocal.toString())) {
	                            FilteredArrayNames.add(dataNames);
	                        }
	                    }
	                    results.count = FilteredArrayNames.size();
	                    results.values = FilteredArrayNames;
	                }
	                return results;
	            }
	        };
	        return filter;
	    }
	 

	public class ViewHolder {
		public ImageView imageView;
		public TextView item1;
		public TextView item2;
		public TextView item3;
		public TextView item4;
		public TextView item5;

	}

}
