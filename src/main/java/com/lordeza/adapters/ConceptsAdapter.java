/*
 * Feeds a ViewPager with one slide per JSON object, each showing the object's "titre" and "slug"
 * texts over an image fetched by URL from its "image" key. instantiateItem inflates the slide,
 * fills it, starts the asynchronous image load through the application-wide Volley ImageLoader and
 * adds the slide to the pager. destroyItem removes the slide again, and isViewFromObject matches
 * slides to keys by identity. Tapping the image opens ConceptsActivity for that slide's slug.
 */
package com.lordeza.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.portail.ConceptsActivity;
import com.lordeza.portail.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConceptsAdapter extends PagerAdapter{
	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	ImageLoader imageLoader ;  
	
 

	    /**
	     * Keeps the caller's list itself, so getCount follows later changes to it once
	     * notifyDataSetChanged tells the pager to look again.
	     */
	    public ConceptsAdapter(Context context,ArrayList<JSONObject> data) {
	         mContext = context;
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
            
           
           final View vi = mLayoutInflater.inflate(R.layout.item_pager_image, null);
           final TextView titre = (TextView) vi.findViewById(R.id.txt); 
          final   TextView slug = (TextView) vi.findViewById(R.id.slug);
          final ImageView image = (ImageView) vi.findViewById(R.id.image);
          
        
         
         
    	 	 
             try 
             {
                          
            	 // All three keys are read before any view is filled, so a missing key raises
            	 // JSONException before the texts, the image request and the click listener are
            	 // set up.
            	 JSONObject jo = list.get(position);
               	  String url_image =jo.getString("image");
                  String val_titre =jo.getString("titre");
                  String val_slug =jo.getString("slug");
                  
                  
                  titre.setText(val_titre);
                  slug.setText(val_slug);
                  
                  
                  
                  // Volley's ImageLoader calls onResponse straight away with a cached bitmap or
                  // with none, then again when the download ends; the null check skips the call
                  // that has no bitmap yet. A failed load leaves the image empty because
                  // onErrorResponse does nothing.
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
      			public void onClick(View view) {
      				// The slug is read back from this slide's own TextView, which holds the value
      				// set above for this position, so the click needs no lookup in the JSON list.
      				String slug = ((TextView) vi.findViewById(R.id.slug)).getText().toString();
      				
      				
      				Intent i = new Intent(mContext, ConceptsActivity.class);
      		         Bundle b = new Bundle();
      		         b.putString("slug", slug);
      		         i.putExtras(b); 
      		         // NEW_TASK lets startActivity work when mContext is not an Activity, such as
      		         // an application context.
      		         i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      		        mContext.startActivity(i);
      				
      			}
              
              
              
      		});
             
               ((ViewPager) collection).addView(vi, 0);
             } 
             catch (JSONException e) 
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
	         // No state is saved, and restoreState ignores what it receives, so after recreation
	         // the pager rebuilds its pages from the list.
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
