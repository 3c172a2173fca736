/*
 * Shows the favourites stored in the app's SQLite database as a grid and lets the user call, text,
 * change the photo of, or remove one through a pop-up dialog. onCreate hands the shared contacts
 * list to the adapter and registers with ContactsFrament as its favourite listener. Adding a
 * favourite there calls onFavourateAdded, which clears the grid and reloads it. readContacts reads
 * rows on an AsyncTask and stages each in local_contacts under that list's lock; onProgressUpdate
 * moves staged rows into contacts on the UI thread. A grid tap records its position in
 * contact_selected, and the dialog's shared click listener reads that position later.
 */
package com.syvetor.callerid.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.syvetor.callerid.ChangePhotoActivity;
import com.syvetor.callerid.CustomContacts;
import com.syvetor.callerid.CustomFavouratesAdapter;
import com.syvetor.callerid.PhoneNumberDatabase;
import com.syvetor.callerid.R;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FavouratesFragment extends Fragment implements
		FavourateAddedListener {
	View view;
	GridView contactlist;
	CustomFavouratesAdapter adapter;
	AsyncTask<Integer, Void, ArrayList<CustomContacts>> asyn;
	EditText inputSearch;
	int buttonResource;
	int color;
	Button addButton;
	Dialog dialog;
	Context mContext;
	/**
	 * Intent extra key under which the chosen phone number is passed to ChangePhotoActivity.
	 */
	static public String PHOTO_NUMBER = "com.syvetor.callerid.PHOTO_NUMBER";
	final int PICK_FROM_GALLERY = 1;
	int contact_selected;
	final int CUSTOM_DIALOG = 0;
	/**
	 * Static, so it keeps the contact id of the last tapped cell and can be read without an
	 * instance.
	 */
	static public String selected_id;
	PhoneNumberToCarrierMapper carrierMapper;
	PhoneNumberUtil phoneUtil;
	PhoneNumberOfflineGeocoder geocoder;
	PhoneNumberDatabase.DictionaryOpenHelper dictionaryOpenHelper;

	/**
	 * Backing list given to the adapter in onCreate; rows are appended in onProgressUpdate and
	 * read by index in the dialog listener.
	 */
	ArrayList<CustomContacts> contacts = new ArrayList<CustomContacts>();
	/**
	 * Staging buffer shared by the worker thread and the UI thread; each access is synchronized on
	 * the list itself.
	 */
	ArrayList<CustomContacts> local_contacts = new ArrayList<CustomContacts>();
	CustomContacts customContact = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Relies on MainFragmentActivity having assigned numberDatabase before this fragment is
		// created; a null there throws here.
		dictionaryOpenHelper = MainFragmentActivity.numberDatabase.mDatabaseOpenHelper;
		adapter = new CustomFavouratesAdapter(mContext,
				R.layout.contact_list_item, contacts);
		ContactsFrament.setFavourateListener(this);
		phoneUtil = PhoneNumberUtil.getInstance();
		carrierMapper = PhoneNumberToCarrierMapper.getInstance();
		geocoder = PhoneNumberOfflineGeocoder.getInstance();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		buttonResource = prefs.getInt("dialpad_button_theme",
				R.drawable.dialpad_btn_grey);
		// The preference holds a colour resource id rather than a colour, so it is resolved
		// through getResources, with grey_theme as the default.
		color = getResources().getColor(
				prefs.getInt("theme_color_pref", R.color.grey_theme));
		// Loading starts only if the database is open; otherwise the grid stays empty until
		// onFavourateAdded calls readContacts.
		if (dictionaryOpenHelper.mDatabase.isOpen())
			readContacts();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.favourates_list_view, container, false);
		contactlist = (GridView) view.findViewById(R.id.listView1);
		addButton = (Button) view.findViewById(R.id.addButton);
		contactlist.setAdapter(adapter);
		contactlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg) {
				contact_selected = position;
				// contact_selected indexes contacts and is read when a dialog button is pressed,
				// so it must still name the same row then.
				selected_id = contacts.get(position).contactid;

				dialog = new Dialog(mContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);
				TextView call = (TextView) dialog
						.findViewById(R.id.dialog_text1);
				TextView msg = (TextView) dialog.findViewById(R.id.dialog_text2);
				TextView change_img = (TextView) dialog
						.findViewById(R.id.dialog_text3);
				TextView remove_fav = (TextView) dialog
						.findViewById(R.id.dialog_text4);
				TextView favourates = (TextView) dialog
						.findViewById(R.id.dialog_text5);
				// The fifth dialog entry is hidden, leaving only the four actions this screen
				// handles.
				favourates.setVisibility(View.GONE);
				call.setBackgroundResource(buttonResource);
				msg.setBackgroundResource(buttonResource);
				change_img.setBackgroundResource(buttonResource);
				remove_fav.setBackgroundResource(buttonResource);
				call.setText("Make a Call");
				msg.setText("Create Message");
				change_img.setText("Change Photo");
				remove_fav.setText("Remove Favourite");
				call.setOnClickListener(dialogButtonClick);
				msg.setOnClickListener(dialogButtonClick);
				change_img.setOnClickListener(dialogButtonClick);
				remove_fav.setOnClickListener(dialogButtonClick);
				dialog.show();
			}

		});
		addButton.setBackgroundColor(color);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactsActivity.class);
				mContext.startActivity(intent);
				// The host activity is finished right after ContactsActivity is launched.
				getActivity().finish();
			}
		});

		return view;
	}

	public void readContacts() {
		// A load still running stops adding once cancelled here, and what it staged is dropped,
		// so no row comes twice.
		if (asyn != null)
			asyn.cancel(true);
		synchronized (local_contacts) {
			local_contacts.clear();
		}
		asyn = new AsyncTask<Integer, Void, ArrayList<CustomContacts>>() {
			@Override
			protected ArrayList<CustomContacts> doInBackground(
					Integer... params) {
				Cursor cur = dictionaryOpenHelper.mDatabase.rawQuery(
						"SELECT * FROM favouratesTable", null);

				if (cur != null) {

					Log.d("check", "cursorLength" + cur.getCount());
					if (cur.getCount() > 0) {
						while (cur.moveToNext()) {

							String contactId = cur.getString(cur
									.getColumnIndex("contact_id"));
							String name = cur.getString(cur
									.getColumnIndex("contactname"));
							String phoneno = cur.getString(cur
									.getColumnIndexOrThrow("contactnumber"));
							// The thumbnail is decoded here, on the worker thread, so file reads
							// stay off the UI thread.
							Bitmap defaultPhoto = getContactPhoto(phoneno);

							// Rows with no number are skipped and never reach the grid.
							if (phoneno != null) {
								synchronized (local_contacts) {
								if (isCancelled())
									break;
								local_contacts.add(new CustomContacts(contactId,
										name,
										phoneno,
										null,
										null, defaultPhoto
										));
								}
								// Each added row triggers onProgressUpdate, which moves whatever
								// is staged at that moment, so one update may carry several rows.
								publishProgress();
							}
						}
						cur.close();
						// No onPostExecute is defined, so this return value goes unused; rows
						// reach the grid only through onProgressUpdate.
						return local_contacts;
					}
					cur.close();
				}
				return local_contacts;

			}

			@Override
			protected void onProgressUpdate(Void... values) {

				super.onProgressUpdate(values);
				// The worker adds under the same lock, so no row lands between the copy and the
				// clear.
				synchronized (local_contacts) {
				for (int i = 0; i < local_contacts.size(); i++)
					contacts.add(local_contacts.get(i));

				// The adapter is given the whole list after each batch, not only the new rows.
				adapter.updateUI(contacts);
				local_contacts.clear();
				}
			}
		};
		// On Honeycomb and later the thread pool lets this load run beside other AsyncTasks
		// instead of waiting on the serial executor; the argument 1 is not read by doInBackground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
		else
			asyn.execute(1);

	}

	@Override
	public void onDestroy() {
		// Cancelling stops the worker from staging more rows, and AsyncTask then delivers no
		// further progress updates to this destroyed fragment.
		if (asyn != null)
			asyn.cancel(true);
		super.onDestroy();
	}

	// OnClickListener for all the buttons
	View.OnClickListener dialogButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every case acts on contacts.get(contact_selected), the row recorded by the grid tap.
			switch (v.getId()) {
			case R.id.dialog_text1:
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri
						.parse("tel:"
								+ contacts.get(contact_selected).PhoneNumbers));
				mContext.startActivity(callIntent);
				dialog.dismiss();
				break;
			case R.id.dialog_text2:
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
				smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.setData(Uri.parse("sms:"
						+ contacts.get(contact_selected).PhoneNumbers));
				mContext.startActivity(smsIntent);
				dialog.dismiss();
				break;
			case R.id.dialog_text3:
				Intent newIntent = new Intent(mContext,
						ChangePhotoActivity.class);
				newIntent.putExtra(PHOTO_NUMBER,
						contacts.get(contact_selected).PhoneNumbers);
				mContext.startActivity(newIntent);
				dialog.dismiss();
				break;
			case R.id.dialog_text4:
				CustomContacts contact = contacts.get(contact_selected);
				// The favourite is deleted by its phone number, then the grid is rebuilt from the
				// database through onFavourateAdded.
				dictionaryOpenHelper.deleteFavourates(contact.PhoneNumbers);
				onFavourateAdded();
				dialog.dismiss();
			}
		}
	};

	@Override
	public void onFavourateAdded() {

		// Clearing first keeps the reloaded rows from being appended after the old ones.
		contacts.clear();
		readContacts();
		// This notify runs while the list is empty; rows return as progress updates arrive.
		adapter.notifyDataSetChanged();

	}

	/**
	 * Builds the path as the external storage root plus "/caller id/<number>_thumb.png", e.g.
	 * 5551234 gives ".../caller id/5551234_thumb.png"; a missing or unreadable file yields null,
	 * and so does any exception.
	 */
	public Bitmap getContactPhoto(String phonenumber) {
		Bitmap contactPic = null;
		try {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			path = path + "/caller id/" + phonenumber + "_thumb" + ".png";
			contactPic = BitmapFactory.decodeFile(path);

		} catch (Exception e) {
			return null;
		}
		return contactPic;
	}
}
