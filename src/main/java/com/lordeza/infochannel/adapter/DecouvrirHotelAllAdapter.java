/*
 * Fills the discover row layout from each entry's libelle, hides the description, and treats the
 * image value as a file name on the server. The request URL is Const.URL_SERVEUR followed by
 * u_p_l_d/logo/ and the name, while CacheResult stores and reads the bitmap under the bare name. A
 * received bitmap is cached and shown; a failed request falls back to the stored copy. Rows are
 * inflated anew on each call.
 */
package com.lordeza.infochannel.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.lordeza.infochannel.object.Const;

import java.util.ArrayList;

import org.json.JSONObject;

public class DecouvrirHotelAllAdapter extends BaseAdapter {
	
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

	public DecouvrirHotelAllAdapter(Context context,ArrayList<JSONObject> items) {
	     super();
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
		// Returns the index, not the JSON entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		 return position;
	}	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	     // convertView is not reused, so each call inflates a new row.
	     View vi = inflater.inflate(R.layout.item_decourvrir_info_channel, null);
	     TextView libelle = (TextView) vi.findViewById(R.id.libelle);
	     TextView description = (TextView) vi.findViewById(R.id.description);
	     final ImageView image = (ImageView) vi.findViewById(R.id.image);
	     try {
			final JSONObject numeroObject=data.get(position);
			libelle.setText(numeroObject.getString("libelle"));
			// GONE also removes the space the description would take.
			description.setVisibility(View.GONE);
			final String imagepath=numeroObject.getString("image");
			Log.e("imagepath",imagepath);
			// An empty name makes no request and leaves the image view blank.
			if(!imagepath.equals("")){
				
				// For an image value a.png the request goes to URL_SERVEUR plus
				// u_p_l_d/logo/a.png, so URL_SERVEUR must end with a slash for the path to join
				// correctly.
				imageLoader.get(Const.URL_SERVEUR+"u_p_l_d/logo/"+imagepath, new ImageLoader.ImageListener() {			
					@Override
					public void onErrorResponse(VolleyError error) {
						// Fall back to the cached copy when the download fails
						Bitmap b=new CacheResult().getBitmap(imagepath);
						BitmapDrawable drawable = new BitmapDrawable(b);
						image.setBackgroundDrawable(drawable);
					}					@Override
					public void onResponse(ImageLoader.ImageContainer response,boolean isImmediate) {
						// A pending request may report a null bitmap first; only a real one is
						// cached and shown.
						if(response.getBitmap() != null){
							// Cached under the bare name, the same key onErrorResponse reads, not
							// the full URL.
							new CacheResult().setBitmap(imagepath,response.getBitmap());
							BitmapDrawable drawable = new BitmapDrawable(response.getBitmap());
							image.setBackgroundDrawable(drawable);
						}
					}
				});
			}		
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	 
	     return vi;
		}
}
