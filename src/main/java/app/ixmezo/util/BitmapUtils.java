/*
 * Decodes an image file into a Bitmap that is downscaled and turned upright from its EXIF
 * orientation, and also looks up a file path for a content Uri. decodeBitmap is the entry point:
 * it calls decodeScaled up to three times with growing sample sizes. Each call decodes the file,
 * then runs scaleBitmap, readExifRotation and rotateBitmapWithExif in that order. Any failure
 * inside decodeScaled becomes a null return, and that null is what triggers the next retry.
 */
package app.ixmezo.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class BitmapUtils {
	/**
	 * Divides both sides by one factor, so the aspect ratio is kept up to integer truncation: 1,
	 * 2, 4, 6 or 8 when fitting to the screen, otherwise 2.
	 */
	private static Bitmap scaleBitmap(Context context, Bitmap source,
			boolean fitToScreen) {
		Bitmap targetBitmap;
		int targetWidth = 0;
		int targetHeight = 0;
		if (fitToScreen) {
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			// Both operands are ints, so the quotient is truncated before it becomes a float: a
			// 3000-pixel source on a 1080-pixel screen gives 2, picks ratio 2 and scales to 1500
			// wide.
			float resultWidth = source.getWidth() / screenWidth;
			int ratio = 1;
			if (resultWidth >= 8.0f) {
				ratio = 8;
			} else if (resultWidth >= 6.0f) {
				ratio = 6;
			} else if (resultWidth >= 4.0f) {
				ratio = 4;
			} else if (resultWidth >= 2.0f) {
				ratio = 2;
			}

			targetWidth = source.getWidth() / ratio;
			targetHeight = source.getHeight() / ratio;
		} else {
			// 일단 2배 줄인다.
			targetWidth = source.getWidth() / 2;
			targetHeight = source.getHeight() / 2;
		}

		targetBitmap = Bitmap.createScaledBitmap(source, targetWidth,
				targetHeight, true);

		return targetBitmap;
	}

	private static Bitmap decodeScaled(Context context, String srcPath,
			boolean fitToScreen, int sampleSize) {
		try {
			// The path is first tried relative to the app's private files directory, and only if
			// that decode yields null is it tried as a path on its own.
			File sourceFile = new File(context.getFilesDir(), srcPath);
			Bitmap source;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			source = BitmapFactory.decodeFile(sourceFile.getAbsolutePath(),
					options);
			if (source == null) {
				sourceFile = new File(srcPath);
				source = BitmapFactory.decodeFile(sourceFile.getAbsolutePath(),
						options);
			}

			int rotate = 0;

			// If both decodes returned null, this call throws, and the catch below turns that into
			// a null result so decodeBitmap can retry.
			source = scaleBitmap(context, source, fitToScreen);
			// EXIF is read from whichever file was tried last.
			rotate = readExifRotation(sourceFile.getAbsolutePath(),
					source.getWidth(), source.getHeight());
			source = rotateBitmapWithExif(source, rotate);
			return source;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the input unchanged when rotate is 0, when the bitmap is null, or when the rotated
	 * copy cannot be allocated.
	 */
	private static Bitmap rotateBitmapWithExif(Bitmap source, int rotate) {
		if ((rotate != 0) && (source != null)) {
			Matrix matrix = new Matrix();
			matrix.setRotate(rotate);
			try {
				Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source
						.getWidth(), source.getHeight(), matrix, true);
				// createBitmap may hand back the source object itself, and recycling it then would
				// destroy the result, so only a distinct copy replaces and frees the original.
				if (source != rotatedBitmap) {
					source.recycle();
					source = rotatedBitmap;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}
		return source;
	}

    /**
     * Maps the EXIF orientation tag to clockwise degrees; a missing tag, an unreadable file or any
     * other orientation value gives 0.
     */
    private static int readExifRotation(String sourcePath, int width, int height) {
		int rotate = 0;
		ExifInterface ei = null;

		try {
			ei = new ExifInterface(sourcePath);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}

		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				-1);

		if (orientation != -1) {
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			default:
				rotate = 0;
				break;
			}
		}
		return rotate;
	}

	/**
	 * Stops at the first non-null result; with 7, as the widget passes, the attempts use 7, 9 and
	 * 11, and null is returned if all three fail.
	 */
	public static Bitmap decodeBitmap(Context context, String srcPath,
			boolean fitToScreen, int sampleSize) {
		Bitmap target = null;
		try {
			// 디코딩에 실패하면 SampleSize 를 늘려서 다시 시도한다.
			target = decodeScaled(context, srcPath, fitToScreen, sampleSize);
			if (target == null) {
				// Sample Size 를 2 높여서 다시 시도한다.
				target = decodeScaled(context, srcPath, fitToScreen,
						sampleSize + 2);
			}

			if (target == null) {
				// Sample Size 를 4 높여서 다시 시도한다.
				target = decodeScaled(context, srcPath, fitToScreen,
						sampleSize + 4);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}

		if (target == null)
			return null;

		return target;
	}

	/**
	 * Reads the "_data" column of the first row returned for the Uri; the cursor is closed in
	 * finally even when reading throws.
	 */
	public static String getPathFromUri(final Context context,
			final Uri contentUri) {
		final String[] projection = { "_data" };
		Cursor cursor = context.getContentResolver().query(contentUri,
				projection, null, null, null);
		try {
			cursor.moveToFirst();

			final int columnIndex = cursor.getColumnIndex("_data");
			String pathFromUri = cursor.getString(columnIndex);

			return pathFromUri;
		} finally {
			cursor.close();
		}
	}
}
