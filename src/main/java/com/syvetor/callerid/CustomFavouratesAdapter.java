/*
 * Shows CustomContacts as plain rows of name, number and photo, with no checkbox or filter.
 * getView reuses row views through a ViewHolder kept in the view tag. When a contact has no photo,
 * it falls back to the thumbnail saved under default_pic_thumb. getCount and getItem read entries,
 * which updateUI replaces with the caller's list before asking the list to redraw.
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

public class CustomFavouratesAdapter extends ArrayAdapter<CustomContacts> {
    private Context context;
    int layoutResourceId;
    private ArrayList<CustomContacts> entries;
    SharedPreferences preferences ;
    Typeface typeface ;
    int profile_pic ;

    public CustomFavouratesAdapter(Context context, int layoutResourceId, ArrayList<CustomContacts> entries) {
        super(context, layoutResourceId, entries);
        this.layoutResourceId = layoutResourceId;
        this.entries = entries;
        this.context = context;
        preferences= PreferenceManager.getDefaultSharedPreferences(context);
        typeface = Typeface.createFromAsset(context.getAssets(),
                "Chococooky.ttf");
        profile_pic  = preferences.getInt("default_pic_thumb", R.drawable.profilepic_grey);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder ;

        View v = convertView;
        if (v == null) {
            // Needs an Activity context; the row layout is fixed here rather than taken from
            // layoutResourceId.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(R.layout.favourate_list_item, null);
            holder = new ViewHolder();
            holder.item1=(TextView)v.findViewById(R.id.contact_names);
            holder.item2=(TextView)v.findViewById(R.id.phone_numbers);
            holder.imageView=(ImageView)v.findViewById(R.id.contact_photo);
            holder.item1.setTypeface(typeface);
            holder.item2.setTypeface(typeface);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // A null item leaves the reused row showing whatever it last held.
        CustomContacts custom = entries.get(position);
        if (custom != null) {
            holder.item1.setText(custom.ContactNames);
            holder.item2.setText(custom.PhoneNumbers);
            if(custom.photos!=null){
                holder.imageView.setImageBitmap(custom.photos);


            }else{
                // Set in both branches so a reused row never keeps the previous contact's photo.
                holder.imageView.setImageResource(profile_pic);
            }
        }
        return v;
    }

    public synchronized void updateUI(ArrayList<CustomContacts> entries) {
        // The list is used as given, not copied, and the ArrayAdapter base keeps the list passed
        // to the constructor; getCount and getItem read only this field.
        this.entries = entries;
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
        // Ids are list positions, not contact ids.
        return position;
    }

    public class ViewHolder {
        public TextView item1;
        public TextView item2;
        public ImageView imageView;
    }
}
