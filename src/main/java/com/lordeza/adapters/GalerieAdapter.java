/*
 * Feeds a ViewPager with one photo per JSON object, reusing the slide layout of the concepts pager
 * with its text parts hidden. instantiateItem inflates the page, loads the image from "photo_url"
 * asynchronously through the application-wide Volley ImageLoader, and adds the page to the pager;
 * destroyItem removes it and isViewFromObject matches pages by identity. Tapping a photo sends an
 * analytics event labelled with "name_photo" and asks the hosting IndexHotelActivity to show the
 * photo URL in its popup.
 */
package com.lordeza.adapters;

import android.app.Activity;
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.portail.IndexHotelActivity;
import com.lordeza.portail.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GalerieAdapter extends PagerAdapter {
	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	ImageLoader imageLoader ;  
	 Activity activity;
 

	    /**
	     * The activity is kept apart from the context because the click handler casts it to
	     * IndexHotelActivity and its application to AppController; any other host makes those
	     * casts throw.
	     */
	    public GalerieAdapter(Context context,Activity act,ArrayList<JSONObject> data) {
	         mContext = context;
	         activity = act;
	         mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         list=data;
	         imageLoader =AppController.getInstance().getImageLoader();
	    }

	    @Override
	    public int getCount() {
	         return list.size();
	    }

	    @Override
	    public Object instantiateItem(final View collection, final int position) {
            
           View vi = mLayoutInflater.inflate(R.layout.item_pager_image, null);
           // The shared page layout also carries a title and another view, both hidden here so
           // only the image shows.
           vi.findViewById(R.id.txt).setVisibility(View.GONE);
           vi.findViewById(R.id.view).setVisibility(View.GONE);
         final   ImageView image = (ImageView) vi.findViewById(R.id.image);
    	 	 
             try 
             {
            	 
            	
                 
                 // Both values are final so the click listener can capture them; a missing key
                 // throws before the image request and the listener are set up.
                 final String url_image =list.get(position).getString("photo_url");
                 final String nom_image =list.get(position).getString("name_photo");
                 
                 // Volley may call onResponse at once with no bitmap before the download ends; the
                 // null check skips that call, and a failed load leaves the image empty.
                 imageLoader.get(url_image,
                         new ImageLoader.ImageListener() {

                             @Override
                             public void onErrorResponse(VolleyError error) {

                             }

                             @Override
                             public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                                 if (response.getBitmap() != null){
                                
                  image.setBackground(new BitmapDrawable(mContext.getResources(), response.getBitmap()));                        
                   	                                   

                                 }
                                 

                             }
                         });
                
             
             
             
                     
                 image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				AppController application = (AppController) activity
                        .getApplication(); 
                application.getTracker(AppController.TrackerName.APP_TRACKER);
				
				// The tracker is fetched from the application on each click instead of being held
				// by the adapter.
				AppController application2 = (AppController) activity.getApplication();
				 Tracker t1 = application2
				        .getTracker(AppController.TrackerName.APP_TRACKER);
					
				 // Each tap sends one event whose label is "clique photo :" followed by the photo
				 // name, e.g. "clique photo :hall" for a photo named hall.
				 t1.send(new HitBuilders.EventBuilder()
				    .setCategory("action sur le bouton")
				    .setAction("Bouton clique photo")
				    .setLabel("clique photo :" + nom_image)
				    .build());
				
				((IndexHotelActivity) activity).popup2(url_image);
			}
		});
                
                ((ViewPager) collection).
                addView(vi, 0);
             } catch (JSONException e) 
             {
              
              e.printStackTrace();
             }
             
      return vi;
	    }

	    @Override
	    public void destroyItem(View collection, int position, Object view) {
	         ((ViewPager) collection).removeView((View) view);

	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	         // Identity comparison works because instantiateItem returns the page view itself as
	         // its key object.
	         return view == ((View) object);

	    }

	    @Override
	    public Parcelable saveState() {
	         // No state is saved, and restoreState ignores its input, so pages are rebuilt from
	         // the list.
	         return null;

	    }
	    @Override
	    public void startUpdate(View arg0) {
	    }

	    @Override
	    public void finishUpdate(View arg0) {
	    }

	    @Override
	    public void restoreState(Parcelable arg0, ClassLoader arg1) {
	    }
	}
