/*
 * Lets the user pick a gallery image for a phone number, shows it with a white border on a custom
 * view, and saves a snapshot of the layout as a PNG plus a one-fifth-scale thumbnail in a folder
 * on external storage. onCreate builds the view and starts the gallery pick at once.
 * onActivityResult decodes the chosen image through getPhoto and hands it to the view and to the
 * static src_bitmap. The save button draws relLayout into resultImage, which save writes and then
 * asks the media scanner to index. Both buttons return to the main screen and close this one.
 */
package com.syvetor.callerid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvetor.callerid.fragment.ContactsFrament;
import com.syvetor.callerid.fragment.MainFragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChangePhotoActivity extends Activity {

	/**
	 * The phone number extra plus ".png", e.g. "12345" gives "12345.png" and, below,
	 * "12345_thumb.png"; a missing extra becomes the text "null" through String.valueOf.
	 */
	String file_name;
	String file_name_thumb;

	/**
	 * Ends in a slash, so file names are appended directly to build full paths.
	 */
	final String local_path = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/caller id/").toString();

	private static final int PICK_FROM_GALLERY = 0;
	Uri mImageUri;
	Gallery filters_gallery;
	Gallery frames_gallery;

	/**
	 * Static, so the last decoded photo is kept at class level and other classes can read it
	 * without a reference to this activity.
	 */
	public static Bitmap src_bitmap;

	LinearLayout edit_options;

	LinearLayout crop_btns;
	RelativeLayout relLayout;
	public CustomImageView customImageView;
	Bitmap resultImage;
	/**
	 * Result of the last save; it holds whatever saveBitmapToSDCard returned.
	 */
	boolean saved;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		relLayout = (RelativeLayout) findViewById(R.id.customimageView);

		// Created in code and added to the container, so the snapshot taken from relLayout on save
		// includes whatever this view draws.
		customImageView = new CustomImageView(this);
		relLayout.addView(customImageView);

		file_name = new StringBuilder(String.valueOf(getIntent().getStringExtra(ContactsFrament.PHOTO_NUMBER))).append(".png").toString();
		file_name_thumb = new StringBuilder(String.valueOf(getIntent().getStringExtra(ContactsFrament.PHOTO_NUMBER))).append("_thumb").append(".png").toString();

		// The picker opens right away and its answer arrives later in onActivityResult, after the
		// buttons below are wired.
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, PICK_FROM_GALLERY);
		ImageButton save_image = (ImageButton) findViewById(R.id.save_image);
		ImageButton save_cancel = (ImageButton) findViewById(R.id.save_cancle);
		save_image.setOnClickListener(buttonClickListner);
		save_cancel.setOnClickListener(buttonClickListner);


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

		// A null intent leaves the view unchanged, and so does a result other than RESULT_OK,
		// because selectedImage then stays null.
		if (imageReturnedIntent != null) {
			Uri selectedImage = null;
			switch (requestCode) {
			case PICK_FROM_GALLERY:
				if (resultCode == RESULT_OK) {
					Log.d("test", "image from gallery");
					selectedImage = imageReturnedIntent.getData();

				}
				break;
			}
			Log.d("test", "image from gallery url " + selectedImage);
			// Without a picked image, as after a cancelled pick, there is nothing to open.
			Bitmap phoBitmap = selectedImage == null ? null : getPhoto(selectedImage);
			if (phoBitmap != null) {
				// Set only after a successful decode, so a failed pick keeps the previously picked
				// photo.
				src_bitmap = phoBitmap;
				customImageView.setSticker(src_bitmap);
			}

		}
	}

	/**
	 * Returns the picked image scaled to fit the screen and wrapped in a white border, or null
	 * when the image cannot be opened or decoding yields no bitmap.
	 */
	Bitmap getPhoto(Uri selectedImage) {
		InputStream inputStream = null;
		try {
			inputStream = getContentResolver().openInputStream(selectedImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		// Read only the image bounds to decide the target size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag decodeStream reads only the header: it fills outWidth and outHeight and
		// allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, options);
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		Log.d("test", "File image without load " + imageWidth + " , " + imageHeight);

		// The bounds read used up the first stream; a fresh one is kept so the close below ends it.
		try {
			inputStream.close();
			inputStream = getContentResolver().openInputStream(selectedImage);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap dstBitmap = null;

		// Landscape images are limited by width, portrait and square ones by height.
		if (imageWidth > imageHeight) {

			if (imageWidth > .7f) {
				// Targets 70% of the screen width, e.g. a 2000x1000 image on a 1080-wide screen
				// gives scale 756/2000 = 0.378 and a request of 756x378.
				float scale = (.7f * getWindowManager().getDefaultDisplay().getWidth()) / imageWidth;
				dstBitmap = LoadImage.decodeSampledBitmapFromResource(this, selectedImage, (int) (imageWidth * scale), (int) (imageHeight * scale));
			} else {
				dstBitmap = LoadImage.decodeSampledBitmapFromResource(this, selectedImage, (int) (imageWidth), (int) (imageHeight));
			}
		} else {

			// Heights over 40% of the screen height are scaled to that limit, e.g. 3000x4000 on a
			// 1920-high screen gives limit 768, scale 0.192 and a request of 576x768; smaller
			// images are requested at their native size.
			if (imageHeight > (.4f * getWindowManager().getDefaultDisplay().getHeight())) {
				float scale = (.4f * getWindowManager().getDefaultDisplay().getHeight()) / imageHeight;
				dstBitmap = LoadImage.decodeSampledBitmapFromResource(this, selectedImage, (int) (imageWidth * scale), (int) (imageHeight * scale));
			} else {
				dstBitmap = LoadImage.decodeSampledBitmapFromResource(this, selectedImage, (int) (imageWidth), (int) (imageHeight));
			}
		}
		if (inputStream != null)
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		Bitmap desResizeBitmap = null;
		if (dstBitmap == null) {
			desResizeBitmap = null;
		} else {
			// Draw the photo onto a white border
			Display display = getWindowManager().getDefaultDisplay();
			// The border is screen width / 60 in integer division, e.g. 1080 gives 18 px on every
			// side, so the result is 36 px wider and 36 px taller than the photo.
			float offx = display.getWidth() / 60;
			float offy = offx;
			desResizeBitmap = Bitmap.createBitmap((int) (dstBitmap.getWidth() + 2 * offx), (int) (dstBitmap.getHeight() + 2 * offy), Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(desResizeBitmap);
			// White fill comes first, then the photo is drawn at the offset, so only the margin
			// stays white.
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(dstBitmap, offx, offy, new Paint());

		}
		return desResizeBitmap;

	}

	View.OnClickListener buttonClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.save_image:
				// Captures the whole container at its current size, including the custom view and
				// any other children drawn in it.
				resultImage = Bitmap.createBitmap(relLayout.getWidth(), relLayout.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resultImage);
				relLayout.draw(canvas);
				// The files are written here, before the main screen is started and this activity
				// finishes.
				save();
				Intent intent = new Intent(ChangePhotoActivity.this, MainFragmentActivity.class);
				startActivity(intent);
				finish();
				break;
			// Cancel writes no file and only navigates back.
			case R.id.save_cancle:
				Intent cancelIntent = new Intent(ChangePhotoActivity.this, MainFragmentActivity.class);
				startActivity(cancelIntent);
				finish();
			default:
				break;
			}

		}
	};

	void save() {

		saved = saveBitmapToSDCard(resultImage);
		if (saved) {
			// Only the full-size file is announced to the media scanner; the thumbnail is not.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(local_path + file_name))));
			scanNewImageAdded();
			Toast.makeText(this, "Pic Saved in Caller ID as  " + file_name, Toast.LENGTH_LONG).show();
		} else {
			Log.d("check", "image not saved");
		}

	}

	private void scanNewImageAdded() {
		Log.i("check", "adding image to media store...");
		// The anonymous client connects itself in its instance initializer; con is already set
		// there because field initializers and initializer blocks run in textual order.
		new MediaScannerConnection.MediaScannerConnectionClient() {

			MediaScannerConnection con = new MediaScannerConnection(getApplicationContext(), this);
			{
				con.connect();
				Log.i("check", "Connection to MediaStore created...");
			}

			@Override
			public void onMediaScannerConnected() {

				// The scan can only be requested once the connection is up; the connection is
				// closed in onScanCompleted after that one file is done.
				con.scanFile(new StringBuilder(local_path).append(file_name).toString(), "image/png");
				Log.i("check", "mImageSavePath scanning started..." + local_path + file_name);
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {
				con.disconnect();
				Log.i("check", "scanning completed...");
			}

		};
	}

	/**
	 * When storage is mounted, the returned value is the thumbnail's compress result; any
	 * exception gives false, and with no mounted storage it stays false and a toast asks for an SD
	 * card.
	 */
	boolean saveBitmapToSDCard(Bitmap bitmap) {

		Boolean state = false;
		if (bitmap == null) {
			Log.d("check", "bitmap is null");

		}

		String extStorageState = Environment.getExternalStorageState();
		if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {

			File file = new File(local_path);
			boolean exists = file.exists();
			if (!exists) {
				// mkdirs also creates any missing parent folders of "caller id".
				file.mkdirs();
			}
			FileOutputStream out;
			try {
				out = new FileOutputStream(new StringBuilder(local_path).append(file_name).toString());
				// PNG is lossless, so the quality argument 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();

				FileOutputStream out_thumb;
				Bitmap thumb_bitmap=null;
				if (bitmap != null) {
					Matrix m = new Matrix();
					// Scales each side to 20%, e.g. a 1080x1500 snapshot gives a 216x300
					// thumbnail; the true flag smooths it with filtering.
					m.setScale(.2f, .2f);
					 thumb_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
					
				}

				out_thumb = new FileOutputStream(new StringBuilder(local_path).append(file_name_thumb).toString());
				state = thumb_bitmap.compress(Bitmap.CompressFormat.PNG, 100, out_thumb);
				out_thumb.flush();
				out_thumb.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				state = false;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				state = false;
			}catch (Exception e) {
				e.printStackTrace();
				state = false;
			}
			


		} else {

			Toast.makeText(this, "Please insert SD Card", Toast.LENGTH_LONG).show();
		}
		return state;
	}

}
