/*
 * Lists the user's saved programmes from JSON entries, each row showing time, desc and image, with
 * the time tinted by a colour from cached per-language parameters. A row is removed either by
 * swiping right or by tapping its delete text; both delete the stored record through ProgrammeBDD
 * by prod_id, remove the entry from the shared list, refresh the list and show a localized message
 * from the cached keywords. Rows whose date is already reached get a shaded background. Images use
 * the Volley request with CacheResult fallback, and the progress view is hidden once a bitmap is
 * set.
 */
package com.lordeza.infochannel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.OnSwipeTouchListener;
import com.lordeza.infochannel.object.ProgrammeBDD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MonProgrammeAdapter extends BaseAdapter {
	
	private ArrayList<JSONObject> data;
	LayoutInflater inflater;
	Context context;
	/**
	 * Asks PackageManager for the package's info; any exception yields false.
	 */
	boolean getApplicationInstalled(String uri) {
	      PackageManager pm = context.getPackageManager();
	      boolean installed = false;
	     try {
	            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	            installed = true;
	      } catch (Exception e) {
	           installed = false;
	     }
	      return installed; 
	}

	public ImageLoader imageLoader;

	public MonProgrammeAdapter(Context context,ArrayList<JSONObject> items) {		     super();
	     this.data=items;
	     this.inflater = LayoutInflater.from(context);
	     this.context = context;
	     imageLoader = AppController.getInstance().getImageLoader();
	}

	@Override
	public int getCount() {		     return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		 return position;
	}

	
	/**
	 * Shared by every lookup and overwritten on each; code_couleur keeps the last colour found.
	 */
	SharedPreferences settings;
	String code_couleur;
	String cacheColor;
	String cacheTxt;
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
	     // Final so the image callbacks can reach progress1 inside this row.
	     final View vi = inflater.inflate(R.layout.item_mon_programme_info_channel, null);
	     final TextView time = (TextView) vi.findViewById(R.id.time);
	     final TextView description = (TextView) vi.findViewById(R.id.description);
	     final ImageView image = (ImageView) vi.findViewById(R.id.image);
	     TextView supp_monprograme = (TextView) vi.findViewById(R.id.supp_programme);
	     final RelativeLayout relativemon_prog = (RelativeLayout) vi.findViewById(R.id.relativemon_prog);
	     RelativeLayout relative_blanc=(RelativeLayout) vi.findViewById(R.id.relative_blanc);
	     
	     // Swiping right removes the programme from the list
	     relativemon_prog.setOnTouchListener(new OnSwipeTouchListener(context){
	    	     @Override
	    	     public void onSwipeTop() {
	    	    	 	 
	    	     }	    	     @Override
	    	     public void onSwipeRight() {		 
	    	    	 // The stored row is deleted by the numeric prod_id; a non-numeric id
	    	    	 // throws NumberFormatException, caught below.
	    	    	 final JSONObject numeroObject=data.get(position);
	    	    	 try {
					ProgrammeBDD produitBDD = new ProgrammeBDD(context);
					produitBDD.removeProduitWithID(Integer.parseInt(numeroObject.getString("prod_id")));
					// The stored record is deleted before the list entry is removed, so a prod_id
					// that fails to parse leaves both in place.
					data.remove(position);
					// The rows are rebuilt, so each listener gets the index of its new position.
					notifyDataSetChanged();
					settings = PreferenceManager.getDefaultSharedPreferences(context);
					String code_langue = settings.getString(context.getString(R.string.code_langue), "");
					// The message is motcles.msg_prog_supp from the cached keywords for the
					// current language; a failure here comes after the removal and loses only the
					// toast.
					cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);							final JSONObject txt=new JSONObject(cacheTxt).getJSONObject("motcles");
					Toast.makeText(context, txt.getString("msg_prog_supp"), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
	    	    	 
	    	     }

	    	     @Override
	    	     public void onSwipeLeft() {
	    	    	 
	    	     }

	    	     @Override
	    	     public void onSwipeBottom() {

	    	     }	     });
	     supp_monprograme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same steps as the swipe handler: database delete, list removal, refresh,
				// message.
				final JSONObject numeroObject=data.get(position);
	    	    	 try {
					ProgrammeBDD produitBDD = new ProgrammeBDD(context);
					produitBDD.removeProduitWithID(Integer.parseInt(numeroObject.getString("prod_id")));
					data.remove(position);
					notifyDataSetChanged();
					settings = PreferenceManager.getDefaultSharedPreferences(context);
					String code_langue = settings.getString(context.getString(R.string.code_langue), "");
					cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);							final JSONObject txt=new JSONObject(cacheTxt).getJSONObject("motcles");
					Toast.makeText(context, txt.getString("msg_prog_supp"), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
	    	    	 
	    	    	 
			}	});
	     
	     try {
			JSONObject numeroObject = data.get(position);
			// A null or unparsable colour from get_color makes parseColor throw; the empty catch
			// leaves the layout's colour.
			time.setText(numeroObject.getString("time"));			try {				time.setTextColor(Color.parseColor(get_color()));
			} catch (Exception e) {	}			description.setText(numeroObject.getString("desc"));			final String imagepath=numeroObject.getString("image");
			// In this zero-padded format, text order matches time order, so the string comparison
			// below works only if the entry's date uses the same layout.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDateandTime = sdf.format(new Date());
			Log.e("date adapter",currentDateandTime);
			// Programmes whose date has already been reached get a different background
			if(currentDateandTime.compareTo(numeroObject.getString("date"))>=0){
				relative_blanc.setBackgroundColor(Color.parseColor("#c4cee6"));
			}
			// With an empty path no request is made and progress1 stays visible.
			if(!imagepath.equals("")){			Log.e("imagepath",imagepath);
			imageLoader.get(imagepath, new ImageLoader.ImageListener() {		@Override
				public void onErrorResponse(VolleyError error) {									Bitmap b=new CacheResult().getBitmap(imagepath);
				BitmapDrawable drawable = new BitmapDrawable(b);
				image.setBackgroundDrawable(drawable);									vi.findViewById(R.id.progress1).setVisibility(View.GONE);
				}@Override
				public void onResponse(ImageLoader.ImageContainer response,boolean isImmediate) {
					// A pending request may report a null bitmap first; progress stays visible
					// until a real one arrives.
					if(response.getBitmap() != null){
						// The bitmap shown is the one returned by setBitmap, not the raw response.
						Bitmap b=new CacheResult().setBitmap(imagepath,response.getBitmap());
						BitmapDrawable drawable = new BitmapDrawable(b);
						image.setBackgroundDrawable(drawable);										vi.findViewById(R.id.progress1).setVisibility(View.GONE);
					}
				}					
			});			
			
			
			}		
		} catch (Exception e1) {
		}
	 
	     return vi;

		}
	/**
	 * Reads the language code from default preferences, loads cached params/langue/ plus that
	 * code, and returns params.code_couleur_utile; on any failure it returns the previous
	 * code_couleur, null if none was ever found.
	 */
	public String get_color(){

		settings = PreferenceManager.getDefaultSharedPreferences(context);
		String code_langue = settings.getString(context.getString(R.string.code_langue), "");
		JSONObject params;
		try {
			cacheColor = new CacheResult().getCache("params/langue/"+code_langue);			
			params =new JSONObject(cacheColor).getJSONObject("params");
			this.code_couleur=params.getString("code_couleur_utile");
		} catch (Exception e) {
		}
		return code_couleur;
	}
}
