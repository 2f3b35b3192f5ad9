/*
 * Finds and creates the app's image and cache directories on external storage, and opens files and
 * bitmaps through them. On a RECENT_VERSION build the directories sit under the storage from
 * WordCrank.getExternalStorage(), kept in the static SDCARD_DIR that all four path methods share.
 * Otherwise they are fixed paths under the external storage root, and the two get methods also
 * fall back to that root when the lookup returns null. writeFile creates the cache directory on
 * demand through ensureCache, while readFile only resolves the path. loadImage names a file after
 * the last URL segment and tries the disk cache first; on a miss it downloads and decodes the
 * image and stores it.
 */
package com.branevex.wordcrank.framework;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.branevex.wordcrank.WordCrank;
import com.branevex.wordcrank.common.ImageDiskCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileIO
{
	AssetManager assets;
	ImageDiskCache diskCache;

	public static final File EXTERNAL_DIRECTORY = Environment.getExternalStorageDirectory();
	public static final String IMAGE_DIRECTORY = "data/com.example.piledup/";
	public static final String IMAGE_PATH = "images/";
	private static final String TAG = "FileIO";
	public static final String CACHE_DIRECTORY = "data/com.example.piledup/cache/";
	public static final String CACHE_PATH = "cache/";
	/**
	 * Null means either that the lookup has not run yet or that it found nothing, so a null result
	 * is looked up again on each call.
	 */
	private static File SDCARD_DIR = null;

	public FileIO(AssetManager assets)
	{
		this.assets = assets;
		diskCache = new ImageDiskCache();
	}

	public static File getExternalFile(String path)
	{
		return new File(EXTERNAL_DIRECTORY, path);
	}

	public static File getCacheDirectory()
	{

		// on recent versions prefer the app's external storage, otherwise a fixed path on external storage
		if (WordCrank.RECENT_VERSION)
		{
			if (SDCARD_DIR == null)
			{
				SDCARD_DIR = WordCrank.getExternalStorage();
			}

			if (SDCARD_DIR != null)
			{
				return new File(SDCARD_DIR, FileIO.CACHE_PATH);
			}
		}
		return new File(EXTERNAL_DIRECTORY, FileIO.CACHE_DIRECTORY);
	}

	public static File getImageDirectory()
	{
		// on recent versions prefer the app's external storage, otherwise a fixed path on external storage
		if (WordCrank.RECENT_VERSION)
		{
			if (SDCARD_DIR == null)
			{
				SDCARD_DIR = WordCrank.getExternalStorage();
			}

			if (SDCARD_DIR != null)
			{
				return new File(SDCARD_DIR, FileIO.IMAGE_PATH);
			}
		}
		// The extra separator after IMAGE_DIRECTORY, which already ends in "/", gives a doubled
		// slash, which File collapses into one.
		return new File(EXTERNAL_DIRECTORY, FileIO.IMAGE_DIRECTORY + File.separator + FileIO.IMAGE_PATH);
	}

	/**
	 * Returns null when the media is not mounted read-write or, on recent versions, when there is
	 * no app storage. mkdirs also returns false when the directory already exists, so after the
	 * first call the log fires every time, but the path is still returned.
	 */
	public static File ensureImageCache() throws IOException
	{
		File pathToDirectory = null;
		if (isExternalStorageAvailable())
		{
			if (WordCrank.RECENT_VERSION)
			{
				if (SDCARD_DIR == null)
				{
					SDCARD_DIR = WordCrank.getExternalStorage();
				}

				if (SDCARD_DIR != null)
				{
					pathToDirectory = new File(SDCARD_DIR, IMAGE_PATH);
				}
			}
			else
			{
				pathToDirectory = new File(EXTERNAL_DIRECTORY, IMAGE_DIRECTORY + File.separator + IMAGE_PATH);
			}

			if (pathToDirectory != null && !pathToDirectory.mkdirs())
			{
				if (WordCrank.DEVELOPER_MODE)
				{
					Log.e("wordcrank", "imagedir mkdirs failed");
				}
			}
		}
		else
		{
			if (WordCrank.DEVELOPER_MODE)
			{
				Log.e("wordcrank", "external storage not available");
			}
		}

		return pathToDirectory;
	}

	/**
	 * Same steps as ensureImageCache, for the cache directory; writeFile calls it when the
	 * directory is missing.
	 */
	public static File ensureCache() throws IOException
	{
		File pathToCacheDirectory = null;
		if (isExternalStorageAvailable())
		{
			if (WordCrank.RECENT_VERSION)
			{
				if (SDCARD_DIR == null)
				{
					SDCARD_DIR = WordCrank.getExternalStorage();
				}

				if (SDCARD_DIR != null)
				{
					pathToCacheDirectory = new File(SDCARD_DIR, CACHE_PATH);
				}
			}
			else
			{
				pathToCacheDirectory = new File(EXTERNAL_DIRECTORY, CACHE_DIRECTORY);
			}

			if (pathToCacheDirectory != null && !pathToCacheDirectory.mkdirs())
			{
				if (WordCrank.DEVELOPER_MODE)
				{
					Log.e("wordcrank", "cachedir mkdirs failed");
				}
			}
		}
		else
		{
			if (WordCrank.DEVELOPER_MODE)
			{
				Log.e("wordcrank", "external storage not available");
			}
		}

		return pathToCacheDirectory;
	}

	/**
	 * Only MEDIA_MOUNTED counts: read-only media is reported as unavailable, because the callers
	 * need to create directories.
	 */
	private static boolean isExternalStorageAvailable()
	{
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}
		else
		{
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		if (WordCrank.DEBUG)
		{
			Log.v("wordcrank", "Media mounted " + mExternalStorageAvailable + " writable " + mExternalStorageWriteable);
		}
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}

	public InputStream readAsset(String fileName) throws IOException
	{
		return assets.open(fileName);
	}

	public InputStream readFile(String fileName) throws IOException
	{
		// The directory is not created here, so a missing file or directory throws
		// FileNotFoundException.
		return new FileInputStream(getCacheDirectory().getAbsolutePath() + File.separator + fileName);
	}

	/**
	 * Returns null rather than throwing when the directory cannot be made or is not writable, so
	 * callers must check for null. An existing file of the same name is overwritten.
	 */
	public OutputStream writeFile(String fileName) throws IOException
	{
		File pathToCacheDirectory = FileIO.getCacheDirectory();
		if (!pathToCacheDirectory.exists())
		{
			// it doesn't exist (yet), let's try to ensure it
			try
			{
				// ensureCache can itself return null when storage is not writable; the null check
				// below covers that.
				pathToCacheDirectory = ensureCache();
			}
			catch (IOException e)
			{
				if (WordCrank.DEVELOPER_MODE)
				{
					Log.e("wordcrank", "ensure cache error ", e);
				}
				return null;
			}
		}
		return pathToCacheDirectory != null && pathToCacheDirectory.canWrite() ? new FileOutputStream(pathToCacheDirectory.getAbsolutePath() + File.separator + fileName) : null;
	}

	public Bitmap loadImage(String url)
	{

		Bitmap bitmap = null;
		// Uses the text after the last "/", e.g. "a/b/pic.png" gives "pic.png"; a URL with no "/"
		// is used whole. Two URLs ending in the same name share one cache entry.
		final String filename = url.substring(url.lastIndexOf("/") + 1);
		if (diskCache.exists(filename))
		{
			if (WordCrank.DEBUG)
			{
				Log.i(TAG, "file exists");
			}
			bitmap = diskCache.getImageFromFileCache(filename);
		}

		// Also covers a cache entry that exists but could not be read back.
		if (bitmap == null)
		{
			bitmap = loadImageFromUrl(url);
			if (bitmap != null)
			{
				diskCache.addImageToCache(bitmap, filename);
			}
		}

		return bitmap;
	}

	private Bitmap loadImageFromUrl(String url)
	{
		URL myFileUrl;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is;
		try
		{
			myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);
			if (bitmap == null)
			{
				// A failed decode is turned into an exception so that it takes the same path as
				// network errors; every failure returns null.
				throw new IOException("Image could not be decoded");
			}

			is.close();
		}
		catch (Throwable t)
		{
			if (WordCrank.DEBUG)
			{
				Log.e(TAG, "Exception downloading image", t);
			}
			bitmap = null;
		}
		finally
		{
			// Releases the connection, also when a failed read or decode left its stream open.
			if (conn != null)
			{
				conn.disconnect();
			}
		}

		return bitmap;
	}
}
