/*
 * Runs the change-photo flow. pickPhoto() opens the screen from the Contacts page dialog, answers
 * its gallery request with a generated red PNG and returns the screen. Each test then frames,
 * drags and saves the sticker, or cancels. Native graphics mode is needed so that bitmaps hold
 * real pixels for the size and colour checks.
 */
package com.syvetor.callerid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.syvetor.callerid.AppCase;
import com.syvetor.callerid.ChangePhotoActivity;
import com.syvetor.callerid.CustomImage;
import com.syvetor.callerid.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePhotoTest extends AppCase {

	private static final String NUMBER = "+91 98100 12345";
	/**
	 * Counts gallery streams opened minus those closed; it must be back to 0 after the pick,
	 * showing that each opened stream was closed.
	 */
	private int openStreams;

	/**
	 * Files are expected under a "caller id" folder on external storage, named after the contact's
	 * number.
	 */
	private static File saved(String name) {
		return new File(Environment.getExternalStorageDirectory(), "caller id/" + name);
	}

	/** Opens Change Photo from the Contacts page's dialog and answers the gallery with a photo. */
	private ChangePhotoActivity pickPhoto() {
		addContact("Asha", NUMBER);
		ContactsFrament contacts = page(launchMain(), 2);
		contacts.contactlist.performItemClick(row(contacts.contactlist, 0), 0, 0);
		clickInDialog(R.id.dialog_text3);
		ChangePhotoActivity screen = start(ChangePhotoActivity.class, nextStarted());

		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
		// A 400x200 landscape image, which the checks below expect at 224x112 inside its frame.
		Bitmap red = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Each open of the picked URI hands out a fresh stream over the same PNG bytes, so the
		// screen may open it more than once.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> {
			openStreams++;
			return new ByteArrayInputStream(png.toByteArray()) {
				@Override
				public void close() {
					openStreams--;
				}
			};
		});
		// A cancelled pick that still returns an intent leaves the screen empty.
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals(null, screen.customImageView.selectedPhoto);
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// idle() lets queued work finish before the stream count is checked.
		idle();
		assertEquals(0, openStreams);
		return screen;
	}

	@Test
	public void thePickedPhotoIsFramedMovedAndSavedAsTheContactsPicture() {
		ChangePhotoActivity screen = pickPhoto();
		CustomImage sticker = screen.customImageView.selectedPhoto;
		// On the 320 px wide screen a landscape photo is scaled to 70% of the width, 224x112, and
		// framed by 5 px of white.
		Bitmap framed = sticker.getPhoto();
		// 224 + 2 × 5 = 234 and 112 + 2 × 5 = 122; pixel (1,1) lies in the white border and
		// (117,61) at the centre of the red photo.
		assertEquals(234, framed.getWidth());
		assertEquals(122, framed.getHeight());
		assertEquals(Color.WHITE, framed.getPixel(1, 1));
		assertEquals(Color.RED, framed.getPixel(117, 61));

		float x = sticker.getCx();
		long now = SystemClock.uptimeMillis();
		// A drag from (100,50) to (130,60) is 30 px right and 10 px down, so the sticker's centre
		// x grows by 30.
		screen.customImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
		screen.customImageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 130, 60, 0));
		assertEquals(x + 30, sticker.getCx(), 0.01);

		screen.findViewById(R.id.save_image).performClick();
		assertTrue(saved(NUMBER + ".png").exists());
		// The thumbnail saved beside the full photo is what the Contacts page must show for this
		// number; the two are compared pixel by pixel below.
		Bitmap thumb = BitmapFactory.decodeFile(saved(NUMBER + "_thumb.png").getPath());
		assertEquals(MainFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());

		ContactsFrament contacts = page(launchMain(), 2);
		ImageView photo = (ImageView) row(contacts.contactlist, 0).findViewById(R.id.contact_photo);
		assertTrue(thumb.sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));
	}

	@Test
	public void cancelReturnsWithoutSaving() {
		// Cancel finishes the screen, returns to the main screen and writes no photo file.
		ChangePhotoActivity screen = pickPhoto();
		screen.findViewById(R.id.save_cancle).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(MainFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(saved(NUMBER + ".png").exists());
	}
}
