/*
 * Plain holder for one message's contact name, number, body, date and photo; the constructor takes
 * body before date.
 */
package com.syvetor.callerid;

import android.graphics.Bitmap;

public class SmsString {

	public String name, number, date, body;
	public Bitmap photo;

	public SmsString(String name, String number, String body, String date,
			Bitmap photo) {
		this.name = name;
		this.number = number;
		this.date = date;
		this.body = body;
		this.photo = photo;
	}

}
