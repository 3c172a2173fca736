/*
 * Supplies the rows of the font picker list, one per font file name, each drawn in its own font
 * and sized from the screen dimensions.
 */
package com.syvetor.callerid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class FontGalleryAdapter extends BaseAdapter {
	private Context ctx;
	int width, height;
	String fonts[];
	int fontsize;

	public FontGalleryAdapter(Context papaContext, String[] items) {
		ctx = papaContext;
		// Overwritten a few lines below by the same display width.
		width = ctx.getResources().getDisplayMetrics().widthPixels;
		fonts = items;
		DisplayMetrics displayMetrics = papaContext.getResources().getDisplayMetrics();
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;
		
		// Wider screens get a smaller share of the height: 720x1280 gives 1280/100 = 12, while
		// 480x800 gives 800/30 = 26.
		if(width > 480) {
			fontsize = height / 100;
		}else{
			fontsize = height / 30;
		}
	}

	@Override
	public int getCount() {
		return fonts.length;
	}

	@Override
	public Object getItem(int position) {
		// The position stands in for the item; callers index the font array themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView tv = new TextView(ctx);
		Log.d("check", "TextAdapter getView " + position);
		String t = fonts[position];
		// Drops the last four characters of the file name, so a name ending in ".ttf" is shown
		// without it.
		tv.setText(t.substring(0,t.length()-4));
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		Typeface type = Typeface.createFromAsset(ctx.getAssets(),fonts[position]);
		tv.setTypeface(type);
		tv.setPadding(0, 0, 0, 0);
		tv.setTextSize(fontsize);		
		// Each row spans the full screen width and a fifth of its height, e.g. 1280/5 = 256
		// pixels.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height / 5);
		tv.setLayoutParams(lp);
		return tv;
	}
}
