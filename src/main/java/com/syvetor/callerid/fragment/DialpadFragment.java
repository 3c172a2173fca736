/*
 * Builds a phone dialer screen: a twelve-key grid types into a text field, a back key deletes at
 * the cursor, and a call key dials the typed text. onCreate reads theme preferences and starts a
 * background read of the device contacts, while onCreateView inflates the layout, applies that
 * theme and wires the listeners, so onCreate must run first. Each edit of the field filters the
 * contact list through contactAdapter, and tapping a listed contact dials its number. The
 * visiblity flag, shared by the click handlers, records whether the key grid is shown, so show and
 * hide animations run only on a change of state.
 */
package com.syvetor.callerid.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvetor.callerid.CustomFavourates;
import com.syvetor.callerid.R;
import com.syvetor.callerid.SearchContactsAdapter;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DialpadFragment extends Fragment{

	Context mContext;
	/**
	 * Key labels in grid order; ButtonAdapter builds one button per entry, and each button's id is
	 * its index here. Index 9 holds the combined label, so that key inserts "*" on a tap and "+"
	 * on a long press, while every other key inserts its own label, e.g. index 10 inserts "0".
	 */
	String numberArr[]={"1","2","3","4","5","6","7","8","9","* +","0","#"};
	EditText dialview;
	ButtonAdapter buttonAdapter;
	GridView gridView;

	ImageButton backButton,callButton,addContact,hideButton;
	View view;
	RelativeLayout dialpad;

	Animation slideup,slidedown;

	/**
	 * True while the key grid is shown; set in onCreateView and flipped only by
	 * buttonClickListener.
	 */
	Boolean visiblity;

	SharedPreferences preferences;
	/**
	 * buttonResource is a drawable id read from preferences, while colorResource holds the
	 * resolved color value, because the stored color id is passed through getColor in onCreate.
	 */
	int buttonResource,colorResource;

	// Read by the deleting thread, so each change must reach it.
	volatile boolean backpressed;

	SearchContactsAdapter contactAdapter;
	ListView contactlist;

	ImageView transparentView;
	/**
	 * contacts backs contactAdapter and is changed only in onProgressUpdate; local_contacts is the
	 * buffer that the background read fills under its own lock.
	 */
	AsyncTask<Integer,Void,ArrayList<CustomFavourates>> asyn;
	ArrayList<CustomFavourates> contacts=new ArrayList<CustomFavourates>();
	ArrayList<CustomFavourates> local_contacts=new ArrayList<CustomFavourates>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity, used for the adapters, the preferences and for starting the call and
		// add-contact screens.
		mContext=getActivity();
		buttonAdapter=new ButtonAdapter(mContext);
		contactAdapter=new SearchContactsAdapter(mContext, R.layout.contact_list_item, contacts);

		preferences=PreferenceManager.getDefaultSharedPreferences(mContext);
		buttonResource=preferences.getInt("dialpad_button_theme", R.drawable.dialpad_btn_grey);
		colorResource=getResources().getColor(preferences.getInt("theme_color_pref", R.color.grey_theme));

		slideup= AnimationUtils.loadAnimation(mContext, R.drawable.slide_in_up);
		slidedown= AnimationUtils.loadAnimation(mContext, R.drawable.slide_out_up);

		// Started here rather than in onCreateView, so the contacts load once per fragment
		// instance and not on each rebuild of the view.
		readContacts();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view=inflater.inflate(R.layout.dialpad_layout, container, false);

		gridView=(GridView)view.findViewById(R.id.number_grid);
		dialview=(EditText)view.findViewById(R.id.dialview);
		backButton=(ImageButton)view.findViewById(R.id.backPress);
		callButton=(ImageButton)view.findViewById(R.id.callButton);
		addContact=(ImageButton)view.findViewById(R.id.addButton);
		hideButton=(ImageButton)view.findViewById(R.id.hideButton);
		dialpad=(RelativeLayout)view.findViewById(R.id.dialpad);
		contactlist=(ListView)view.findViewById(R.id.listView1);

		transparentView=(ImageView)view.findViewById(R.id.transparent_view);

		addContact.setOnClickListener(buttonClickListener);
		backButton.setOnClickListener(buttonClickListener);
		callButton.setOnClickListener(buttonClickListener);
		hideButton.setOnClickListener(buttonClickListener);

		addContact.setBackgroundResource(buttonResource);
		callButton.setBackgroundResource(buttonResource);
		hideButton.setBackgroundResource(buttonResource);
		gridView.setBackgroundColor(colorResource);
		dialpad.setBackgroundColor(colorResource);
		dialview.setBackgroundColor(colorResource);
		gridView.setAdapter(buttonAdapter);
		gridView.setVisibility(View.VISIBLE);
		// The grid starts shown, which matches visiblity being set to true below.
		gridView.startAnimation(slideup);

		transparentView.setOnClickListener(buttonClickListener);

		dialview.setOnClickListener(buttonClickListener);
		visiblity=true;

		contactlist.setAdapter(contactAdapter);
		contactlist.setTextFilterEnabled(true);

		// keep the soft keyboard hidden while still allowing cursor placement
		dialview.setInputType(InputType.TYPE_NULL);
		// setTextIsSelectable needs API 11, so it is only called on those versions.
		if(Build.VERSION.SDK_INT>=11){

			dialview.setRawInputType(InputType.TYPE_CLASS_TEXT);
			dialview.setTextIsSelectable(true);
		}

		// holding the back button keeps deleting characters every 200 ms
		backButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					backpressed=true;
					
					// Created on the UI thread, so this Handler posts to the main looper and each
					// deletion runs on the thread where the views may be touched.
					final Handler handler=new Handler();
					
					// Each ACTION_DOWN starts a new thread; it stops once the flag is cleared and
					// its current 200 ms sleep ends.
					Thread t=new Thread(){
						public void run() {

							// Runs until ACTION_UP or ACTION_CANCEL clears the flag; with one
							// deletion per 200 ms, a one-second hold removes about five characters.
							while(backpressed){


								handler.post(new Runnable() {
									
									@Override
									public void run() {
										// Removes the character just before the cursor: with
										// "12345" and the cursor at 3, str becomes "1245". setText
										// moves the cursor, so setSelection puts it back at 2. At
										// position 0 nothing is removed.
										String str=dialview.getText().toString();
										int pos=dialview.getSelectionStart();

										if(pos>0){
											str=str.substring(0, pos-1)+str.substring(pos);
											dialview.setText(str);
											dialview.setSelection(pos-1);
										}
									}
								});

								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

							}
						};
					};

					t.start();

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					backpressed=false;
				}

				// Returning true consumes the touch, so the later ACTION_UP or ACTION_CANCEL of
				// the same press comes back to this listener.
				return true;
			}
		});

		dialview.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Each change filters again with the full current text, not only the character
				// just typed.
				contactAdapter.getFilter().filter(s.toString());
				contactAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable prefix) {

			}
		});

		contactlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				CustomFavourates favourates=contactAdapter.getItem(position);
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// Dials the selected row's stored number directly through ACTION_CALL.
				callIntent.setData(Uri.parse("tel:"+favourates.PhoneNumbers));
				mContext.startActivity(callIntent);
			}
		});
		return view;
	}

	OnClickListener buttonClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.transparent_view:

				// Tapping the overlay only hides the grid; a tap while the grid is hidden does
				// nothing.
				if(visiblity){

					gridView.startAnimation(slidedown);

					gridView.setVisibility(View.GONE);
					transparentView.setVisibility(View.GONE);
					hideButton.setImageResource(R.drawable.dialpad_open);
					visiblity=false;
				}

				break;

			case R.id.dialview:

				// Tapping the number field only reopens the grid; dialpad is animated too, so the
				// whole panel slides in.
				if(!visiblity){

					gridView.startAnimation(slideup);
					dialpad.startAnimation(slideup);

					gridView.setVisibility(View.VISIBLE);
					transparentView.setVisibility(View.VISIBLE);
					hideButton.setImageResource(R.drawable.dialpad_close);
					visiblity=true;
				}

				break;

			case R.id.hideButton:

				// The hide button toggles both ways, with the same steps the overlay and field
				// handlers use.
				if(visiblity){

					gridView.startAnimation(slidedown);

					gridView.setVisibility(View.GONE);
					transparentView.setVisibility(View.GONE);
					hideButton.setImageResource(R.drawable.dialpad_open);
					visiblity=false;
				}else{

					gridView.startAnimation(slideup);
					dialpad.startAnimation(slideup);

					gridView.setVisibility(View.VISIBLE);
					transparentView.setVisibility(View.VISIBLE);
					hideButton.setImageResource(R.drawable.dialpad_close);
					visiblity=true;

				}

				break;
			case R.id.callButton:

				// An empty field places no call.
				if(dialview.getText().length()>0){
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// fromParts encodes "#", which would otherwise start a URI fragment.
					callIntent.setData(Uri.fromParts("tel", dialview.getText().toString(), null));
					callIntent.putExtra("callmode", "callloggenerator class");
					mContext.startActivity(callIntent);
				}

				break;

			case R.id.addButton:

				Intent intentAdd = new Intent(mContext,AddContact.class);
				// Passes the typed text, which may be empty, to the add-contact screen.
				intentAdd.putExtra("PhoneNumber", dialview.getText().toString());
				mContext.startActivity(intentAdd);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Supplies one themed Button per numberArr entry; getItem and getItemId both return the
	 * position itself.
	 */
	public class ButtonAdapter extends BaseAdapter {

		private Context context;

		public ButtonAdapter(Context c) {
			context=c;
		}

		public int getCount() {
			return numberArr.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}


		public View getView(final int position, View convertView, ViewGroup parent) {

			Button btnView=null;

			// Style and listeners are set only when a new Button is built. A recycled view gets
			// this position's label and id, and its listeners read the key from the id.
			if(convertView==null){

				btnView = new Button(context);
				btnView.setText(numberArr[position]);
				btnView.setTextColor(Color.WHITE);
				btnView.setBackgroundResource(buttonResource);
				btnView.setGravity(Gravity.CENTER);
				btnView.setTextSize(30);

				btnView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Inserts at the cursor rather than appending, so digits can be placed in
						// the middle of a number.
						int pos=dialview.getSelectionStart();

						String str;

						if(v.getId()==9){

							str="*";
						}else
							str=numberArr[v.getId()];

						dialview.getText().insert(pos, str);
					}
				});

				btnView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						int pos=dialview.getSelectionStart();

						String str;

						if(v.getId()==9){

							str="+";
						}else
							str=numberArr[v.getId()];

						dialview.getText().insert(pos, str);
						return true;
					}
				});

			}else{
				btnView=(Button) convertView;
				btnView.setText(numberArr[position]);
			}

			// Set for new and recycled buttons alike, because both key listeners choose the
			// inserted text by this id.
			btnView.setId(position);
			return btnView;	
		}
	}

	public void readContacts(){

		// doInBackground runs off the UI thread and walks every contact sorted by display name;
		// for each one whose HAS_PHONE_NUMBER is above zero, it queries that contact's phone rows.
		// A contact with two numbers yields two entries that share id and name.
		asyn= new AsyncTask<Integer ,Void, ArrayList<CustomFavourates>>() {

			@Override
			protected ArrayList<CustomFavourates> doInBackground(Integer... params) {

				StringBuffer sb = new StringBuffer();
				sb.append("......Contact Details.....");
				ContentResolver cr = mContext.getContentResolver(); 
				Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME);  
				Bitmap bit_thumb=null;
				String id,name, phoneNumber ;
				if (cur.getCount() > 0) { 
					while (cur.moveToNext()) { 
						id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
						name = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
						// HAS_PHONE_NUMBER is read as a string and parsed, so contacts marked 0
						// are skipped without a phone query.
						if (Integer.parseInt(cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

							Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null); 
							while (pCur.moveToNext()) { 
								phoneNumber = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
								// The photo is looked up by number, so each number of a contact
								// gets its own file check.
								bit_thumb=getContactPhoto(phoneNumber);
								if(phoneNumber!=null){
									synchronized(local_contacts){
										local_contacts.add(new CustomFavourates(id,name,phoneNumber,bit_thumb));
									}
									// Each number triggers an update; onProgressUpdate moves the
									// buffered rows into contacts and empties the buffer under the
									// buffer's lock, so each row is appended once and none is lost.
									publishProgress();
								}
							}
							// Closed per contact, so phone cursors do not pile up over the outer
							// loop.
							pCur.close(); 
						}
					}
				}
				cur.close();
				return local_contacts;
			}
			
			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
				// Runs on the UI thread, so contacts, which backs the adapter, is only ever
				// changed there.
				synchronized(local_contacts){
				for(int i=0;i<local_contacts.size();i++){
					contacts.add(local_contacts.get(i));
				}
				contactAdapter.updateUI(contacts);
				local_contacts.clear();
				}
			}
		};

		asyn.execute(1);
	}

	/**
	 * Looks for a PNG named after the number in the "caller id" folder of external storage; for
	 * example, number 555 maps to ".../caller id/555_thumb.png". A missing or unreadable file
	 * gives null and any exception is swallowed, so callers must accept a null photo.
	 */
	public Bitmap getContactPhoto(String phoneNumber){

		Bitmap image = null;
		try {

			image = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/caller id/"+phoneNumber+"_thumb"+".png");


		} catch (Exception e) {
		}
		return image;
	}


}
