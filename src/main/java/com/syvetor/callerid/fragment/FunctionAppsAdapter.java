/*
 * Supplies the rows of the slide-out function menu, each showing an icon and a label taken from a
 * FunctionList. The constructor works out the icon size and theme colour once. getView reuses row
 * views through a ViewHolder stored in the view's tag and alternates row backgrounds by position.
 * The context must be an Activity, because getView casts it to get a layout inflater.
 */
package com.syvetor.callerid.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetor.callerid.R;

import java.util.ArrayList;
import java.util.List;

public class FunctionAppsAdapter extends BaseAdapter {
	List<FunctionList> funList;
	Context context;
	LinearLayout.LayoutParams lp;
	int width;
	int height;
	int color;

	public FunctionAppsAdapter(ArrayList<FunctionList> fun_list, Activity context) {
		funList = fun_list;
		this.context = context;
		DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
		width = dMetrics.widthPixels;
		height = dMetrics.heightPixels;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		color = context.getResources().getColor(
				prefs.getInt("theme_color_pref", R.color.grey_theme));

		// The icon square is a tenth of the shorter screen side, e.g. a 720x1280 screen gives
		// 72x72 pixels.
		if (width < height) {
			lp = new LinearLayout.LayoutParams(width / 10, width / 10);
		} else
			lp = new LinearLayout.LayoutParams(height / 10, height / 10);

	}

	@Override
	public final int getCount() {
		return funList.size();
	}

	@Override
	public final Object getItem(int position) {
		return funList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = ((Activity) context).getLayoutInflater().inflate(
					R.layout.function_list_item, null);
			holder = new ViewHolder();
			holder.icon = ((ImageView) v.findViewById(R.id.app_icon_view));
			holder.name = ((TextView) v.findViewById(R.id.app_name_view));
			// Layout params are set only on newly inflated rows; recycled rows keep the ones they
			// already have.
			holder.icon.setLayoutParams(lp);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		FunctionList info = funList.get(position);
		holder.icon.setImageResource(info.icon);
		holder.name.setText(info.funName);
		// Odd positions get the theme colour and even ones grey; it is set on every bind because a
		// recycled row keeps its old background.
		if (position % 2 == 1)
			v.setBackgroundColor(color);
		else
			v.setBackgroundColor(context.getResources()
					.getColor(R.color.grey));

		return v;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}

}
