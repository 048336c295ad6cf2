/*
 * Lists entries from an ArrayList of JSON objects, inflating a new row on every getView call and
 * filling it with the entry's titre, its descriptif rendered as HTML, and an image. The image is
 * requested through the shared Volley ImageLoader with the path used as the full URL; a received
 * bitmap is stored in CacheResult under that path, and a failed request reads the stored copy
 * back. getItem and getItemId both return the position, not the entry.
 */
package com.lordeza.infochannel.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class DecouvrirHotelAdapter extends BaseAdapter {
	
	private ArrayList<JSONObject> data;
	LayoutInflater inflater;
	Context context;
	/**
	 * Asks PackageManager for the package's info; any exception, such as the name not being found,
	 * yields false.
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


	public DecouvrirHotelAdapter(Context context,ArrayList<JSONObject> items) {		     super();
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
		// A caller gets the index, not the JSON entry, and must read the list itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		 return position;
	}

	
   
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	     // convertView is not reused, so every call inflates a fresh row.
	     View vi = inflater.inflate(R.layout.item_decourvrir_info_channel, null);
	     TextView libelle = (TextView) vi.findViewById(R.id.libelle);
	     TextView description = (TextView) vi.findViewById(R.id.description);
	     final ImageView image = (ImageView) vi.findViewById(R.id.image);
	     try {
			final JSONObject numeroObject=data.get(position);
			libelle.setText(numeroObject.getString("titre"));

			// Html.fromHtml turns markup in descriptif into styled text.
			description.setText(Html.fromHtml(numeroObject.getString("descriptif")));
			
			final String imagepath=numeroObject.getString("image");
			Log.e("imagepath",imagepath);
			// An empty path makes no request and leaves the image view without a background.
			if(!imagepath.equals("")){
				imageLoader.get(imagepath, new ImageLoader.ImageListener() {					@Override
					public void onErrorResponse(VolleyError error) {
						// Fall back to the cached copy when the download fails
						Bitmap b=new CacheResult().getBitmap(imagepath);
						BitmapDrawable drawable = new BitmapDrawable(b);
						image.setBackgroundDrawable(drawable);
					}					@Override
					public void onResponse(ImageLoader.ImageContainer response,boolean isImmediate) {
						// A pending request can first report a null bitmap; only a real one is
						// cached and shown.
						if(response.getBitmap() != null){
							new CacheResult().setBitmap(imagepath,response.getBitmap());
							BitmapDrawable drawable = new BitmapDrawable(response.getBitmap());
							image.setBackgroundDrawable(drawable);
						}
					}
				});
			}		
		} catch (Exception e1) {
			// A missing key stops filling at that point, but the row is still returned.
			e1.printStackTrace();
		}
	 
	     return vi;
	}
}
