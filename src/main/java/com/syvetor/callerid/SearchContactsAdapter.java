package com.syvetor.callerid;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The dialpad's contact list: rows from the layout it is given, without a checkbox, filtered by
 * phone number so the digits typed on the dialpad find the contacts whose number holds them.
 */
public class SearchContactsAdapter extends CustomFavAddAdapter {

	/**
	 * Snapshot of the unfiltered list, taken on the first filter run after the dialpad's load hands
	 * in a list, as in the other adapters.
	 */
	private ArrayList<CustomFavourates> mOriginalNames;

	public SearchContactsAdapter(Context context, int layoutResourceId, ArrayList<CustomFavourates> entries) {
		super(context, layoutResourceId, entries);
	}

	@Override
	public synchronized void updateUI(ArrayList<CustomFavourates> entries) {
		mOriginalNames = null;
		super.updateUI(entries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = ((Activity) getContext()).getLayoutInflater().inflate(layoutResourceId, null);
			((TextView) v.findViewById(R.id.contact_names)).setTypeface(typeface);
			((TextView) v.findViewById(R.id.phone_numbers)).setTypeface(typeface);
		}
		CustomFavourates custom = getItem(position);
		((TextView) v.findViewById(R.id.contact_names)).setText(custom.ContactNames);
		((TextView) v.findViewById(R.id.phone_numbers)).setText(custom.PhoneNumbers);
		ImageView photo = (ImageView) v.findViewById(R.id.contact_photo);
		if (custom.photos != null)
			photo.setImageBitmap(custom.photos);
		else
			photo.setImageResource(profile_pic);
		return v;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				SearchContactsAdapter.super.updateUI((ArrayList<CustomFavourates>) results.values);
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				if (mOriginalNames == null) {
					mOriginalNames = new ArrayList<CustomFavourates>();
					for (int i = 0; i < getCount(); i++)
						mOriginalNames.add(getItem(i));
				}
				ArrayList<CustomFavourates> filtered = new ArrayList<CustomFavourates>();
				// Spaces, dashes and brackets are dropped from the number, so "98100" matches
				// "+91 98100-12345". An empty text keeps every contact.
				for (CustomFavourates contact : mOriginalNames) {
					if (constraint == null
							|| contact.PhoneNumbers.replaceAll("[\\s()-]", "").contains(constraint)) {
						filtered.add(contact);
					}
				}
				FilterResults results = new FilterResults();
				results.count = filtered.size();
				results.values = filtered;
				return results;
			}
		};
	}
}
