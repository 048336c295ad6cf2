/*
 * Gives the whole app one Volley request queue, one image loader over an in-memory bitmap cache,
 * and Analytics trackers cached by name. Each is created lazily on first request. getInstance
 * exposes the instance saved in onCreate, so callers can reach these from anywhere once the
 * application has started.
 */
package com.lordeza.infochannel.object;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The Application of both parts of the app: the one Volley request queue, its image loader and
 * the Analytics trackers.
 */
public class AppController extends Application {

	/**
	 * Default request tag, used when a caller passes a null or empty tag.
	 */
	public static final String TAG = AppController.class.getSimpleName();
	private static final String PROPERTY_ID = "UA-00000000-1";

	public enum TrackerName {
		APP_TRACKER
	}

	private static AppController mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here, so getInstance returns null until the Application has been created.
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Built on the application context, so the queue is not tied to any activity.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// The loader sends its requests through the same queue and keeps decoded bitmaps in
			// BitmapCache, keyed by URL.
			mImageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
		}
		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		// There is one tracker per enum value; it is created on first request and reused
		// afterwards.
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}

	/** Memory cache of the decoded images: an eighth of the heap, counted in kilobytes. */
	private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
		BitmapCache() {
			// For example, a 64 MB heap is 65536 KB, so the cache holds up to 8192 KB.
			super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counted in kilobytes to match the limit: a 100x100 ARGB_8888 bitmap of 40000 bytes
			// counts as 39.
			return value.getByteCount() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
