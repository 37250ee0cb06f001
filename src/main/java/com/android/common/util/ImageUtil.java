/*
 * Writes a Bitmap to a file path, choosing JPEG or PNG from the extension.
 * TypeConvert.BitmapToBytes uses the same format choice.
 */
package com.android.common.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	public static void saveBitmapToFile(String fullFileName, String extname,
			Bitmap bmp) throws IOException {
		// Opening the stream replaces any file already at this path, and an open failure throws
		// IOException to the caller.
		FileOutputStream out = new FileOutputStream(fullFileName);
		try {
			bmp.compress(getCompressFormat(extname), 100, out);
			out.flush();
		} finally {
			// Closing in finally frees the file even when compress or flush throws, and the
			// exception still reaches the caller.
			out.close();
		}
	}

	// JPEG for jpg/jpeg, PNG for anything else.
	static Bitmap.CompressFormat getCompressFormat(String extname) {
		if (extname != null && (extname.equalsIgnoreCase("jpg")
				|| extname.equalsIgnoreCase("jpeg")))
			return Bitmap.CompressFormat.JPEG;
		return Bitmap.CompressFormat.PNG;
	}
}
