/*
 * Pages through a JSONArray of upcoming programmes in a ViewPager, one inflated view per entry,
 * showing its time and title with a label and background colour read from per-language JSON cached
 * under "motcles/langue/<code>" and "params/langue/<code>", where the code comes from default
 * shared preferences. A page's add button stores the programme through ProgrammeBDD when its start
 * is still ahead, then opens a dialog in which an hour and a minute are stepped with arrows.
 * Saving turns them into an AlarmManager broadcast for AlarmReceiver. The text and colour helpers
 * all write shared fields such as cacheTxt and cacheColor, so each call overwrites what the
 * previous one left.
 */
package com.lordeza.infochannel.adapter;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.object.AlarmReceiver;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Programme;
import com.lordeza.infochannel.object.ProgrammeBDD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationAdapter extends PagerAdapter {
	Context context;
	/**
	 * One JSON object per page, read for the keys time, titre, heure_debut, code_programme and
	 * image.
	 */
	JSONArray bmp;	
	String cacheTxt;
	String txt_etiquette;
	String cacheColor;
	String Etiquette;
	String txt_interesse;
	String code_couleur;
	LayoutInflater inflater;
	SharedPreferences settings;
	 /**
	  * Volley image loader taken from the AppController singleton and shared by every page this
	  * adapter builds.
	  */
	 public ImageLoader imageLoader;
	 public static final int ALARM_ID = 566333266;

	public AnimationAdapter(Context context,
			JSONArray bmp) {
		// The array is kept as given, not copied, and getCount reads its length on each call.
		this.bmp=bmp;
		this.context = context;
		inflater = LayoutInflater.from(context);
		 imageLoader = AppController.getInstance().getImageLoader(); 
	}

	@Override
	public int getCount() {	
				
				// An empty array gives a pager with no pages.
				return bmp.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is identified by its own root view, because instantiateItem returns the same
		// view it adds to the container.
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// Inflated with no parent; the view is attached to the pager only at the end of this
		// method.
		final View vi = inflater.inflate(R.layout.item_animation_avenir_info_channel, null);
		// Any exception while binding, such as a missing JSON key or a colour string that does not
		// parse, is caught below, and the partly filled view is still added and returned.
		try {
		final ImageView img=(ImageView) vi.findViewById(R.id.image); 
		TextView temps=(TextView) vi.findViewById(R.id.time); 
		TextView titre=(TextView) vi.findViewById(R.id.description); 
		final TextView txt_top_etiquette=(TextView) vi.findViewById(R.id.txt_animation_avenir); 
		final ImageView view=(ImageView) vi.findViewById(R.id.image_top);
	
		 // The page position is used directly as the array index.
		 JSONObject banniere=bmp.getJSONObject(position);					
			temps.setText(banniere.getString("time"));
			titre.setText(banniere.getString("titre"));					
			   txt_top_etiquette.setText(get_text_etiquette()); 
			  final TextView ajout_monprograme=(TextView) vi.findViewById(R.id.ajout_programme);
			  RelativeLayout relative_text_avenir=(RelativeLayout) vi.findViewById(R.id.relative_text_avenir);
			  // get_color can return null or an unparseable string when the cache is missing;
			  // parseColor then throws, and the rest of the binding is skipped.
			  relative_text_avenir.setBackgroundColor(Color.parseColor(get_color()));
			  ajout_monprograme.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						 // The language code is read again on every click, so a language changed
						 // after the page was built is still honoured.
						 settings = PreferenceManager.getDefaultSharedPreferences(context);     	 
						  final String code_langue = settings.getString(context.getString(R.string.code_langue), "");	
						cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);
						
						  cacheColor = new CacheResult().getCache("params/langue/"+code_langue);	
							try {
								JSONObject txt= new JSONObject(cacheTxt);
								txt=txt.getJSONObject("motcles");
								JSONObject couleur= new JSONObject(cacheColor);
								couleur=couleur.getJSONObject("params");
								final JSONObject banniere=bmp.getJSONObject(position);	
								 Date d = new Date();
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String currentDateTimeString = sdf.format(d);
								// Comparing strings works as a time comparison only because
								// "yyyy-MM-dd HH:mm:ss" has fixed-width, zero-padded fields, so
								// lexical order is chronological order; a start equal to now
								// counts as past.
								if(currentDateTimeString.compareTo(banniere.getString("heure_debut"))<0)
								{
								// The programme is stored before the dialog opens, so it stays
								// saved even if no alarm is set; hiding the button keeps this page
								// from adding it twice.
								insertProgrmamme(banniere.getString("code_programme"),banniere.getString("time"),banniere.getString("titre"),banniere.getString("image"),banniere.getString("heure_debut"),get_day_of_the_week());
								vi.findViewById(R.id.ajout_programme).setVisibility(View.GONE);	
								String startTime =banniere.getString("heure_debut");								
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date1 = null;
								try {
									date1 = dateFormat.parse(startTime);
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
						        Log.e("date alart", String.valueOf(date1));
								 // Day, hour and minute of the start only give the default alarm
								 // time offered in the dialog.
								 String day=(String) DateFormat.format("dd", date1); 
								 String hour=(String) DateFormat.format("HH", date1); 
								 String minute=(String) DateFormat.format("mm", date1);  
								Log.e("popup jour311 alart", day); 
								Log.e("popup hour alart", hour); 
								Log.e("popup minute alart", minute);	
								int heuretest=Integer.parseInt(hour);
					        	int minutetest=Integer.parseInt(minute);
					        	
					        	// The default alarm is at least 15 minutes before the start: a
					        	// start at 20:30 gives 20:00, and a start at 20:10 gives 19:45.
					        	if(minutetest>=15)
					        	{
					        		minutetest=0;
					        		
						        }
					        	else
					        	{
					        		// the hour before, 23 for a programme in the midnight hour
					        		heuretest=(heuretest+23)%24;
					        		minutetest=45;
						        }
					        	
					        	
							// No title, a transparent background, and not cancelable, so the back
							// key does not close it; only the touch_outside view or a successful
							// save dismisses it.
							final Dialog dialog = new Dialog(context);							
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							 dialog.setContentView(R.layout.alert_alarm_info_channel);
							 dialog.show();										
				              dialog.setCancelable(false); 
				              dialog.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {				
				                  @Override
				                  public void onClick(View v) {
				                      dialog.dismiss();
				                  }
				              });
				              
				              // Giving the panel a click listener makes it clickable, so taps on
				              // the panel are consumed there.
				              dialog.findViewById(R.id.relative_alarme).setOnClickListener(new View.OnClickListener() {
				                  @Override
				                  public void onClick(View arg0) {
				                  }
				              });	
				        // Button and title text come from the "motcles" object and their colour
				        // from "code_couleur_utile" in "params".
				        TextView set_alarm=(TextView)dialog.findViewById(R.id.btn_ok );
				        set_alarm.setText(txt.getString("enregistrer"));
				        set_alarm.setTextColor(Color.parseColor(couleur.getString("code_couleur_utile")));
				        TextView alarm_title=(TextView)dialog.findViewById(R.id.txt1 );
				        alarm_title.setText(txt.getString("txt_alarme"));
				          alarm_title.setTextColor(Color.parseColor(couleur.getString("code_couleur_utile")));
				          // Hour and minute are edited as text; an arrow reads a field that holds
				          // no number as 0.
				          final EditText edit_heure=(EditText)dialog.findViewById(R.id.heure );
				          edit_heure.setTextColor(Color.parseColor(couleur.getString("code_couleur_utile")));
				          final EditText edit_minute=(EditText)dialog.findViewById(R.id.minute );
				          edit_minute.setTextColor(Color.parseColor(couleur.getString("code_couleur_utile")));		     
				         
				          // Initial values are written without padding, so a start at 20:10 shows
				          // hour 19 and minute 45, while 20:30 shows minute 0 rather than 00.
				          edit_heure.setText(String.valueOf(heuretest));
				          edit_minute.setText(String.valueOf(minutetest));				          
				          ImageView flechhaut1=(ImageView)dialog.findViewById(R.id.flech1); 
				          ImageView flechbas1=(ImageView)dialog.findViewById(R.id.flech3); 
				          ImageView flechhaut2=(ImageView)dialog.findViewById(R.id.flech2); 
				          ImageView flechbas2=(ImageView)dialog.findViewById(R.id.flech4); 
				          
				          
				          flechhaut1.setOnClickListener(new View.OnClickListener() {				
				              @Override
				              public void onClick(View v) {
				            	  if(ProgrammeAdapter.valeur(edit_heure)<24 ||ProgrammeAdapter.valeur(edit_heure)>0){
				            		  // 23 goes on to 00
				            		  int nouvel_heure=(ProgrammeAdapter.valeur(edit_heure)+1)%24;
				            		  // Values under 10 get a leading zero, so 9 shows as 09.
				            		  if(nouvel_heure<10)
				            			  edit_heure.setText("0"+String.valueOf(nouvel_heure));
				            		 else
				            		  edit_heure.setText(String.valueOf(nouvel_heure));
				            		  }
				            	  
				              }
				          });
				          
				          flechbas1.setOnClickListener(new View.OnClickListener() {				
				              @Override
				              public void onClick(View v) {				            	 
				            		  if(ProgrammeAdapter.valeur(edit_heure)<24 ||ProgrammeAdapter.valeur(edit_minute)>0){			            			 
				            			  // 00 goes back to 23
				            			  int nouvel_heure=(ProgrammeAdapter.valeur(edit_heure)+23)%24;
				            			  if(nouvel_heure<10)
				            				  edit_heure.setText("0"+String.valueOf(nouvel_heure));
				            				 else
				            			  edit_heure.setText(String.valueOf(nouvel_heure));  
				            			  }
				            	  
				            	  } 
				              
				          });	
				          
				          flechhaut2.setOnClickListener(new View.OnClickListener() {				
				              @Override
				              public void onClick(View v) {
				            	  if(ProgrammeAdapter.valeur(edit_minute)<59 ||ProgrammeAdapter.valeur(edit_minute)>0){
				            		  // 58 steps to 59 and 59 wraps to 0 here; the hour carry is
				            		  // handled just below.
				            		  int nouvel_minute=(ProgrammeAdapter.valeur(edit_minute)+1)%60;	            			  
				            		  if(nouvel_minute<10)
				            			  edit_minute.setText("0"+String.valueOf(nouvel_minute));
				            		  else
				            		  edit_minute.setText(String.valueOf(nouvel_minute));
				            		  }
				            		 
				            	  // 59 goes on to 00 of the next hour
				            	  if(ProgrammeAdapter.valeur(edit_minute)==0){
				            		  edit_minute.setText("0"+String.valueOf(0));
				            		  // After a wrap to 0 the hour moves forward one, so 20:59
				            		  // becomes 21:00; the carried hour is written without a
				            		  // leading zero.
				            		  edit_heure.setText(String.valueOf((ProgrammeAdapter.valeur(edit_heure)+1)%24));
				            			 
				            	  }
				            	  
				              }
				          });
				          
				          flechbas2.setOnClickListener(new View.OnClickListener() {				
				              @Override
				              public void onClick(View v) {
				            	  if(ProgrammeAdapter.valeur(edit_minute)<59 ||ProgrammeAdapter.valeur(edit_minute)>0){
				            		  // Adding 59 before the modulus steps back one minute without
				            		  // going negative: 0 gives 59 and 10 gives 9.
				            		  int nouvel_minute=(ProgrammeAdapter.valeur(edit_minute)+59)%60;		            			  
				            		  if(nouvel_minute<10)
				            			  edit_minute.setText("0"+String.valueOf(nouvel_minute));
				            		  else
					            		  edit_minute.setText(String.valueOf(nouvel_minute));

				            		  }
				            		     
				            	  // 00 goes back to 59 of the hour before
				            	  if(ProgrammeAdapter.valeur(edit_minute)==59){
				            		  edit_minute.setText(String.valueOf(59));
				            		  // Once the minute reads 59, the hour steps back one, so
				            		  // 21:00 becomes 20:59.
				            		  edit_heure.setText(String.valueOf((ProgrammeAdapter.valeur(edit_heure)+23)%24));
				            		  }
				            	  
				              }
				          });
				          
				          // Saving schedules the alarm from the field values and closes the
				          // dialog; a JSON error or a field with no number leaves the dialog open.
				          set_alarm.setOnClickListener(new View.OnClickListener() {				
				              @Override
				              public void onClick(View v) {
				            	  try {
									// Arguments go in the order start, minute, hour; both fields
									// must hold plain integers, so text such as "09" parses while
									// an empty field throws.
									planifierAlarm(banniere.getString("heure_debut"),Integer.parseInt(String.valueOf(edit_minute.getText())),Integer.parseInt(String.valueOf(edit_heure.getText())));
									dialog.dismiss();
								} catch (JSONException | NumberFormatException e) {
									e.printStackTrace();
								}
				            	  }
				             	              
				          });
								}	
								else
								{
									// A start that is not after the current time shows the
									// "prog_passe" message, and nothing is stored.
									Toast.makeText(context, txt.getString("prog_passe"), Toast.LENGTH_LONG).show();
								}							
				      
							} catch (JSONException e) {							
								e.printStackTrace();
							}					 
					}
				});	
			   ajout_monprograme.setText(get_text_interresse());								
		
			// LoadPanier hides the add button when this code_programme is already stored locally.
			if(LoadPanier(banniere.getString("code_programme")))
				vi.findViewById(R.id.ajout_programme).setVisibility(View.GONE);
			else
				vi.findViewById(R.id.ajout_programme).setVisibility(View.VISIBLE);
			final String imagepath=banniere.getString("image");
			// An empty image path skips loading, and the image view keeps its layout default.
			if(!imagepath.equals(""))
			{
				imageLoader.get(imagepath,
				        new ImageLoader.ImageListener() {
				            @Override
				            public void onErrorResponse(VolleyError error) {
				            	// On a network error the page falls back to the bitmap CacheResult
				            	// kept for this path.
				            	Bitmap b=new CacheResult().getBitmap(imagepath);
				            	   BitmapDrawable ob = new BitmapDrawable(b);
				            	   img.setBackgroundDrawable(ob);
				            }

				            @Override
				            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
				                // Volley can call onResponse first with a null bitmap before the
				                // image arrives, so only a real bitmap is cached and shown.
				                if (response.getBitmap() != null) {
				                  new CacheResult().setBitmap(imagepath,response.getBitmap());
				                  BitmapDrawable ob = new BitmapDrawable(response.getBitmap());
				                  img.setBackgroundDrawable(ob);
				                }
				            }
				        });	
			}
			get_etiquette();			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		 ((ViewPager) container).addView(vi, 0);
		return vi;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {}

	@Override
	public Parcelable saveState() {	
		// Returning null keeps no adapter state across a pager's save and restore.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public void startUpdate(View container) {}
	
	/**
	 * Returns "txt_etiquette_a_venir" from the cached keywords; if the cache is missing or not
	 * valid JSON, it returns whatever the field held before, which is null if it was never set.
	 */
	public String get_text_etiquette()
	{		  
		
		  settings = PreferenceManager.getDefaultSharedPreferences(context);     	 
		  String code_langue = settings.getString(context.getString(R.string.code_langue), "");		
		  try {
			  cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);	
		      JSONObject champs= new JSONObject(cacheTxt);
		      champs=champs.getJSONObject("motcles");
		      txt_etiquette=champs.getString("txt_etiquette_a_venir");	
		   
		      } catch (Exception e) {
		    	
		      }
		  return txt_etiquette;	
			}	
	
	
	/**
	 * Same lookup as get_text_etiquette but for the "intersser" keyword, with the same fallback to
	 * the previous field value.
	 */
	public String get_text_interresse()
	{		  
		  settings = PreferenceManager.getDefaultSharedPreferences(context);     	 
		  String code_langue = settings.getString(context.getString(R.string.code_langue), "");		
		  try {
			  cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);	
		      JSONObject champs= new JSONObject(cacheTxt);
		      champs=champs.getJSONObject("motcles");
		      txt_interesse=champs.getString("intersser");	
		   
		      } catch (Exception e) {
		    	
		      }
		  return txt_interesse;	
			}
	
	
	  /**
	   * Maps Calendar.DAY_OF_WEEK of the current date to a two-letter code, 1 (Sunday) giving "di"
	   * through 7 (Saturday) giving "sa".
	   */
	  private String get_day_of_the_week() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String result = "";
		switch (day) {
		case 1:
			result = "di";
			break;
		case 2:
			result = "lu";
			break;
		case 3:
			result = "ma";
			break;
		case 4:
			result = "me";
			break;
		case 5:
			result = "je";
			break;
		case 6:
			result = "ve";
			break;
		case 7:
			result = "sa";
			break;
		}
		return result;
	}
	  
	  
	  /**
	   * The programme id must parse as an int; if it does not, nothing is stored and no message is
	   * shown. Every exception is swallowed, so a missing keyword cache still stores the programme
	   * and only skips the "msg_prog_aj" toast.
	   */
	  void insertProgrmamme(String id_prod,String temps,String desc,String image,String date,String jour)
		{
			try {
				Log.e("jour", "jour="+jour);
			int prod_id = Integer.parseInt(id_prod );
		      String time=temps ;
		      String description=desc ;
		      String img=image ;
		  	Programme prod =  new Programme(prod_id, time,description, img,date,jour);
		  	  ProgrammeBDD progBDD=new  ProgrammeBDD(context);		  	
		  	  progBDD.insertProduit(prod);  
		  	settings = PreferenceManager.getDefaultSharedPreferences(context);     	 
			  String code_langue = settings.getString(context.getString(R.string.code_langue), "");		
			 
				  cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);	
			      JSONObject champs= new JSONObject(cacheTxt);
			      champs=champs.getJSONObject("motcles");			      
			      Toast.makeText(context, champs.getString("msg_prog_aj"), Toast.LENGTH_LONG).show();
			}catch(Exception e)
			{
				
			}
		}
	  
	  /**
	   * Returns true when any stored programme has this id; the match compares String.valueOf of
	   * the stored int, so "7" matches id 7 but "007" does not.
	   */
	  public  boolean LoadPanier(String prod_id)
	  {
		  boolean aj=false;
		  boolean exist=false;
	  	ProgrammeBDD  produitBdd = new ProgrammeBDD(context);	
		  // Reads every stored programme on each call, so the cost grows with the local table.
		  Vector<Programme> produits =produitBdd.getAllProduit();
		  HashMap<String, String> map = new HashMap<String, String>();	
		 for(int i=0;i<produits.size();i++)
		  { 
			
			 Programme produit = produits.elementAt(i);
		 map = new HashMap<String, String>();	
		 if(prod_id.equals(String.valueOf(produit.getProd_id() ))){
			 exist=true;
		 	}
	     map.put("prod_id",""+produit.getProd_id() );				 
			 map.put("time",produit.getTime() );		
			 map.put("desc",produit.getDesc() );	 
			 map.put("image",produit.getImage() );
			
			
		  }
		 if(exist==true)
			 aj=true; 
		
		return aj;
	  }
	  
	  /**
	   * Returns the "bg_a_venir" colour from the cached params, keeping the previous field value
	   * when the lookup fails.
	   */
	  public String get_color()
		{		  
			
			  settings = PreferenceManager.getDefaultSharedPreferences(context);     	 
			  String code_langue = settings.getString(context.getString(R.string.code_langue), "");		
			  try {
				  cacheColor = new CacheResult().getCache("params/langue/"+code_langue);	
			      JSONObject champs= new JSONObject(cacheColor);
			      champs=champs.getJSONObject("params");
			      code_couleur=champs.getString("bg_a_venir");	
			   
			      } catch (Exception e) {
			    	
			      }
			  return code_couleur;	
				}
	  
	  /**
	   * Returns "image_top" from the cached params, with the same fallback to the previous field
	   * value.
	   */
	  public String get_etiquette()
		{		  
			
			  settings = PreferenceManager.getDefaultSharedPreferences(context);     	 
			  String code_langue = settings.getString(context.getString(R.string.code_langue), "");		
			  try {
				  cacheColor = new CacheResult().getCache("params/langue/"+code_langue);	
			      JSONObject champs= new JSONObject(cacheColor);
			      champs=champs.getJSONObject("params");
			      Etiquette=champs.getString("image_top");
			   
			      } catch (Exception e) {
			    	
			      }
			  return Etiquette;	
				}
	  

	   /**
	    * Each programme start has its own alarm: the request code comes from the start, so
	    * cancelling first replaces only an earlier alarm for that same start.
	    */
	   private void planifierAlarm(String date , int minute_alarm, int heure_alarm)
	    {
	        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        Intent intent = new Intent(context, AlarmReceiver.class);
	        // Flags of 0 give a PendingIntent matched by request code and intent, which is what
	        // cancel below relies on.
	        PendingIntent pendingintent = PendingIntent.getBroadcast(context, date.hashCode(),intent, 0);
	        am.cancel(pendingintent);

	        //création d'un objet Calendar
	        Calendar reveil = Calendar.getInstance();

	      String startTime = date;
	     SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	     Date date1 = null;
	     try {
	    	 date1 = dateFormat.parse(startTime);
		 String hour=(String) DateFormat.format("HH", date1); 
		 String minute=(String) DateFormat.format("mm", date1);  
		int heuretest=Integer.parseInt(hour);
    	int minutetest=Integer.parseInt(minute);
    	
    	if(minutetest>=15)
    	{
    		minutetest=0;
    		
        }
    	if(minutetest<=15)
    	{
    		heuretest=heuretest-1;
        }
    	 // The alarm is on the start's date, at the hour and minute chosen in the dialog; a time
    	 // past the start (23:45 for a programme at 00:10) is on the day before.
    	 reveil.setTime(date1);
	     reveil.set(Calendar.HOUR_OF_DAY,heure_alarm);
	     reveil.set(Calendar.MINUTE,minute_alarm);   
	     if(reveil.getTime().after(date1))
	    	 reveil.add(Calendar.DATE, -1);
    	
    	
	        
	     } catch (ParseException e) {
	    	 // If the start does not parse, reveil stays at the current time, so the alarm is set
	    	 // for the present minute.
	    	 e.printStackTrace();
	       }
	      
	      
	    Calendar cal = Calendar.getInstance();
	    reveil.set(Calendar.SECOND,00);
		cal.set(Calendar.SECOND,00);
        long diff = reveil.getTimeInMillis() - cal.getTimeInMillis();
        // Adding diff to cal gives reveil's own time in milliseconds, so the trigger is reveil
        // with seconds zeroed; RTC_WAKEUP wakes the device, and a time already past fires at once.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + diff, pendingintent);
        
        try {		      
		      settings = PreferenceManager.getDefaultSharedPreferences(context);     	 
			  String code_langue = settings.getString(context.getString(R.string.code_langue), "");		
			  cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);	
		      JSONObject champs= new JSONObject(cacheTxt);
		      champs=champs.getJSONObject("motcles");
		      
		      // Hour and minute are shown unpadded, so an alarm at 21:05 reads "21:5" after the
		      // day of the month.
		      Toast.makeText(context, champs.getString("alarme")+reveil.get(Calendar.DAY_OF_MONTH)+" a "+reveil.get(Calendar.HOUR_OF_DAY)+":"+reveil.get(Calendar.MINUTE),  Toast.LENGTH_SHORT).show();
              
        } catch (Exception e) {
        	e.printStackTrace();
      }
		
	    }
	
}
