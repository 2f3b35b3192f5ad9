/*
 * Stores and loads bitmaps as PNG files, named by key, in the directory that FileIO reports for
 * images. addImageToCache creates that directory if it is missing and writes only when it is
 * writable. The read, exists, invalidate and clear methods resolve a key to a file in that same
 * directory.
 */
package com.branevex.wordcrank.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.branevex.wordcrank.WordCrank;
import com.branevex.wordcrank.framework.FileIO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDiskCache {
	private static final String TAG = "ImageDiskCache";

	/**
	 * Returns false for a null bitmap, for a directory that cannot be created or written, and for
	 * a failed write. The quality of 100 has no effect, because PNG is lossless.
	 */
	public boolean addImageToCache(Bitmap bitmap, String imageFileName) {
		boolean added = false;
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		File cacheLoc = FileIO.getImageDirectory();
		if (!cacheLoc.exists()) {
			try {
				cacheLoc = FileIO.ensureImageCache();
			} catch (IOException e) {
				if (WordCrank.DEVELOPER_MODE)
					Log.e(TAG, "ensure cache error ", e);
				return false;
			}
		}
		if (cacheLoc != null && cacheLoc.canWrite()) {
			File f = new File(cacheLoc, File.separator + imageFileName);
			try {
				out = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				added = true;
			} catch (FileNotFoundException e) {
				if (WordCrank.DEVELOPER_MODE)
					Log.e(TAG, "filenot found ", e);
			} catch (Exception e) {
				if (WordCrank.DEVELOPER_MODE)
					Log.e(TAG, "exception occurred ", e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						if (WordCrank.DEBUG)
							Log.d(TAG, "ioexception ", e);
					}
				}
			}
		}
		return added;
	}

	public Bitmap getImageFromFileCache(String imageFileName) {
		File f = getFile(imageFileName);
		if (f.exists()) {
			Bitmap b = null;
			try {
				b = BitmapFactory.decodeFile(f.getAbsolutePath());
				// A file that exists but does not decode is turned into an exception, so it is
				// logged and null is returned, the same as for a missing file. Catching Throwable
				// also covers running out of memory while decoding.
				if (b == null) {
					throw new IOException("Image could not be decoded");
				}
				return b;
			} catch (Throwable e2) {
				if (WordCrank.DEVELOPER_MODE)
					Log.e(TAG, "Error fetching from cache file", e2);
			}
		}
		return null;
	}

	public boolean exists(String key) {
		File f = getFile(key);
		return f.exists();
	}

	public File getFile(String key) {
		return new File(FileIO.getImageDirectory(), key);
	}

	public void invalidate(String key) {
		File f = getFile(key);
		f.delete();
	}

	public void clear() {
		String[] files = FileIO.getImageDirectory().list();
		// list gives null when the directory is absent, and then nothing is deleted.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = new File(FileIO.getImageDirectory(), files[i]);
				f.delete();
			}
		}
	}
}
