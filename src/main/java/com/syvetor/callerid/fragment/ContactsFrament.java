/*
 * Shows the device's phone contacts as a themed, searchable list and offers per-contact actions in
 * a popup. Loading runs in a background task that queries the contacts provider and, for each
 * phone number, adds geocoded location, carrier name, an area-code lookup from the app's database
 * and an optional thumbnail from external storage. Finished entries go into a staging list that
 * the UI thread drains into the adapter's list, so the screen fills in during the query. Tapping a
 * row opens a dialog whose buttons share one click listener; that listener finds the contact again
 * through the stored row position. Deleting a contact clears the list and starts a new load.
 */
package com.syvetor.callerid.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.syvetor.callerid.ChangePhotoActivity;
import com.syvetor.callerid.CustomContacts;
import com.syvetor.callerid.CustomContactsAdapter;
import com.syvetor.callerid.PhoneNumberDatabase;
import com.syvetor.callerid.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("NewApi")
public class ContactsFrament extends Fragment{
	/**
	 * Intent extra key under which the selected number is passed to ChangePhotoActivity.
	 */
	public static String PHOTO_NUMBER="com.syvetor.callerid.PHOTO_NUMBER";
	final int PICK_FROM_GALLERY = 1;
	final int CUSTOM_DIALOG = 0;
	ListView contactlist;
	TextView msg;
	TextView change_img;
	TextView add_to_fav;
	TextView delete_contact;
	TextView call;
	/**
	 * Row position from the last item click, used later by the dialog's button listener; it
	 * indexes the adapter, so it refers to the list as currently filtered.
	 */
	int contact_selected;
	/**
	 * The load now running; each readContacts call cancels the previous one and replaces it.
	 */
	AsyncTask<Integer, Void, ArrayList<CustomContacts>> asyn;
	PhoneNumberUtil phoneUtil;
	PhoneNumberToCarrierMapper carrierMapper;
	PhoneNumberOfflineGeocoder geocoder;
	PhoneNumberDatabase.DictionaryOpenHelper dictionaryOpenHelper;
	View v;
	/**
	 * Backing list of the adapter, touched only on the UI thread.
	 */
	ArrayList<CustomContacts> contacts = new ArrayList<CustomContacts>();
	/**
	 * Staging list shared by the background load and the UI thread; every access holds its
	 * monitor.
	 */
	ArrayList<CustomContacts> local_contacts = new ArrayList<CustomContacts>();
	CustomContactsAdapter contactAdapter;
	CustomContacts customContact = null;
	EditText inputSearch;
	EditText searchLayout;
	Context mContext;
	Dialog dialog;
	SharedPreferences prefrences;
	int color ; 
	int profile_pic ;
	int buttonResource;
	/**
	 * Static, so the listener set by setFavourateListener is shared by all instances and must be
	 * set before a favourite is added.
	 */
	static FavourateAddedListener fav;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        mContext = getActivity();
        contactAdapter = new CustomContactsAdapter(mContext,R.layout.contact_list_item,contacts);
        // Takes the helper from the static database of MainFragmentActivity, so that database must
        // exist before this fragment is created.
        dictionaryOpenHelper=MainFragmentActivity.numberDatabase.mDatabaseOpenHelper;
        phoneUtil = PhoneNumberUtil.getInstance();
        carrierMapper = PhoneNumberToCarrierMapper.getInstance();
        geocoder =PhoneNumberOfflineGeocoder.getInstance();
        prefrences  = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The preference stores a color resource id, not a color, so it is resolved here; with no
        // saved value the grey theme color is used.
        color = mContext.getResources().getColor(prefrences.getInt("theme_color_pref", R.color.grey_theme));
        profile_pic = prefrences.getInt("default_pic_thumb", R.drawable.profilepic_grey);
        buttonResource = prefrences.getInt("dialpad_button_theme", R.drawable.dialpad_btn_grey);
        // The read uses the number tools, so it starts after they are set.
        readContacts();
    }
	public static void setFavourateListener(FavourateAddedListener listener){
 		fav = listener;
 	}
     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	
        v = inflater.inflate(R.layout.contact_list_view, container, false);
        // Applies the theme color read in onCreate to the search bar and its field.
        contactlist = (ListView) v.findViewById(R.id.listView1);
        searchLayout = (EditText) v.findViewById(R.id.contactserchView);
        LinearLayout searchbar =  (LinearLayout) v.findViewById(R.id.searchbar);
        searchbar.setBackgroundColor(color);
        searchLayout.setBackgroundColor(color);
        searchLayout.setHintTextColor(getResources().getColor(R.color.white));
        contactlist.setAdapter(contactAdapter);
        contactlist.setTextFilterEnabled(true);
        contactlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				Log.d("check",""+position);
				contact_selected=position;
				// The dialog is built fresh on every tap and its views replace the fields from the
				// previous tap.
				final CustomContacts localContact=contactAdapter.getItem(contact_selected);
				dialog = new Dialog(mContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);
				call = (TextView) dialog.findViewById(R.id.dialog_text1);
				msg = (TextView) dialog.findViewById(R.id.dialog_text2);
				change_img = (TextView) dialog.findViewById(R.id.dialog_text3);
				add_to_fav = (TextView) dialog.findViewById(R.id.dialog_text4);
				delete_contact = (TextView) dialog.findViewById(R.id.dialog_text5);
				// The favourite button is hidden when this number is already stored as a
				// favourite.
				if(dictionaryOpenHelper.checkfavouratesindatabase(localContact.PhoneNumbers)){
					add_to_fav.setVisibility(View.GONE);
				}
				call.setBackgroundResource(buttonResource);
				msg.setBackgroundResource(buttonResource);
				change_img.setBackgroundResource(buttonResource);
				add_to_fav.setBackgroundResource(buttonResource);
				delete_contact.setBackgroundResource(buttonResource);
				call.setText("Make a Call");
				msg.setText("Create Message");
				change_img.setText("Change Photo");
				add_to_fav.setText("Add to Favourites");
				delete_contact.setText("Delete Contact");
				// All five buttons share one listener, which tells them apart by view id.
				call.setOnClickListener(dialogButtonClick);
				msg.setOnClickListener(dialogButtonClick);
				change_img.setOnClickListener(dialogButtonClick);
				add_to_fav.setOnClickListener(dialogButtonClick);
				delete_contact.setOnClickListener(dialogButtonClick);
				dialog.show();
			}
		});
        searchLayout.addTextChangedListener(new TextWatcher() {
        	@Override
        	public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        		/*Set filter*/
        		contactAdapter.getFilter().filter(cs.toString().toLowerCase());
        		contactAdapter.notifyDataSetChanged();
        	}
        	
        	@Override
        	public void beforeTextChanged(CharSequence arg0, int arg1,
        			int arg2, int arg3) {
        	}
        	
        	@Override
        	public void afterTextChanged(Editable arg0) {
        	}
        });
        
        return v;
    }
	
 
    public void readContacts() {
    	// A load still running stops adding once cancelled here, and what it staged is dropped,
    	// so no entry comes twice.
    	if (asyn != null)
    		asyn.cancel(true);
    	synchronized(local_contacts){
    		local_contacts.clear();
    	}
    	asyn = new AsyncTask<Integer, Void, ArrayList<CustomContacts>>() {
			@Override
			protected ArrayList<CustomContacts> doInBackground(
					Integer... params) {
                ContentResolver cr = mContext.getContentResolver();
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,ContactsContract.Contacts.DISPLAY_NAME);
                String numberOperator=null,location=null;
                Bitmap bp = null;
            	// With an empty cursor the loop is skipped and the cursor is just closed.
            	if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                        // Contacts whose HAS_PHONE_NUMBER value is zero are skipped without a
                        // second query.
                        if (Integer.parseInt(cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        		// Region used when a stored number has no international prefix; a
                        		// number such as "+1 ..." keeps its own country code.
                        		String regionCodeOffline="IN";
                            // Second query fetches only the phone rows whose CONTACT_ID matches
                            // this contact, so a contact with two numbers yields two list entries.
                            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",  new String[]{id}, null);
                                String phone = null,state = null;
                            	while (pCur.moveToNext()) {
                            		phone = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                	Phonenumber.PhoneNumber numberProto = null;
                                	try{
                                		numberProto = phoneUtil.parse(phone, regionCodeOffline);
                                		// Location starts as the geocoder text in English; the
                                		// carrier name comes from the same parsed number.
                                		String descriptionForNumber = geocoder.getDescriptionForNumber(numberProto, Locale.ENGLISH);
                                		location=descriptionForNumber;
                                		numberOperator=carrierMapper.getNameForNumber(numberProto, Locale.ENGLISH);
                                		String localnumber=numberProto.getNationalNumber()+"";
                                  	// The area-code lookup runs only while the app database is
                                  	// open; otherwise location stays the plain geocoder text.
                                  	if(dictionaryOpenHelper.mDatabase.isOpen()){
                                		// Country code 91 takes the first four digits of the
                                		// national number, code 1 the first three; for example
                                		// national number 9876543210 gives area code "9876". The
                                		// stored text from the lookup is placed before the
                                		// geocoder text.
                                		if(numberProto.getCountryCode()==91&&localnumber.length()>4){
                               				String areacode = localnumber.substring(0,4);
                               				state = dictionaryOpenHelper.checknumberindatabase(areacode);
                               				// If the lookup returns null, concat throws, the
                               				// exception below is caught, and location keeps the
                               				// geocoder text set earlier.
                               				location = state.concat(descriptionForNumber);
                              			}else if(numberProto.getCountryCode()==1&&localnumber.length()>3){
                               				String areacode = localnumber.substring(0,3);
                               				state = dictionaryOpenHelper.checknumberindatabase(areacode);
                               				location = state.concat(descriptionForNumber);
                              			}
                                		}
                                	}catch(NumberParseException e){
                                		
                                	}catch(java.lang.NullPointerException e){
                                		
                                	}
                            		try{
                                		// Thumbnail lookup uses the raw number string as stored in
                                		// the contact, not the parsed form.
                                		bp = getContactPhoto(phone);
                                	}catch(FileNotFoundException exception){
                                		Log.i("catch", exception.getMessage());
                                	}
                            		// Each number is handed to the UI thread as soon as it is
                            		// built, so the list fills in while the query runs.
                            		// onProgressUpdate drains local_contacts, so the list returned
                            		// at the end holds only entries not yet drained. The add and the
                            		// drain hold the list's lock, so no entry is lost between them.
                            		if(phone!=null){
                                		synchronized(local_contacts){
                                		// Checked while the lock is held, so after cancellation no
                                		// further entry is staged for the UI; break leaves the
                                		// loop over this contact's numbers.
                                		if (isCancelled())
                                			break;
                                		local_contacts.add(new CustomContacts(id, name, phone,location,numberOperator, bp));
                                		}
                                		publishProgress();
                                	}
                            		// Reset for each number so a number whose parse fails does not
                            		// inherit the previous number's location, carrier or photo.
                            		numberOperator=null;
                                	location=null;
                                	bp = null;
                            	}
                            pCur.close();
                            }
                        }
                    }
                cur.close();
                
                return local_contacts;
                   }
            @Override
        	protected void onProgressUpdate(Void... values) {
        		// Runs on the UI thread; moves every staged entry into the adapter's list,
        		// refreshes the adapter, then empties the staging list under the same lock.
        		super.onProgressUpdate(values);
        		synchronized(local_contacts){
        		for(int i=0;i<local_contacts.size();i++){
        			contacts.add(local_contacts.get(i));
        		}
        		contactAdapter.updateUI(contacts);
        		local_contacts.clear();
        		}
        	}		
        };
        // From Honeycomb on, AsyncTask defaults to a serial executor, so the thread pool is used
        // to keep this load from waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	          asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,1);
	    else
	          asyn.execute(1);
    	}
    @Override
    public void onDestroy() {
    	// Interrupts the load and makes its isCancelled check stop further staging.
    	asyn.cancel(true);
    	super.onDestroy();
    }
    /**
     * Deletes every raw contact with the given contact ID in one batch; the number argument is not
     * used, and on failure the stack trace is printed and nothing else happens.
     */
    public static void deleteContact(ContentResolver contentResolver, String number, String contactID) {
	    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
	    String[] args = new String[]{contactID};
	    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
	      .withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?", args)
	      .build());
	    try {
	        contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
	    } catch (RemoteException e) {
	        e.printStackTrace();
	    } catch (OperationApplicationException e) {
	        e.printStackTrace();
	    }
	}
    public Bitmap getContactPhoto(String phone) throws FileNotFoundException{		
    	String imageInSD= null;
		try{
			// Path is the "caller id" folder on external storage plus the number and "_thumb.png";
			// for example "12345" gives ".../caller id/12345_thumb.png".
			imageInSD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/caller id/" +phone +"_thumb"+".png";
		}
		catch(Exception e){
		}	
    	Bitmap photo = null;
    	if(imageInSD!=null)
		try{ 
			// decodeFile gives null when the file is missing or cannot be decoded, so a contact
			// without a saved thumbnail gets a null bitmap.
			photo = BitmapFactory.decodeFile(imageInSD);
		}catch(Exception e){
		}
		return photo;
    }
    
    View.OnClickListener dialogButtonClick = new View.OnClickListener() {
    	
 		@Override
 		public void onClick(View v) {
 			 // Looks the contact up again by the stored position rather than keeping the object
 			 // from the item click.
 			 final CustomContacts localContact=contactAdapter.getItem(contact_selected);
 			switch (v.getId()){
 				case R.id.dialog_text1:
 					// ACTION_CALL dials straight away rather than opening the dialer, which needs
 					// the call permission.
 					Intent intent = new Intent(android.content.Intent.ACTION_CALL);
 					intent.setData(Uri.parse("tel:" + localContact.PhoneNumbers));
 					mContext.startActivity(intent);
 					dialog.dismiss();
 					break;
 				case R.id.dialog_text2:
 					Intent intent1 = new Intent(android.content.Intent.ACTION_SENDTO);
 					intent1.addCategory(Intent.CATEGORY_DEFAULT);
 					// setData after setType clears the type on Intent, so only the sms: URI
 					// reaches the target activity.
 					intent1.setType("vnd.android-dir/mms-sms");
 					intent1.setData(Uri.parse("sms:"+localContact.PhoneNumbers));
 					mContext.startActivity(intent1);
 					dialog.dismiss();
 					 break; 
 				case R.id.dialog_text3:
 					Intent intent2 = new Intent(mContext,ChangePhotoActivity.class);
					intent2.putExtra(PHOTO_NUMBER,localContact.PhoneNumbers);
					mContext.startActivity(intent2);
 					dialog.dismiss();
 					break;
 				case R.id.dialog_text4:
 					// Adding happens only while the database is open; the listener is told so
 					// other screens can refresh, and the dialog closes in either case.
 					if (dictionaryOpenHelper.mDatabase.isOpen()){
	        	    	dictionaryOpenHelper.addContactsToFavourates(localContact.PhoneNumbers, localContact.ContactNames, localContact.contactid);
	        	    	fav.onFavourateAdded();
					}
 					dialog.dismiss();
 					break; 
 				case R.id.dialog_text5:
 			          AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			          alert.setTitle("Delete");
			          alert.setMessage("Do you really want to delete Contact "+localContact.ContactNames);
			          alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int whichButton) {
			        	   // After deleting, the list is emptied, handed to the adapter and reloaded
			        	   // from the provider so the removed contact disappears.
			        	   deleteContact(mContext.getContentResolver(), localContact.PhoneNumbers, localContact.contactid);
				  			// contacts is emptied before the reload because onProgressUpdate only
				  			// appends.
				  			contacts.clear();
				  			contactAdapter.updateUI(contacts);
				  			readContacts();
			           }
			          });
			          alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int whichButton) {

			           }
			          });
			          alert.show();
 					// The action dialog closes right away; the confirmation dialog stays on screen
 					// independently.
 					dialog.dismiss();
 					break;
 				default:
 					break;	
 			}
 		}
 	};
}
