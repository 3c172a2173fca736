/*
 * Screen for choosing contacts to add as favourites. onCreate themes the search bar and the Done
 * button, opens its own PhoneNumberDatabase, starts readContacts and binds the adapter over
 * contacts. The background load stages each contact that has a number and is not yet a favourite
 * in local_contacts, and onProgressUpdate moves it into contacts on the UI thread. Typing filters
 * the adapter, Done writes the ticked rows to the favourites table, and onDestroy closes the
 * database.
 */
package com.syvetor.callerid.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syvetor.callerid.CustomFavAddAdapter;
import com.syvetor.callerid.CustomFavourates;
import com.syvetor.callerid.PhoneNumberDatabase;
import com.syvetor.callerid.R;

import java.util.ArrayList;

public class ContactsActivity extends Activity {
	EditText searchLayout;
	Button doneButton;
	ListView contactlist;
	CustomFavAddAdapter contactAdapter;
	PhoneNumberDatabase numberDatabase;
	int FunctionOnClose = 0;
	/**
	 * contacts backs the adapter and grows only on the UI thread; local_contacts is the worker's
	 * staging list.
	 */
	ArrayList<CustomFavourates> contacts = new ArrayList<CustomFavourates>();
	ArrayList<CustomFavourates> local_contacts = new ArrayList<CustomFavourates>();

	Dialog dialog;
	CustomFavourates customContact = null;
	int contact_selected;
	boolean backpress = true;
	AsyncTask<Integer, Void, ArrayList<CustomFavourates>> asyn;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_favourates_layout);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		searchLayout = (EditText) findViewById(R.id.contactserchView);
		contactlist = (ListView) findViewById(R.id.listView1);
		doneButton = (Button) findViewById(R.id.doneButton);
		LinearLayout searchbar = (LinearLayout) findViewById(R.id.searchbar);

		contactAdapter = new CustomFavAddAdapter(this, R.layout.contact_list_item,
				contacts);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference holds a color resource id, which is resolved here to a color value.
		int color = getResources().getColor(preferences.getInt("theme_color_pref", R.color.grey_theme));
		searchbar.setBackgroundColor(color);
		searchLayout.setBackgroundColor(color);
		searchLayout.setHintTextColor(getResources().getColor(R.color.white));

		// A separate database instance for this screen; onDestroy closes it.
		numberDatabase = new PhoneNumberDatabase(getApplication());

		readContacts();
		// Always logs 0: rows reach contacts only through onProgressUpdate, which runs on this
		// same UI thread after onCreate returns.
		Log.d("contacts", "" + contacts.size());

		contactlist.setAdapter(contactAdapter);
		contactlist.setTextFilterEnabled(true);
		searchLayout.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						// The query is lowercased before filtering; the matching itself is up to
						// the adapter's filter.
						contactAdapter.getFilter().filter(
								s.toString().toLowerCase());
						contactAdapter.notifyDataSetChanged();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

		doneButton.setBackgroundColor(color);
		// Done and Back both return to MainFragmentActivity and finish, but only Done saves the
		// ticks. Done reads the full list, so ticks hidden by a search are saved too.
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < contacts.size(); i++) {
					CustomFavourates localContact = contacts.get(i);
					Log.d("check", localContact.ContactNames + " "
							+ localContact.chkselect);
					if (localContact.chkselect) {
						// Each ticked row is stored with its number, name and contact id.
						numberDatabase.mDatabaseOpenHelper
								.addContactsToFavourates(
										localContact.PhoneNumbers,
										localContact.ContactNames,
										localContact.contactid);
					}
				}

				startActivity(new Intent(getApplication(),
						MainFragmentActivity.class));
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default back handling never runs.
		startActivity(new Intent(getApplication(),
				MainFragmentActivity.class));
		finish();
	}

	public void readContacts() {
		asyn = new AsyncTask<Integer, Void, ArrayList<CustomFavourates>>() {
			@Override
			protected ArrayList<CustomFavourates> doInBackground(Integer... params) {
				String phone = null;
				StringBuffer sb = new StringBuffer();
				sb.append("......Contact Details.....");

				ContentResolver cr = getContentResolver();
				// All contacts, sorted by display name, so rows are staged in name order.
				Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
						null, null, null,
						ContactsContract.Contacts.DISPLAY_NAME);
				if (cur.getCount() > 0) {
					while (cur.moveToNext()) {
						String id = cur
								.getString(cur
										.getColumnIndex(ContactsContract.Contacts._ID));
						String name = cur
								.getString(cur
										.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

						// HAS_PHONE_NUMBER is read as a string and parsed; a value above zero
						// means the contact has at least one number.
						if (Integer
								.parseInt(cur
										.getString(cur
												.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
							Cursor pCur = cr
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ " = ?", new String[] { id },
											null);
							// Keeps only the last number, so a contact with several numbers
							// appears once, with its last one.
							while (pCur.moveToNext()) {
								phone = pCur
										.getString(pCur
												.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
							}
							pCur.close();

							// Skip contacts that are already favourites
							if(numberDatabase.mDatabaseOpenHelper.mDatabase.isOpen())
							{
								if(numberDatabase.mDatabaseOpenHelper.checkfavouratesindatabase(phone))
								{
									// Reset before continue, since continue skips the reset at the
									// end of the loop.
									phone = null;
									continue;
								}
							}

						}
						Bitmap bitmap = getContactPhoto(phone);
						
						// Contacts without any number never reach the list.
						if(phone!=null)
						{
						synchronized (local_contacts) {
						local_contacts.add(new CustomFavourates(id, name, phone,
								bitmap));
						}
						publishProgress();
						}
						// Cleared for each contact, so one without numbers does not take the
						// previous contact's number.
						phone = null;
					}
				}
				cur.close();

				return local_contacts;
			}

			// Same staging as the call log: rows move from local_contacts into the adapter's list
			// on the UI thread, under the stage's lock that the worker also holds to add.
			protected void onProgressUpdate(Void... unused) {
				super.onProgressUpdate(unused);
				synchronized (local_contacts) {
				for (int i = 0; i < local_contacts.size(); i++)
					contacts.add(local_contacts.get(i));
				contactAdapter.updateUI(contacts);
				local_contacts.clear();
				}
			}
		};
		// Runs on AsyncTask's default executor, whereas the call log load uses the thread pool
		// from Honeycomb on.
		asyn.execute(1);
	}

	@Override
	protected void onDestroy() {
		// Closes only an open database; the load also checks isOpen before each favourites lookup.
		if(numberDatabase.mDatabaseOpenHelper.mDatabase.isOpen())
            numberDatabase.mDatabaseOpenHelper.mDatabase.close();
		super.onDestroy();
	}
	
	/**
	 * Same lookup as in the call log: "<number>_thumb.png" under "caller id" on external storage,
	 * or null when it is absent.
	 */
	public Bitmap getContactPhoto(String phoneNumber)
	{
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/caller id/" + phoneNumber + "_thumb" + ".png");
		} catch (Exception e) {
		}
		return bitmap;
	}

}
