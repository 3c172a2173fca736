/*
 * Holds one call-log row: id, name, number, date, duration, operator and location text, plus the
 * call-type icon and an optional contact photo, which CustomCallogAdapter reads directly.
 */
package com.syvetor.callerid;

import android.graphics.Bitmap;

public class CustomCallog {

	public String call_id;
	public String contact_name;
	public String  contact_nunber;
	/**
	 * An icon bitmap, not a code; the adapter shows it as an image.
	 */
	Bitmap call_type;
	String call_date;
	String call_duration;
	String call_operator;
	String call_location;
	Bitmap contact_photo;

	public CustomCallog(String callid, String name, String nunber, Bitmap type, String date, String duration, String operator, String location, Bitmap photo) {
		
		this.call_id = callid;
		this.contact_name = name;
		this.contact_nunber = nunber;
		this.call_type = type;
		this.call_date = date;
		this.call_duration = duration;
		this.call_operator = operator;
		this.call_location = location;
		this.contact_photo = photo;

	}
}
