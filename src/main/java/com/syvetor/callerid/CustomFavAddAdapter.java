/*
 * Shows contacts as rows with a checkbox so the user can tick favourites, and narrows the list by
 * name as the user types. getView binds each CustomFavourates to a recycled row through a
 * ViewHolder. A click on the box writes its state straight into that item's chkselect, so ticks
 * live in the items and survive scrolling and filtering. getFilter searches a snapshot of the list
 * and publishResults points entries at the matches; getCount and getItem read entries, so they
 * follow whichever list is current.
 */
package com.syvetor.callerid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomFavAddAdapter extends ArrayAdapter<CustomFavourates> implements Filterable {
    private Context context;
    int layoutResourceId;
    private ArrayList<CustomFavourates> entries;
    SharedPreferences preferences ;
    Typeface typeface ;
    /**
     * Drawable id saved under default_pic_thumb, or profilepic_grey if none is saved; shown for
     * any contact without a photo.
     */
    int profile_pic ;

    public CustomFavAddAdapter(Context context, int layoutResourceId, ArrayList<CustomFavourates> entries) {
        super(context, layoutResourceId, entries);
        this.layoutResourceId = layoutResourceId;
        this.entries = entries;
        this.context = context;
        preferences= PreferenceManager.getDefaultSharedPreferences(context);
        // Loaded once here and shared by every row, so getView does no asset reads.
        typeface = Typeface.createFromAsset(context.getAssets(),
                "Chococooky.ttf");
        profile_pic  = preferences.getInt("default_pic_thumb", R.drawable.profilepic_grey);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        final CustomFavourates custom;
        View v = convertView;
        custom = entries.get(position);
        if (v == null) {
            // The context must be an Activity; any other Context fails this cast on the first new
            // row.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // The row layout is fixed here; layoutResourceId only reaches the ArrayAdapter base.
            v = inflater.inflate(R.layout.contact_addfav_item, null);
            holder = new ViewHolder();
            holder.item1=(TextView)v.findViewById(R.id.contact_names);
            holder.item2=(TextView)v.findViewById(R.id.phone_numbers);
            holder.box=(CheckBox)v.findViewById(R.id.checkbox);
            holder.imageView=(ImageView)v.findViewById(R.id.contact_photo);
            holder.item1.setTypeface(typeface);
            holder.item2.setTypeface(typeface);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        if (custom != null) {

            // A recycled row still shows the last item's tick, so the box is reset from this item
            // on every bind; setChecked does not trigger the click listener set below.
            holder.box.setChecked(custom.chkselect);
            Log.d("check", custom.ContactNames+" "+custom.chkselect);
            holder.item1.setText(custom.ContactNames);
            holder.item2.setText(custom.PhoneNumbers);
            holder.box.setTag(custom);
            // A fresh listener per bind captures this position's item, so a click on a reused row
            // updates the item now shown, not the one it showed before.
            holder.box.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CheckBox cb = (CheckBox) v;
                    custom.chkselect = cb.isChecked();
                    Log.d("check", custom.ContactNames+"onClick"+custom.chkselect);

                }
            });



            // Both branches set the image, so a reused row never keeps the previous contact's
            // photo.
            if(custom.photos!=null){
                holder.imageView.setImageBitmap(custom.photos);


            }else{
                holder.imageView.setImageResource(profile_pic);

            }
        }
        return v;
    }

    /**
     * This swaps in the caller's list without copying it, and that list becomes what is shown. The
     * list handed to the ArrayAdapter base class is not replaced. getCount and getItem read
     * entries only. The search snapshot of the old list is dropped.
     */
    public synchronized void updateUI(ArrayList<CustomFavourates> entries) {
        this.entries = entries;
        mOriginalNames = null;
        this.setNotifyOnChange(false);
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public CustomFavourates getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current list, so they change when the filter narrows it.
        return position;
    }

    public class ViewHolder {
        public TextView item1;
        public TextView item2;
        public ImageView imageView;
        public CheckBox box;
    }

    /**
     * A snapshot taken on the first filter run after updateUI hands in a list, so filters search
     * the list that updateUI gave last.
     */
    private ArrayList<CustomFavourates> mOriginalNames;
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,FilterResults results) {

                // For an empty query this is the snapshot itself, so entries and mOriginalNames
                // then share one list.
                entries = (ArrayList<CustomFavourates>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<CustomFavourates> FilteredArrayNames = new ArrayList<CustomFavourates>();


                // Later runs search the snapshot, not the narrowed entries, so typing 'jon' and
                // then deleting back to 'jo' widens the result again.
                if (mOriginalNames == null) {
                    mOriginalNames = new ArrayList<CustomFavourates>(entries); // saves the original data in mOriginalNames
                }


                if (constraint == null || constraint.length() == 0) {


                    results.count = mOriginalNames.size();
                    results.values = mOriginalNames;
                } else {
                    // Both sides are lowercased, so the match is a case-insensitive substring:
                    // 'jo' keeps 'John' and 'Marjorie'. ContactNames must not be null here.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalNames.size(); i++) {
                        CustomFavourates dataNames = mOriginalNames.get(i);
                        if (dataNames.ContactNames.toLowerCase().contains(constraint.toString())) {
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
}
