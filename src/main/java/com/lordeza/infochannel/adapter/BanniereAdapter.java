/*
 * Feeds a ViewPager with banner pages built from a JSON array, one page per element, each showing
 * the entry's time, title and image plus two captions taken from cached, language-specific keyword
 * text. The image is requested through the shared Volley ImageLoader; a bitmap that arrives is
 * written to CacheResult under the same path, and a failed request reads that stored copy back.
 * Tapping the voir_programme text starts the programme pager activity with the entry's
 * code_programme. Pages are added to and removed from the pager directly, and the page view itself
 * serves as the key object.
 */
package com.lordeza.infochannel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.magiclife.Programme_pager_Activity;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class BanniereAdapter extends PagerAdapter {
	/**
	 * Source entries; its length is the page count, and each element is read for the string keys
	 * time, titre, image and code_programme.
	 */
	JSONArray bmp;
	Context context;
    LayoutInflater inflater;
    public ImageLoader imageLoader;
    public BanniereAdapter(Context context, JSONArray bmp){
        this.bmp=bmp;
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        imageLoader = AppController.getInstance().getImageLoader();
    }
    @Override
    public int getCount() {
        return bmp.length();
    }
    /**
     * Hold the last caption found by the lookups below; when a later lookup fails, the earlier
     * value is returned again, and before any success they are null.
     */
    String txt_moment;
    String txt_prog_lg;
    
	@Override
	public Object instantiateItem(View collection, int position) {
		// Inflated without a parent because the pager adds it below; a JSON error inside the try
		// still leaves the partly filled page added and returned.
		View vi = inflater.inflate(R.layout.item_banniere_info_channel, null);
		try {
			final ImageView img=(ImageView) vi.findViewById(R.id.img_banniere);
			final TextView temps=(TextView) vi.findViewById(R.id.temps);
			final TextView titre=(TextView) vi.findViewById(R.id.titre);
			TextView voir_programme=(TextView) vi.findViewById(R.id.voir_programme);
			TextView moment=(TextView) vi.findViewById(R.id.moment);
			JSONObject banniere = bmp.getJSONObject(position);
			temps.setText(banniere.getString("time"));
			titre.setText(banniere.getString("titre"));
			
			// Final copy so the click listener can read the entry when it runs.
			final JSONObject cpro=banniere;
			voir_programme.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, Programme_pager_Activity.class);
	                // Starting an activity from a Context that is not an Activity requires this
	                // flag.
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                try {
						Bundle b=new Bundle();
						// If code_programme is missing, the exception is caught and the activity
						// still starts, only without the extra.
						b.putString("code_programme", cpro.getString("code_programme"));
						intent.putExtras(b);
					} catch (Exception e) {
						e.printStackTrace();
					}
	                context.startActivity(intent);
				}
			});
			final String imagepath = banniere.getString("image");
			// An empty path skips loading, leaving the image view without a background.
			if(!imagepath.equals("")){
				imageLoader.get(imagepath, new ImageLoader.ImageListener() {					@Override
					public void onErrorResponse(VolleyError error) {
						// Fall back to the cached copy when the download fails
						Bitmap b=new CacheResult().getBitmap(imagepath);
						BitmapDrawable drawable = new BitmapDrawable(b);
						img.setBackgroundDrawable(drawable);
					}					@Override
					public void onResponse(ImageLoader.ImageContainer response,boolean isImmediate) {
						// Volley's ImageLoader may first call onResponse with a null bitmap while
						// the download is pending; only the later call with a real bitmap caches
						// and shows it.
						if(response.getBitmap() != null){
							new CacheResult().setBitmap(imagepath,response.getBitmap());
							BitmapDrawable drawable = new BitmapDrawable(response.getBitmap());
							img.setBackgroundDrawable(drawable);
						}
					}
				});
			}
			// Both captions reread the preferences and the cache each time a page is built.
			voir_programme.setText(get_text());
			moment.setText(get_text_moment());
		} catch (Exception e) {
			e.printStackTrace();
		}
        ((ViewPager) collection).addView(vi, 0);
        // The returned view is the key that isViewFromObject compares by identity.
        return vi;
	}
	SharedPreferences settings;
	String cacheTxt;
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}
	@Override
	public void finishUpdate(View container) {}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}	@Override
	public Parcelable saveState() {
		// No state is saved, so restoreState receives nothing to apply.
		return null;
	}
	@Override
	public void startUpdate(View container) {}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison matches the view returned by instantiateItem.
		return view==((View)object);
	}
	/**
	 * Reads the language code stored in default preferences under the key named by the code_langue
	 * resource, loads the cached keyword JSON at motcles/langue/ plus that code, and returns
	 * motcles.voir_prog; a stored code fr reads motcles/langue/fr. Any failure is swallowed and
	 * the previous txt_prog_lg is returned.
	 */
	public String get_text(){
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		String code_langue = settings.getString(context.getString(R.string.code_langue), "");
		JSONObject txt;
		try {
			cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);						txt =new JSONObject(cacheTxt).getJSONObject("motcles");
			txt_prog_lg=txt.getString("voir_prog");
		} catch (Exception e) {
		}
		return txt_prog_lg;
	}
	/**
	 * Same lookup as get_text, but for the en_ce_moment key, kept in txt_moment.
	 */
	public String get_text_moment(){
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		String code_langue = settings.getString(context.getString(R.string.code_langue), "");
		JSONObject txt;
		try {
			cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);						txt =new JSONObject(cacheTxt).getJSONObject("motcles");
			txt_moment=txt.getString("en_ce_moment");
		} catch (Exception e) {
		}
		return txt_moment;
	}	
}
