/*
 * Shows a list of programme records as rows with time, description and image, plus a button that
 * saves a programme and sets a reminder alarm. getView fills each row and hides the button when
 * LoadPanier finds the programme's code in ProgrammeBDD. It loads the image through Volley and
 * falls back to CacheResult when loading fails. A click on the button, when the start is still
 * ahead, stores the programme via insertProgrmamme and opens a dialog whose arrows edit an hour
 * and a minute; its save button hands them to planifierAlarm, which sets an AlarmManager broadcast
 * to AlarmReceiver. Labels and colors come from cached JSON keyed by the language code in the
 * default shared preferences, read into the fields settings, cacheTxt, cacheColor and code_couleur
 * that later calls reuse.
 */
package com.lordeza.infochannel.adapter;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also registered as a time-set listener, but the alarm time is edited through the
 * custom dialog built in getView, and onTimeSet has no body.
 */
public class ProgrammeAdapter extends BaseAdapter implements TimePickerDialog.OnTimeSetListener{

    /**
     * One record per list position, each expected to carry code_programme, time, descriptif, image
     * and heure_debut as strings; getString throws when a key is absent.
     */
    private ArrayList<JSONObject> data;
    LayoutInflater inflater;
    public static final int ALARM_ID = 566333266;
    /**
     * Re-read from the default preferences at the start of each method that needs the language
     * code.
     */
    SharedPreferences settings;
    /**
     * Last raw text read from the "motcles/langue/" cache. planifierAlarm parses this field for
     * its confirmation message, so it relies on the click handler, getText or insertProgrmamme
     * having filled it first.
     */
    String cacheTxt;
    /**
     * Day label given by the caller and stored with every programme this adapter saves.
     */
    String jour;
    Context c;
    String cacheColor;
    /**
     * Last color string read by get_color. It is kept across calls, so a failed read returns the
     * previous value, or null before any success.
     */
    String code_couleur;
    /**
     * Initial label of the save button; getView replaces it with getText's result once the row's
     * fields have been read.
     */
    public String interresser;
    public ImageLoader imageLoader;

    /**
     * Keeps a reference to the caller's list, so rows follow changes the caller makes to items
     * once notifyDataSetChanged is called.
     */
    public ProgrammeAdapter(Context context, ArrayList<JSONObject> items, String interssed,String jour) {
        this.data = items;
        this.inflater = LayoutInflater.from(context);
        this.c = context;
        this.interresser=interssed;
        imageLoader = AppController.getInstance().getImageLoader();
        this.jour=jour;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the record; row data is always read from data by
        // index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is never reused, so the listeners
        // below capture this row's own views and position.
        final View vi = inflater.inflate(R.layout.item_programme_info_channel, null);
        final TextView time = (TextView) vi.findViewById(R.id.time);
        final TextView description = (TextView) vi.findViewById(R.id.description);
        final ImageView image = (ImageView) vi.findViewById(R.id.image);
        final TextView ajout_monprograme = (TextView) vi.findViewById(R.id.ajout_programme);
        Log.e("jour",jour);
        ((TextView) vi.findViewById(R.id.ajout_programme)).setText(this.interresser);
        ajout_monprograme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is looked up at click time from data by the position captured when
                // the row was built.
                final JSONObject numeroObject = data.get(position);
                settings = PreferenceManager.getDefaultSharedPreferences(c);
                String code_langue=settings.getString(c.getString(R.string.code_langue), "");
                // Texts and colors are both read from the cache for the current language. Text
                // that is not a JSON object with a motcles member throws JSONException; the catch
                // at the end only logs it, so nothing is saved or shown.
                cacheTxt =new CacheResult().getCache("motcles/langue/"+code_langue);
                cacheColor =new CacheResult().getCache("params/langue/"+code_langue);
                try {
                    JSONObject txt=new JSONObject(cacheTxt);
                    txt=txt.getJSONObject("motcles");
                    JSONObject couleur=new JSONObject(cacheColor).getJSONObject("params");
                    // current Date time
                    Date d = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentDateTimeString = sdf.format(d);
                    Log.e("compare","programme: "+numeroObject.getString("heure_debut")+" current:"+currentDateTimeString);
                    // Both strings use the fixed-width yyyy-MM-dd HH:mm:ss pattern, so comparing
                    // them character by character orders them by time. A start at 20:10:00 against
                    // now at 19:58:30 on the same day compares greater, giving a negative result,
                    // so the programme is saved and the dialog opens; otherwise the prog_passe
                    // toast appears.
                    if(currentDateTimeString.compareTo(numeroObject.getString("heure_debut"))<0){
                    // The programme is stored, and its button hidden, before any alarm is chosen,
                    // so closing the dialog without saving still leaves the programme stored.
                    insertProgrmamme(numeroObject.getString("code_programme"),numeroObject.getString("time"), numeroObject.getString("descriptif"),numeroObject.getString("image"),numeroObject.getString("heure_debut"),jour);
                    (vi.findViewById(R.id.ajout_programme)).setVisibility(View.GONE);
                    String startTime= numeroObject.getString("heure_debut");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date1 = null;
                    try {
                        date1 = dateFormat.parse(startTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Log.e("date alart",String.valueOf(date1));
                    // The start's hour and minute come out as two-digit strings: a start at 20:10
                    // gives "20" and "10". They are parsed to seed the dialog fields.
                    String hour = (String) android.text.format.DateFormat.format("HH",date1);
                    String minute = (String) android.text.format.DateFormat.format("mm",date1);
                    int heuretest = Integer.parseInt(hour);
                    int minutetest = Integer.parseInt(minute);
                    // The default alarm is on the hour for a start at a quarter past or later, else
                    // at a quarter to: 20:30 gives 20:00, 20:10 gives 19:45 and 00:10 gives 23:45.
                    if(minutetest>=15){
                        minutetest=0;
                    }
                    else{
                        minutetest=45;
                        heuretest=(heuretest+23)%24;
                    }
                    // With setCancelable(false) the back key does not close the dialog; only a tap
                    // on touch_outside or a successful save dismisses it.
                    final Dialog dialog = new Dialog(c);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.alert_alarm_info_channel);
                    dialog.setCancelable(false);
                    dialog.show();
                    dialog.findViewById(R.id.touch_outside).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    // swallows clicks on the dialog body so they don't reach touch_outside
                    dialog.findViewById(R.id.relative_alarme).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    TextView dialogButton = (TextView) dialog.findViewById(R.id.btn_ok);
                    dialogButton.setText(txt.getString("enregistrer"));
                    try {
                        // A missing or malformed color here leaves the button with its layout text
                        // color.
                        dialogButton.setTextColor(Color.parseColor(couleur.getString("code_couleur_utile")));
                    }catch (Exception e){}
                    TextView txtalarme=(TextView) dialog.findViewById(R.id.txt1);
                    txtalarme.setText(txt.getString("txt_alarme"));
                    txtalarme.setTextColor(Color.parseColor(couleur.getString("code_couleur_utile")));
                    final EditText edit_heure=(EditText)dialog.findViewById(R.id.heure);
                    edit_heure.setTextColor(Color.parseColor(couleur.getString("code_couleur_utile")));
                    final EditText edit_minute=(EditText)dialog.findViewById(R.id.minute);
                    edit_minute.setTextColor(Color.parseColor(couleur.getString("code_couleur_utile")));
                    // The seeded values are not zero-padded, for example 20 and 0; padding appears
                    // only after an arrow is pressed.
                    edit_heure.setText(String.valueOf(heuretest));
                    edit_minute.setText(String.valueOf(minutetest));
                    final ImageView flechhaut1=(ImageView)dialog.findViewById(R.id.flech1);
                    final ImageView flechbas1=(ImageView)dialog.findViewById(R.id.flech3);
                    final ImageView flechhaut2=(ImageView)dialog.findViewById(R.id.flech2);
                    final ImageView flechbas2=(ImageView)dialog.findViewById(R.id.flech4);
                    flechhaut1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        // The hour arrows read a field that holds no number as 0. Values below 10
                        // are shown zero-padded.
                        if(valeur(edit_heure)<24 || valeur(edit_heure)>0){
                            // A field holding "9" becomes "10", and one holding "5" becomes "06".
                            int nouvel_heure=valeur(edit_heure);
                            // 23 goes on to 00
                            nouvel_heure=(nouvel_heure+1)%24;
                            if(nouvel_heure<10){
                                edit_heure.setText("0"+String.valueOf(nouvel_heure));
                            }else{
                                edit_heure.setText(String.valueOf(nouvel_heure));
                            }

                        }
                        }
                    });
                    flechbas1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(valeur(edit_heure)<24 || valeur(edit_minute)>0){
                                // A field holding "10" becomes "09".
                                int nouvel_heure=valeur(edit_heure);
                                // 00 goes back to 23
                                nouvel_heure=(nouvel_heure+23)%24;
                                if(nouvel_heure<10){
                                    edit_heure.setText("0"+String.valueOf(nouvel_heure));
                                }else{
                                    edit_heure.setText(String.valueOf(nouvel_heure));
                                }

                            }
                        }
                    });
                    flechhaut2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(valeur(edit_minute)<59 || valeur(edit_minute)>0){
                                int nouvel_minute=valeur(edit_minute);
                                // Adding one modulo 60 turns 58 into 59 and 59 into 0, and the
                                // check below then sees 0 and carries the hour.
                                nouvel_minute=(nouvel_minute+1)%60;
                                if(nouvel_minute<10){
                                    edit_minute.setText("0"+String.valueOf(nouvel_minute));
                                }else{
                                    edit_minute.setText(String.valueOf(nouvel_minute));
                                }

                            }
                            // 59 rolls on to 00 and carries one hour into the hour field. The
                            // carried hour is not padded.
                            if(valeur(edit_minute)==0){
                                edit_minute.setText("0"+String.valueOf(0));
                                edit_heure.setText(String.valueOf((valeur(edit_heure)+1)%24));
                            }
                        }
                    });
                    flechbas2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(valeur(edit_minute)<59 || valeur(edit_minute)>0){
                                int nouvel_minute=valeur(edit_minute);
                                // Adding 59 modulo 60 subtracts one without going negative: 10
                                // becomes 9, shown as "09", and 0 becomes 59.
                                nouvel_minute=(nouvel_minute+59)%60;
                                if(nouvel_minute<10){
                                    edit_minute.setText("0"+String.valueOf(nouvel_minute));
                                }else{
                                    edit_minute.setText(String.valueOf(nouvel_minute));
                                }

                            }
                            // 00 rolls back to 59 and borrows one hour from the hour field.
                            if(valeur(edit_minute)==59){
                                edit_minute.setText(String.valueOf(59));
                                edit_heure.setText(String.valueOf((valeur(edit_heure)+23)%24));
                            }

                        }
                    });
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Both fields are parsed as plain integers, so a padded "06" reads
                                // as 6. The start string is passed so the alarm lands on the
                                // programme's own date.
                                planifierAlarm(numeroObject.getString("heure_debut"),Integer.parseInt(String.valueOf(edit_minute.getText())),Integer.parseInt(String.valueOf(edit_heure.getText())));
                                dialog.dismiss();
                            } catch (JSONException | NumberFormatException e) {
                                // a field with no number leaves the dialog open
                                e.printStackTrace();
                            }
                        }
                    });
                    }else{
                        Toast.makeText(c, txt.getString("prog_passe"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });



        try {
            JSONObject numeroObject = data.get(position);
            Log.e("numeroObject",jour+" "+numeroObject.toString());
            // A programme already stored in ProgrammeBDD has its save button hidden, so it can be
            // saved from this list only while it is absent from the table.
            if(LoadPanier(numeroObject.getString("code_programme"))){
                (vi.findViewById(R.id.ajout_programme)).setVisibility(View.GONE);

            }else{
                (vi.findViewById(R.id.ajout_programme)).setVisibility(View.VISIBLE);
            }

            description.setText(numeroObject.getString("descriptif"));
            time.setText(numeroObject.getString("time"));


            // Colors come from get_color; a null or malformed value makes parseColor throw, and
            // the empty catch keeps the layout's colors.
            try{
                time.setTextColor(Color.parseColor(get_color()));
                ajout_monprograme.setBackgroundColor(Color.parseColor(get_color()));

            }catch (Exception e){}

            try{
                // getText catches its own failures and returns an empty string, so this line
                // replaces the interresser label whenever execution reaches it.
                ajout_monprograme.setText(getText());
            }catch(Exception e){}

            final String imagepath = numeroObject.getString("image");

            // Rows with an empty image path skip loading, and their progress view stays visible.
            if(!imagepath.equals("")) {
                imageLoader.get(
                        imagepath,
                        new ImageLoader.ImageListener() {

                            @Override
                            public void onErrorResponse(VolleyError arg0) {

                                // On a network error the bitmap saved by an earlier successful
                                // load is read from CacheResult and shown instead.
                                Bitmap b = new CacheResult().getBitmap(imagepath);
                                BitmapDrawable ob = new BitmapDrawable(b);
                                image.setBackgroundDrawable(ob);
                                (vi.findViewById(R.id.progress)).setVisibility(View.GONE);
                            }

                            @Override
                            public void onResponse(
                                    ImageLoader.ImageContainer response,
                                    boolean arg1) {

                                // Volley's ImageLoader can call back first with no bitmap while
                                // the request is pending. Only a real bitmap is cached for the
                                // error path above and then displayed.
                                if (response.getBitmap() != null) {

                                    new CacheResult().setBitmap(imagepath, response.getBitmap());
                                    BitmapDrawable ob = new BitmapDrawable(response.getBitmap());
                                    image.setBackgroundDrawable(ob);
                                    (vi.findViewById(R.id.progress)).setVisibility(View.GONE);
                                }
                            }
                        });



            }
        } catch(Exception e){e.printStackTrace();}
        // returns the view for the current row
        return vi;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; any
     * exception here counts as absent.
     */
    boolean getApplicationInstalled(String packageName) {
        PackageManager pm = c.getPackageManager();
        boolean found = true;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            found = false;
        }
        return found;
    }
    /**
     * Parses the id as an int, wraps the fields in a Programme, inserts it through ProgrammeBDD,
     * then shows the msg_prog_aj text. Any exception, such as a non-numeric id, ends the method
     * silently at that step; a failure after the insert leaves the row stored with no message
     * shown.
     */
    void insertProgrmamme(String id_prod,String temps ,String desc,String image,String date,String jour) {

        try
        {
            Log.e("jour","jour="+jour);
            int prod_id = Integer.parseInt(id_prod);
            String time = temps;
            String description = desc;
            String img=image;
            Programme prod = new Programme(prod_id, time, description,img,date,jour);
            ProgrammeBDD progBDD = new ProgrammeBDD(c);
            progBDD.insertProduit(prod);
            settings = PreferenceManager.getDefaultSharedPreferences(c);
            String code_langue=settings.getString(c.getString(R.string.code_langue), "");
            cacheTxt =new CacheResult().getCache("motcles/langue/"+code_langue);
            JSONObject txt=new JSONObject(cacheTxt);
            Toast.makeText(c, txt.getJSONObject("motcles").getString("msg_prog_aj"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }
    }


    /**
     * Reads every stored programme and reports whether any has an id whose decimal text equals
     * prod_id; an empty table gives false. The map is rebuilt on each pass and never returned.
     */
    public boolean LoadPanier(String prod_id) {
        boolean exist=false;

            ProgrammeBDD produitBdd = new ProgrammeBDD(c);
            Vector<Programme> produits = produitBdd.getAllProduit();
            HashMap<String, String> map = new HashMap<>();

            for (int i = 0; i < produits.size(); i++) {
                Programme produit = produits.elementAt(i);
                map = new HashMap<>();
                if(prod_id.equals(String.valueOf(produit.getProd_id()))){
                    exist=true;
                }
                map.put("prod_id", "" + produit.getProd_id());
                map.put("time", produit.getTime());
                map.put("desc", produit.getDesc());
                map.put("image", produit.getImage());
            }
        return exist;


    }
    /**
     * Returns the intersser keyword for the current language, or an empty string when the cache
     * entry is missing or lacks that key.
     */
    public String getText(){
        String text="";
        settings = PreferenceManager.getDefaultSharedPreferences(c);
        String code_langue=settings.getString(c.getString(R.string.code_langue), "");
        try {
            cacheTxt =new CacheResult().getCache("motcles/langue/"+code_langue);
            text=(new JSONObject(cacheTxt).getJSONObject("motcles")).getString("intersser");}
            catch (Exception e){}
        return text;
    }
    /**
     * Reads code_couleur_utile for the current language into the shared code_couleur field and
     * returns that field.
     */
    public String get_color(){
        settings = PreferenceManager.getDefaultSharedPreferences(c);
        String code_langue=settings.getString(c.getString(R.string.code_langue), "");

        try {
            cacheColor =new CacheResult().getCache("params/langue/"+code_langue);
            code_couleur=(new JSONObject(cacheColor).getJSONObject("params")).getString("code_couleur_utile");
        }
        catch(Exception e){}

        return code_couleur;
    }


    /** The number in an hour or minute field of the alarm dialog, 0 while it holds none. */
    static int valeur(EditText champ){
        try {
            return Integer.parseInt(String.valueOf(champ.getText()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Schedules one AlarmReceiver broadcast for the programme starting at date, at the hour and
     * minute chosen in the dialog.
     */
    private void planifierAlarm(String date,int minute_alarm,int heure_alarm){

        // The request code is the hash of the start string and the intent is otherwise the same
        // for every programme. Saving again for the same start cancels and replaces its earlier
        // alarm, while programmes with different starts keep separate alarms.
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // inclure une intention sur le récepteur d'alarme
        Intent intentAlarme = new Intent(this.c, AlarmReceiver.class);

        // L'appel se fait via un PendingIntent
        // one alarm per programme start: the request code comes from the start
        PendingIntent pIntentAlarme = PendingIntent.getBroadcast(this.c, date.hashCode(),
                intentAlarme, 0);
        // Annuler l'alarme de ce programme si elle existe
        alarmManager.cancel(pIntentAlarme);
        // Créer une instance d'un calendar
        Calendar reveil = Calendar.getInstance();
        String startTime= date;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // If parsing fails, reveil keeps the current time and the alarm is set for the start
            // of the current minute.
            Date date1 = dateFormat.parse(startTime);
            String hour = (String) android.text.format.DateFormat.format("HH",date1);
            String minute = (String) android.text.format.DateFormat.format("mm",date1);
            int heuretest = Integer.parseInt(hour);
            int minutetest = Integer.parseInt(minute);
            if(minutetest>=15){
                minutetest=0;
            }
            if(minutetest<=15){
                heuretest=heuretest-1;
            }
            // The alarm is on the programme's date, at the hour and minute chosen in the dialog;
            // a time past the start (23:45 for a programme at 00:10) is on the day before.
            reveil.setTime(date1);
            // Only the hour and minute are replaced; the seconds parsed from the start stay until
            // they are cleared below.
            reveil.set(Calendar.HOUR_OF_DAY,heure_alarm);
            reveil.set(Calendar.MINUTE, minute_alarm);
            if(reveil.getTime().after(date1)){
                reveil.add(Calendar.DATE, -1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Derniers réglages
        Calendar cal = Calendar.getInstance();
        // Seconds are zeroed on both calendars so the alarm falls on the minute.
        reveil.set(Calendar.SECOND, 0);
        cal.set(Calendar.SECOND, 0);

        // cal's time plus diff equals reveil's time in milliseconds, so the trigger is the
        // computed alarm instant itself. RTC_WAKEUP wakes the device for it.
        long diff = reveil.getTimeInMillis() - cal.getTimeInMillis();
        // Réglage de l'alarme
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + diff,
                pIntentAlarme);
        try {
            // The confirmation parses the cacheTxt field, which the click handler filled from the
            // same language key before the dialog opened. The day and time print without padding,
            // so an alarm at 19:05 shows as 19:5.
            JSONObject txt=(new JSONObject(cacheTxt).getJSONObject("motcles"));
            Toast.makeText(c, txt.getString("alarme")+reveil.get(Calendar.DATE)+" a "+reveil.get(Calendar.HOUR_OF_DAY)+":"+reveil.get(Calendar.MINUTE), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by the listener interface; the chosen time arrives through the dialog's save button
     * instead.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }
}
