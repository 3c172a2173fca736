/*
 * Holds one contact row: id, name, number, the number's location and operator, and an optional
 * photo, all read directly by CustomContactsAdapter.
 */
package com.syvetor.callerid;

import android.graphics.Bitmap;

public class CustomContacts {

	public String ContactNames;
	public String PhoneNumbers;
	int contacturi;
	public String contactid;
	String numberLocation;
	String numberOperator;
	Bitmap photos;

	public CustomContacts(String id, String name, String number, String location, String operator, Bitmap photo) {
		this.contactid = id;
		this.ContactNames = name;
		this.PhoneNumbers = number;
		this.numberLocation = location;
		this.numberOperator = operator;
		this.photos = photo;

	}
}
