/*
 * Stores text and images as files in one fixed cache directory. Text entries use the MD5 hex of an
 * action name as the file name, so reads must use the same name as the write. Images use the last
 * path segment of their reference. Reads return null on failure, while writes only log the
 * exception.
 */
package com.lordeza.infochannel.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheResult {
	String cacheDir = "/data/data/com.lordeza.magichotels/cache/";

	public String MD5(String md5) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing with 0x100 always gives three hex digits, and substring(1, 3) keeps the
				// low two, zero-padded. Example: byte 0x0A becomes 0x10A, then "10a", then "0a".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.substring(1, 3));
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	public String getCache(String action) {

		BufferedReader lect;
		String contenu = "", s = null;

		try {
			lect = new BufferedReader(new FileReader(cacheDir + MD5(action)));
			// An empty file gives "". Each readLine overwrites contenu, so the method returns the
			// last line read.
			while (lect.ready() == true) {
				s = lect.readLine();
				contenu = s;
			}
			lect.close();
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
			// A missing or unreadable file returns null, which loadTxt checks for.
			contenu = null;
		}
		return contenu;
	}

	public void printInCache(String action, String data) {

		File f = null;
		try {
			f = new File(cacheDir + MD5(action));
			PrintWriter ecri = new PrintWriter(new FileWriter(f));

			ecri.print(data);
			ecri.flush();
			ecri.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap setBitmap(String reference, Bitmap bitmap) {
		try {
			// Keeps only the part after the last slash: "uploads/x/a.png" becomes "a.png". With no
			// slash, lastIndexOf gives -1, so index 0 keeps the whole string.
			int index = reference.lastIndexOf("/") + 1;
			reference = reference.substring(index);

			File f = new File(cacheDir + reference);
			// If the file already exists, it is not overwritten; the stored copy is decoded and
			// returned instead of the bitmap passed in.
			if (!f.isFile()) {
				FileOutputStream out = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
				out.flush();
				out.close();
			} else {
				bitmap = getBitmap(reference);
			}
		} catch (Exception e) {
			bitmap = getBitmap(reference);
		}
		return bitmap;
	}

	public Bitmap getBitmap(String reference) {
		int index = reference.lastIndexOf("/") + 1;
		String s = reference.substring(index);

		File f = new File(cacheDir + s);
		Bitmap b;
		try {
			FileInputStream fis;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (Exception e) {
			b = null;
		}

		return b;
	}

}
