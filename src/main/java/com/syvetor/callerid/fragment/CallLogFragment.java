/*
 * Lists the device call log and acts on its rows. onCreate builds the adapter over callLog, reads
 * the theme preferences and the libphonenumber singletons, and calls getCallDetails. That starts a
 * background load which turns each call log row into a CustomCallog with carrier, location, time,
 * duration, photo and direction icon, and hands rows to the UI thread in batches. A tap dials the
 * row's number; a long press stores the position in contact_selected and opens a dialog whose
 * buttons dialogButtonClick handles. onResume restarts a load stopped by onPause from an empty
 * list, and a deletion also reloads everything.
 */
package com.syvetor.callerid.fragment;

import android.annotation.SuppressLint;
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
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.syvetor.callerid.CustomCallog;
import com.syvetor.callerid.CustomCallogAdapter;
import com.syvetor.callerid.PhoneNumberDatabase;
import com.syvetor.callerid.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint({ "NewApi", "ValidFragment" })
public class CallLogFragment extends Fragment {
	Context mContext;
	ListView contactlist;
	// callLog is the list the adapter shows and is only changed on the UI thread; local_callog is
	// the worker's staging list, guarded by its own lock.
	ArrayList<CustomCallog> callLog, local_callog;
	CustomCallogAdapter adapter;
	View view;
	PhoneNumberUtil phoneUtil;
	PhoneNumberToCarrierMapper carrierMapper;
	PhoneNumberOfflineGeocoder geocoder;
	PhoneNumberDatabase.DictionaryOpenHelper dictionaryOpenHelper;
	SharedPreferences preferences;
	Dialog dialog;
	TextView textView;

	int profile_pic;
	// Background drawable for the dialog's buttons, taken from preferences with a grey default.
	int buttonResource;
	CustomCallog customCallog;

	// Position of the last long-pressed row, read again by dialogButtonClick when a dialog button
	// is clicked.
	int contact_selected;

	// The current load, replaced by every getCallDetails call, so it is non-null from onCreate on;
	// onPause, onResume and onDestroy rely on that.
	AsyncTask<Integer, Void, ArrayList<CustomCallog>> asyn;

	public CallLogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		callLog = new ArrayList<CustomCallog>();
		local_callog = new ArrayList<CustomCallog>();
		adapter = new CustomCallogAdapter(mContext, R.layout.contact_list_item,
				callLog);
		// Uses the helper of the database held statically by MainFragmentActivity, which must
		// already be set when this fragment is created; the load checks whether it is open for
		// each row.
		dictionaryOpenHelper = MainFragmentActivity.numberDatabase.mDatabaseOpenHelper;

		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		profile_pic = preferences.getInt("default_pic_thumb",
				R.drawable.profilepic_grey);

		buttonResource = preferences.getInt("dialpad_button_theme",
				R.drawable.dialpad_btn_grey);

		// The background read uses the preferences and the number tools, so it starts after them.
		phoneUtil = PhoneNumberUtil.getInstance();
		carrierMapper = PhoneNumberToCarrierMapper.getInstance();
		geocoder = PhoneNumberOfflineGeocoder.getInstance();
		getCallDetails();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.calllog_list_view, container, false);
		contactlist = (ListView) view.findViewById(R.id.listView1);

		// The load started in onCreate may already have filled callLog before the view exists.
		adapter.notifyDataSetChanged();
		contactlist.setAdapter(adapter);

		contactlist.setBackgroundResource(R.color.grey);

		contactlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// The position indexes callLog directly, the adapter's backing list.
				callIntent.setData(Uri.parse("tel:"
						+ callLog.get(position).contact_nunber));
				callIntent.putExtra("callmode", "callloggenerator class");
				mContext.startActivity(callIntent);

			}
		});

		contactlist
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View clickedView, int position, long id) {

						contact_selected = position;
						CustomCallog localContact = adapter
								.getItem(contact_selected);
						dialog = new Dialog(mContext);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.custom_dialog);
						TextView call = (TextView) dialog
								.findViewById(R.id.dialog_text1);
						TextView msg = (TextView) dialog
								.findViewById(R.id.dialog_text2);
						TextView change_img = (TextView) dialog
								.findViewById(R.id.dialog_text3);
						TextView add_to_contacts = (TextView) dialog
								.findViewById(R.id.dialog_text4);
						TextView delete_call = (TextView) dialog
								.findViewById(R.id.dialog_text5);
						// Change Photo is always hidden; Add to Contacts is hidden when the call
						// log row has a cached contact name.
						change_img.setVisibility(View.GONE);
						if (localContact.contact_name != null)
							add_to_contacts.setVisibility(View.GONE);

						call.setBackgroundResource(buttonResource);
						msg.setBackgroundResource(buttonResource);
						change_img.setBackgroundResource(buttonResource);
						add_to_contacts.setBackgroundResource(buttonResource);
						delete_call.setBackgroundResource(buttonResource);

						call.setText("Make a Call");
						msg.setText("Send Message");
						change_img.setText("Change Photo");
						add_to_contacts.setText("Add to Contacts");
						delete_call.setText("Delete from Call Log");

						call.setOnClickListener(dialogButtonClick);
						msg.setOnClickListener(dialogButtonClick);
						change_img.setOnClickListener(dialogButtonClick);
						add_to_contacts.setOnClickListener(dialogButtonClick);
						delete_call.setOnClickListener(dialogButtonClick);

						dialog.show();

						return true;
					}
				});

		return view;
	}

	// One listener is shared by all five dialog rows and dispatches on view id; dialog_text3 has
	// no case, so a click on it leaves the dialog open.
	View.OnClickListener dialogButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomCallog localContact = adapter.getItem(contact_selected);
			switch (v.getId()) {
			case R.id.dialog_text1:
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"
						+ localContact.contact_nunber));

				mContext.startActivity(callIntent);
				dialog.dismiss();
				break;

			case R.id.dialog_text2:
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
				smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.setData(Uri.parse("sms:"
						+ localContact.contact_nunber));
				mContext.startActivity(smsIntent);
				dialog.dismiss();
				break;

			case R.id.dialog_text4:
				Intent addIntent = new Intent(mContext, AddContact.class);
				addIntent.putExtra("PhoneNumber", localContact.contact_nunber);
				mContext.startActivity(addIntent);
				dialog.dismiss();
				break;

			case R.id.dialog_text5:
				deleteAnEntryFromCallLog(localContact.call_id);
				dialog.dismiss();
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// cancel(true) also interrupts the worker thread; the loop stops adding at its next row.
		asyn.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Only a load still under way is stopped; onResume starts it again.
		if (asyn.getStatus() != AsyncTask.Status.FINISHED)
			asyn.cancel(true);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// True only after onPause cancelled an unfinished load; a finished load is kept, so
		// returning to the fragment does not read the log again.
		if (asyn.isCancelled()) {
			// Rows from the stopped load are dropped, and the load starts over from the first row.
			callLog.clear();
			adapter.updateUI(callLog);
			getCallDetails();
		}
	}

	@SuppressLint("NewApi")
	private void getCallDetails() {
		// Rows are staged in local_callog on the worker thread. onProgressUpdate on the UI thread
		// moves them into callLog, the adapter's list, and then clears the stage. Both hold the
		// stage's lock, so no row is added between the copy and the clear. A load still running
		// stops adding once cancelled here, and what it staged is dropped, so no row comes twice.
		if (asyn != null)
			asyn.cancel(true);
		synchronized (local_callog) {
			local_callog.clear();
		}
		asyn = new AsyncTask<Integer, Void, ArrayList<CustomCallog>>() {
			@Override
			protected ArrayList<CustomCallog> doInBackground(Integer... params) {
				String phName, call_id, phNumber, callDuration, callType;

				// All columns, in the provider's default order, which puts the newest call first.
				Cursor managedCursor = mContext.getContentResolver().query(
						CallLog.Calls.CONTENT_URI, null, null, null,
						android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
				int id = managedCursor
						.getColumnIndex(CallLog.Calls._ID);
				int name = managedCursor
						.getColumnIndex(CallLog.Calls.CACHED_NAME);
				int number = managedCursor
						.getColumnIndex(CallLog.Calls.NUMBER);
				int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
				int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
				int duration = managedCursor
						.getColumnIndex(CallLog.Calls.DURATION);

				Log.d("check", "call log " + managedCursor.getCount());
				while (managedCursor.moveToNext()) {
					call_id = managedCursor.getString(id);
					phName = managedCursor.getString(name);
					phNumber = managedCursor.getString(number);
					callType = managedCursor.getString(type);
					// Operator and location stay null when the number cannot be parsed.
					String numberOperator = null, numberLocation = null;
					Phonenumber.PhoneNumber numberProto;
					// A parse failure skips all enrichment; a NullPointerException during
					// enrichment is also swallowed, keeping whatever operator and location were
					// set before it.
					try {
						// Numbers without a leading + country code are parsed as if dialled in
						// India (region "IN").
						numberProto = phoneUtil.parse(phNumber, "IN");

						numberLocation = geocoder.getDescriptionForNumber(
								numberProto, Locale.ENGLISH);
						numberOperator = carrierMapper.getNameForNumber(
								numberProto, Locale.ENGLISH);
						// The national number as a digit string, from which the area code is cut
						// below.
						String localnumber = ""
								+ numberProto.getNationalNumber();

						// Prefix the location with the local area name for Indian and North American numbers
						if (dictionaryOpenHelper.mDatabase.isOpen()) {

							// Example: +91 9876543210 gives the national number "9876543210", so
							// "9876" is looked up and the result is put in front of the geocoder's
							// text; for country code 1 the first three digits are used.
							if (numberProto.getCountryCode() == 91
									&& localnumber.length() > 4) {
								String areacode = (String) localnumber
										.subSequence(0, 4);

								String localaddr = dictionaryOpenHelper
										.checknumberindatabase(areacode);
								numberLocation = localaddr.concat(numberLocation);
							} else if (numberProto.getCountryCode() == 1
									&& localnumber.length() > 3) {
								String areacode = (String) localnumber
										.subSequence(0, 3);

								String localaddr = dictionaryOpenHelper
										.checknumberindatabase(areacode);
								numberLocation = localaddr.concat(numberLocation);
							}
						}

					} catch (NumberParseException | NullPointerException e) {

					}

					// DATE holds milliseconds since the epoch; java.sql.Date serves here as a
					// java.util.Date for formatting.
					long callDate = managedCursor.getLong(date);
					Date callDayTime = new Date(callDate);

					String callTime;

					// With time_format_pref on, the time is 24-hour with a year-first date;
					// otherwise it is 12-hour with AM/PM and a day-first date. The newline puts
					// the date on a second line, so 14:05 shows as "14:05" or "02:05 PM".
					if (preferences.getBoolean("time_format_pref", false))
						callTime = new SimpleDateFormat("HH:mm \n yyyy-MM-dd")
								.format(callDayTime);
					else
						callTime = new SimpleDateFormat("hh:mm aa \n dd-MM-yyyy")
								.format(callDayTime);

					int durationInSec = managedCursor.getInt(duration);
					callDuration = getDurationString(durationInSec);

					// Thumbnail from external storage; null when no file exists for this number.
					Bitmap bitmap = getContactPhoto(phNumber);

					Bitmap dir = null;
					// TYPE is read as a string and parsed; any type other than outgoing, incoming
					// or missed leaves dir null, so that row gets no direction icon.
					int dircode = Integer.parseInt(callType);
					switch (dircode) {
					case CallLog.Calls.OUTGOING_TYPE:
						dir = BitmapFactory.decodeResource(
								mContext.getResources(), R.drawable.outgoing);
						break;

					case CallLog.Calls.INCOMING_TYPE:
						dir = BitmapFactory.decodeResource(
								mContext.getResources(), R.drawable.incoming);
						break;

					case CallLog.Calls.MISSED_TYPE:
						dir = BitmapFactory.decodeResource(
								mContext.getResources(), R.drawable.missed);
						break;
					}

					synchronized (local_callog) {
					if (isCancelled())
						break;
					local_callog.add(new CustomCallog(call_id, phName,
							phNumber, dir, callTime, callDuration,
							numberOperator, numberLocation, bitmap));
					}
					// One update is posted per row, but onProgressUpdate drains the whole stage,
					// so a late update can move several rows and a later one may move none.
					publishProgress();
				}

				managedCursor.close();
				return callLog;
			}
			protected void onProgressUpdate(Void... unused) {
				super.onProgressUpdate(unused);
				synchronized (local_callog) {
				for (int i = 0; i < local_callog.size(); i++)
					callLog.add(local_callog.get(i));
				adapter.updateUI(callLog);
				local_callog.clear();
				}
			}
		};

		// From Honeycomb on, the thread pool executor lets this load run beside other AsyncTasks
		// instead of waiting in the default serial queue.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
		} else {
			asyn.execute(1);
		}
	}

	// Reads "<number>_thumb.png" from the "caller id" folder at the root of external storage;
	// decodeFile returns null when the file is missing or cannot be decoded, and any exception
	// also yields null.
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

	// Deletes by _ID. Only when exactly one row is removed is the list cleared, the adapter told,
	// and the list reloaded from the start.
	public void deleteAnEntryFromCallLog(String id) {

		// The id is bound as a selection argument, so it is matched exactly against _ID.
		int res = mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls._ID + " = ?", new String[] { id });
		Log.d("check", id + " rows deleted =" + res);
		if (res == 1) {
			callLog.clear();
			adapter.updateUI(callLog);
			getCallDetails();
			Log.d("check", "log deleted");
		} else {
			Log.d("check", "log not deleted");
		}
	}

	// Formats as [h:]mm : ss, with hours shown only when non-zero. For example, 3725 s gives hours
	// 1, remainder 125, minutes 2 and seconds 5, so "1:02 : 05"; 65 s gives "01 : 05".
	private String getDurationString(int seconds) {

		int hours = (int) seconds / 3600;
		int remainder = (int) seconds % 3600;
		int minutes = remainder / 60;
		seconds = remainder % 60;

		return (oneDigitString(hours) + twoDigitString(minutes) + " : " + twoDigitString(seconds));
	}

	// Pads to at least two digits: 0 gives "00", 7 gives "07", and 42 stays "42".
	private String twoDigitString(int number) {

		if (number == 0) {
			return "00";
		}

		if (number / 10 == 0) {
			return "0" + number;
		}

		return String.valueOf(number);
	}

	// Empty for zero hours, otherwise the count followed by a colon; for example, 2 gives "2:".
	private String oneDigitString(int number) {

		if (number == 0) {
			return "";
		}

		return number + ":";
	}
}
