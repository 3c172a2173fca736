/*
 * Binds CustomCallog rows to call_log_list_item views drawn in a font loaded from assets. The
 * adapter keeps its own entries list, and its count, item and add methods use that list rather
 * than the base class storage, so updateUI simply swaps the list and redraws. getView reuses rows
 * through a ViewHolder kept in each view's tag.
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

public class CustomCallogAdapter extends ArrayAdapter<CustomCallog> {

	int layoutResourceId;
	private ArrayList<CustomCallog> entries;
	private Context context;
	Typeface typeface;
	SharedPreferences preferences;
	/**
	 * Read once in the constructor, falling back to the grey drawable; a later change to the
	 * preference is seen only by a new adapter.
	 */
	int profile_pic;

	public CustomCallogAdapter(Context context, int textViewResourceId, ArrayList<CustomCallog> data) {
		super(context, textViewResourceId, data);
		this.layoutResourceId = textViewResourceId;
		this.entries = data;
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		typeface = Typeface.createFromAsset(context.getAssets(), "Chococooky.ttf");
		profile_pic = preferences.getInt("default_pic_thumb", R.drawable.profilepic_grey);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;
		if (convertView == null) {
			// Needs the context to be an Activity; any other context makes this cast throw.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			v = inflater.inflate(R.layout.call_log_list_item, null);
			holder = new ViewHolder();
			holder.item1 = (TextView) v.findViewById(R.id.Caller_Names);
			holder.item2 = (TextView) v.findViewById(R.id.Caller_Numbers);
			holder.item3 = (ImageView) v.findViewById(R.id.Call_Type);
			holder.item4 = (TextView) v.findViewById(R.id.Call_Time);
			holder.item5 = (TextView) v.findViewById(R.id.Call_Duration);
			holder.item6 = (TextView) v.findViewById(R.id.Call_Opreator);
			holder.item7 = (TextView) v.findViewById(R.id.Call_Location);
			holder.imageView = (ImageView) v.findViewById(R.id.Caller_Photo);

			// The font is set only when a row is created, and reused rows keep it; item3 is an
			// ImageView, so it gets no font.
			holder.item1.setTypeface(typeface);
			holder.item2.setTypeface(typeface);
			holder.item4.setTypeface(typeface);
			holder.item5.setTypeface(typeface);
			holder.item6.setTypeface(typeface);
			holder.item7.setTypeface(typeface);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		CustomCallog custom = entries.get(position);
		if (custom != null) {
			// With a name, the name goes on top and the number below it; without one, the number
			// takes the top line and the second line is hidden. Visibility is set in both branches
			// because rows are reused.
			if (custom.contact_name != null) {
				holder.item1.setText(custom.contact_name);
				holder.item2.setText(custom.contact_nunber);
				holder.item2.setVisibility(View.VISIBLE);
			} else {
				holder.item1.setText(custom.contact_nunber);
				holder.item2.setVisibility(View.GONE);

			}

			holder.item3.setImageBitmap(custom.call_type);
			// String concatenation shows a missing date as the text "null" instead of clearing the
			// field.
			holder.item4.setText("" + custom.call_date);
			holder.item5.setText(custom.call_duration);
			holder.item6.setText(custom.call_operator);
			holder.item7.setText(custom.call_location);

			// The placeholder is set on every bind, so a reused row never keeps the photo of an
			// earlier contact.
			if (custom.contact_photo != null) {
				holder.imageView.setImageBitmap(custom.contact_photo);
			} else {
				holder.imageView.setImageResource(profile_pic);
			}

		}

		return v;
	}

	public void updateUI(ArrayList<CustomCallog> entries) {
		this.entries = entries;
		this.notifyDataSetChanged();
	}

	@Override
	public void add(CustomCallog album) {
		// Appends to the adapter's own list without redrawing; the row shows up on the next
		// notifyDataSetChanged.
		entries.add(album);
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public CustomCallog getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list changes.
		return position;
	}

	public class ViewHolder {
		public ImageView imageView;
		public TextView item1;
		public TextView item2;
		public ImageView item3;
		public TextView item4;
		public TextView item5;
		public TextView item6;
		public TextView item7;

	}

}
