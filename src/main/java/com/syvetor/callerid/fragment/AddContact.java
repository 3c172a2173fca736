package com.syvetor.callerid.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syvetor.callerid.R;

import java.util.ArrayList;

/**
 * Adds a contact with a name and the number in the "PhoneNumber" extra, which can be edited, to
 * the phone's contacts. Save stores it and returns to a new main screen, whose pages read it.
 */
public class AddContact extends Activity {
	EditText nameView, numberView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact);
		nameView = (EditText) findViewById(R.id.contact_name);
		numberView = (EditText) findViewById(R.id.contact_number);
		numberView.setText(getIntent().getStringExtra("PhoneNumber"));
		Button save = (Button) findViewById(R.id.save_contact);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContact(getContentResolver(), nameView.getText().toString(),
						numberView.getText().toString());
				startActivity(new Intent(getApplication(), MainFragmentActivity.class));
				finish();
			}
		});
	}

	/**
	 * Inserts one raw contact with its name and mobile number in a single batch, as
	 * ContactsFrament.deleteContact removes one. Failures are only logged.
	 */
	public static void addContact(ContentResolver contentResolver, String name, String number) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
				.build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
				.build());
		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
}
