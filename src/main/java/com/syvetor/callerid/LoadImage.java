package com.syvetor.callerid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picked image at a requested size without decoding more pixels than needed.
 */
public class LoadImage {

	/**
	 * Reads the image bounds, decodes with the largest power-of-two sample size that keeps the
	 * image at least reqWidth x reqHeight, then scales it to exactly that size. For example, a
	 * 1000x2000 image asked for at 160x320 is decoded at 250x500 (sample size 4) and scaled down.
	 * Returns null when the image cannot be read.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Context context, Uri uri, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
					&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap sampled = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (sampled == null)
				return null;
			return Bitmap.createScaledBitmap(sampled, reqWidth, reqHeight, true);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
