package com.lordeza.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.portail.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager adapter of the home screen's promotions: page i shows the "image" of list.get(i). The
 * hotel, offer and prices of the selected page are shown by IndexActivity itself.
 */
public class PromotionsAdapter extends PagerAdapter {
	Context mContext;
	LayoutInflater mLayoutInflater;
	/**
	 * Replaced by the caller's list in the constructor; this empty list is never read.
	 */
	ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	ImageLoader imageLoader;

	public PromotionsAdapter(Context context, ArrayList<JSONObject> data) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept by reference, like ConceptsAdapter: IndexActivity refills it and calls
		// notifyDataSetChanged.
		list = data;
		imageLoader = AppController.getInstance().getImageLoader();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(final View collection, final int position) {
		// Inflated without a parent. It is attached below at index 0, and destroyItem removes it
		// again.
		final View vi = mLayoutInflater.inflate(R.layout.item_promotion, null);
		final ImageView image = (ImageView) vi.findViewById(R.id.image);

		try {
			// A promotion without "image" skips the loader. The page is still added below, left
			// without a background.
			String url_image = list.get(position).getString("image");
			imageLoader.get(url_image, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					// The first call may come with a null bitmap while the request is in flight.
					if (response.getBitmap() != null) {
						image.setBackground(new BitmapDrawable(mContext.getResources(), response.getBitmap()));
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The page is added even without an image, so the pager keeps one page per promotion.
		((ViewPager) collection).addView(vi, 0);
		return vi;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved; pages are rebuilt from list.
		return null;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}
}
