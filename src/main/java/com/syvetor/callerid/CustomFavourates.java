/*
 * Holds one contact for the favourites picker: id, name, number, an optional photo, and chkselect,
 * which the picker's checkbox sets.
 */
package com.syvetor.callerid;

import android.graphics.Bitmap;

public class CustomFavourates {
	
	public String contactid;
	public String ContactNames;
	public String PhoneNumbers;
	public boolean chkselect ;

	Bitmap photos ;

	public CustomFavourates(String contactId,String contactName,String phoneNumber,Bitmap photo) {
		super();
		this.contactid = contactId;
		this.ContactNames = contactName;
		this.PhoneNumbers = phoneNumber;
		this.photos = photo;
	}

	

}
