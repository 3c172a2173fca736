/*
 * Holds one contact's id, name, phone number and photo as a plain value object.
 */
package com.syvetor.callerid;

import android.graphics.Bitmap;

public class FavourateContacts {

	public String contactid, ContactNames, PhoneNumbers;
	Bitmap photos;

	public FavourateContacts(String contactids, String contactName,
			String contactnumber, Bitmap contactphotos) {
		contactid = contactids;
		ContactNames = contactName;
		PhoneNumbers = contactnumber;
		photos = contactphotos;
	}

}
