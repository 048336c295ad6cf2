/*
 * Shows concepts as list rows with a title, a code, an image loaded by URL and a discover button.
 * getView builds each row from the JSON object at its position and starts an asynchronous image
 * load through the application-wide Volley ImageLoader. It also wires the button to open
 * IndexHotelActivity with the row's code as the "code" extra.
 */
package com.lordeza.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.portail.IndexHotelActivity;
import com.lordeza.portail.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListConceptsAdapter   extends BaseAdapter {

	   public ArrayList<JSONObject>  data;
	     LayoutInflater inflater;

	     Context c;
	     Activity  activity;
	     public boolean mode_edit;
	     public ImageLoader imageLoader ;
	     
	     /**
	      * Keeps the caller's list itself, so getCount follows changes made to it once
	      * notifyDataSetChanged is called.
	      */
	     public ListConceptsAdapter(Context a, ArrayList<JSONObject> d,Activity act) {
	         data=d;
	         inflater = LayoutInflater.from(a);
	         c=a;
	         activity = act;
	         mode_edit=false;
	         
	         imageLoader =AppController.getInstance().getImageLoader();
	       

	     }

	     @Override
	     public int getCount() {
	         return data.size();
	     }

	     @Override
	     public Object getItem(int position) {
	         // Returns the position, not the JSON object, so callers must index data themselves.
	         return position;
	     }

	     @Override
	     public long getItemId(int position) {
	         return position;

	     }
	 
	     
	 
	     @Override
	     public View getView(final int position, View convertView, ViewGroup parent) {
	    	 
	    	 final View vi;
	    	 // A fresh row is inflated on every call instead of reusing convertView, so the image
	    	 // listener below always writes into the row it was created for and no earlier request
	    	 // can paint a recycled row.
	    	 vi = inflater.inflate(R.layout.item_list_concepts, null);
	    	 final JSONObject jo = data.get(position);
	    	
	    	 TextView titre_hotel = (TextView) vi.findViewById(R.id.titre_hotel);
	    	 TextView code_hotel = (TextView) vi.findViewById(R.id.code_hotel); 
	    	 TextView btn_decouvrir = (TextView) vi.findViewById(R.id.btn_decouvrir); 
	    	 final ImageView img = (ImageView) vi.findViewById(R.id.image);
	    	
	    	 try {
				// "titre" and "code" are set before the image key is read, so a missing "image"
				// still shows the texts but starts no load.
				titre_hotel.setText(jo.getString("titre"));
				code_hotel.setText(jo.getString("code"));
				String image = jo.getString("image");
				
				 // Volley may call onResponse at once with no bitmap before the download ends; the
				 // null check skips that call, and errors leave the image empty.
				 imageLoader.get(image,
                         new ImageLoader.ImageListener() {

                             @Override
                             public void onErrorResponse(VolleyError error) {

                             }

                             @Override
                             public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                                 if (response.getBitmap() != null){
                                       
                          
          img.setBackground(new BitmapDrawable(c.getResources(), response.getBitmap()));                        
           	                                   

                                 }
                                 

                             }
                         });
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	 
	    	 // The listener is set outside the try block, so the button works even when a JSON key
	    	 // is missing; it then sends whatever text the code field holds.
	    	 btn_decouvrir.setOnClickListener(new View.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    				// The code comes from the row's TextView, filled from the "code" key
	    				// above; NEW_TASK is set because c may be a non-Activity context.
	    				String code = ((TextView) vi.findViewById(R.id.code_hotel)).getText().toString();
	    				Intent intent = new Intent(c, IndexHotelActivity.class);
	    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    				Bundle b = new Bundle();
	    		         b.putString("code", code);
	    		         intent.putExtras(b);
	    		         c.startActivity(intent);
	    			}
        });
	    	 

	   
	          
	         
	                 
	         
	         
	         return vi;
	         
	     }

	   
	}
