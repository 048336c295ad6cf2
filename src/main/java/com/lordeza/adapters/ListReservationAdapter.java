/*
 * Lists room offers for a booking, one row per JSON object. Each row shows the room label, an
 * offer line built from the night count, board type and total price, an optional struck-through
 * old price, an optional promotion text and a room image. Each group of fields is filled in its
 * own try block, so a missing key blanks only that part of the row. Tapping the image passes a
 * details object to ReservationActivity.popup, and the OK button passes the row's insert_id, id
 * and key_hotel to ReservationActivity.chambre_suivante, so the adapter only works inside that
 * activity.
 */
package com.lordeza.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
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
import com.lordeza.infochannel.object.AppController;
import com.lordeza.portail.R;
import com.lordeza.portail.ReservationActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListReservationAdapter extends BaseAdapter {
	/**
	 * Read on every getView call, so a new value takes effect when the list redraws; it stays "1"
	 * until changed.
	 */
	public String nbr_nuitees="1";
	public ArrayList<JSONObject>  data;
	     LayoutInflater inflater;
	     public ImageLoader imageLoader ;
	     Context c;
	     Activity  activity;
	   
	     
	     public ListReservationAdapter(Context a, ArrayList<JSONObject> d,Activity act) {
	         data=d;
	         inflater = LayoutInflater.from(a);
	         c=a;
	         activity = act;
	         imageLoader =AppController.getInstance().getImageLoader();
	        

	     }

	     @Override
	     public int getCount() {
	         return data.size();
	     }

	     @Override
	     public Object getItem(int position) {
	         return position;
	     }

	     @Override
	     public long getItemId(int position) {
	         return position;

	     }
	 
	     
	 
	     @Override
	     public View getView(final int position, View convertView, ViewGroup parent) {
	    	 
	    	 final View vi;
	    	 vi = inflater.inflate(R.layout.item_reservation, null);
	    	 TextView txt_chambre = (TextView) vi.findViewById(R.id.txt_chambre);
	    	 TextView txt_offre = (TextView) vi.findViewById(R.id.txt_offre); 
	    	 TextView txt_offre2 = (TextView) vi.findViewById(R.id.txt_offre2);
	    	 TextView prix = (TextView) vi.findViewById(R.id.prix); 
	    	 TextView prix_ancien = (TextView) vi.findViewById(R.id.prix_ancien); 
	    	 final ImageView image_chambre = (ImageView) vi.findViewById(R.id.image); 
	    	 JSONObject jo  = data.get(position);
	    	 
	    	 // Starts as an empty object so a missing "subElems" key never leaves it null; the
	    	 // price lookup below then throws and is caught, leaving the offer line empty.
	    	 JSONObject subElems =new JSONObject();
	    	 try {
				subElems  =  jo.getJSONObject("subElems");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	    	 try {
				txt_chambre.setText(jo.getString("libelle"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	    	 
	    	
	
	    	 try {
	    		 
	    		 String totPrix = subElems.getString("totPrix");
	    		 String pension = jo.getString("pension");
	    		 // Example: nbr_nuitees "2", pension "X" and totPrix "150" give "2 nuitées X"
	    		 // followed by "150 DT" in bold orange once Html.fromHtml renders the markup.
	    		 String textHtml =	nbr_nuitees+" nuitées "+pension+"  <b><font color='#fbb739'>"+totPrix+" DT</font></b>";
	    			
	    				
				txt_offre2.setText(Html.fromHtml(textHtml));
				
				// old price is shown struck through when it differs from the current one
				try {
					String totPrixOld = subElems.getString("totPrixOld");
					if (!totPrixOld.equals(totPrix)) {
						prix_ancien.setVisibility(View.VISIBLE);
						// OR-ing the flag keeps the view's other paint flags. Example: totPrix
						// "150" and totPrixOld "180" show "180 DT" struck through; the comparison
						// is on strings, so "150" and "150.0" also count as different.
						prix_ancien.setPaintFlags(prix_ancien.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
						prix_ancien.setText(totPrixOld+" DT");
					}
				} catch (Exception e) {
				}
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	    	
	    	 
	    
	    	 try {
	    		 
	    		 String url_image = jo.getString("url_image");
	    		 String image = jo.getString("image");
	    		
	    	Log.e("image_chambre", image);
					// The full URL joins the base from "url_image" directly to the file name in
					// "image" with no separator added, so the base must end with one.
					imageLoader.get(url_image+image,
                            new ImageLoader.ImageListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                	error.printStackTrace();

                                }

                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                                    // Volley may call onResponse at once with no bitmap before the
                                    // download ends; the null check skips that call.
                                    if (response.getBitmap() != null){
                                        
                                          BitmapDrawable ob = new BitmapDrawable(response.getBitmap());
                                          image_chambre.setImageBitmap(ob.getBitmap());
                                              
                                              
                                          
               	                                   

                                    }
                                    

                                }
                            });
				
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	
	    	 
	    	 
    	try {
    		 
    		JSONObject jsonObject = jo.getJSONObject("message_promotion");
    		 String libelle_promo = jsonObject.getString("content_no_html");
    		 
    		 // Shown only when the text is non-empty and not the literal word "null", so an empty
    		 // promotion keeps the layout's default visibility.
    		 if (libelle_promo.length()>0 && !libelle_promo.equals("null")) {
    			 txt_offre.setVisibility(View.VISIBLE);
            	 txt_offre.setText(libelle_promo);
			}
		    	 
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// Built once per row and captured by the image listener; keys are added in order, so a
    	// missing source key stops the rest, e.g. no "visite_virtuelle" means no "base_url" or
    	// "equipements" either.
    	final JSONObject for_popup = new JSONObject();
    	
	    try {
			for_popup.put("libelle", jo.getString("libelle"));
			for_popup.put("description", jo.getString("description"));
			for_popup.put("visite_virtuelle", jo.getString("visite_virtuelle"));
			for_popup.put("base_url", jo.getString("url_image"));
			for_popup.put("equipements", jo.getJSONArray("equipements"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    // Casts the activity, so the adapter must be given a ReservationActivity.
	    vi.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((ReservationActivity) activity).popup(for_popup);
			}
		});
	    
	    
	         
	   
		// These fields hold the row's identifiers so the OK button can read them back at click
		// time; they are set in order, so a missing "id" also leaves key_hotel unset.
		final TextView insert_id = (TextView) vi.findViewById(R.id.insert_id);

		final TextView id = (TextView) vi.findViewById(R.id.id);
		final TextView key_hotel = (TextView) vi.findViewById(R.id.key_hotel);

	
		try {
			insert_id.setText(jo.getString("insert_id"));
			id.setText(jo.getString("id"));
			key_hotel.setText(jo.getString("key_hotel"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The three values are passed in the order insert_id, id, key_hotel, taken from the text
		// the row's fields hold when clicked.
		vi.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			((ReservationActivity) activity).chambre_suivante(
						insert_id.getText().toString(),
						id.getText().toString(), 
					key_hotel.getText()
								.toString());
			}
		});
		
	         return vi;
	         
	     }
}
