/*
 * Runs the launch screen. It takes the server address from the launching intent and, when the
 * intent carries a push id, registers it with the server. If the stored profile has no email or
 * its departure date has passed, it shows an information dialog first. It then fetches the
 * language list, the keyword texts for the chosen language and the splash parameters, writing each
 * response to CacheResult and falling back to that cache on network errors. On the first
 * successful text load it shows a language picker; otherwise a Chargement task waits about three
 * seconds and then opens AccueilActivity. The fields code_langue, cacheLangue and cacheTxt are
 * filled by request callbacks, so popup_langue only works after loadLangue and loadTxt have both
 * succeeded.
 */
package com.lordeza.infochannel.magiclife;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.adapter.LangueAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;
import com.lordeza.infochannel.object.InfromationDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Language code read from the default preferences, with an empty string meaning none chosen
     * yet; popup_information and popup_langue re-read it and a picker choice overwrites it.
     */
    String code_langue = "";
    SharedPreferences settings ;
    /**
     * Keyword JSON read back from the cache after a successful loadTxt; popup_langue parses it for
     * its title text.
     */
    String cacheTxt;
    /**
     * Raw params JSON read back from the cache by setsplash.
     */
    String cache_Map;
    /**
     * Language list JSON, set only in loadLangue's success callback and parsed by popup_langue to
     * build the picker.
     */
    String cacheLangue;
    /**
     * Latest delay task, kept so onDestroy can cancel it before it starts AccueilActivity.
     */
    Chargement chargement;
    /**
     * Language codes from the last list response, in the same order as the response array.
     */
    String[] codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_info_channel);
        // Récupérer les informations envoyées dans l'intent
        Bundle b = getIntent().getExtras();
        // The server address comes from the launching intent (with no extras, the one already set);
        // Const.URL_WEB is built from it and prefixed to every request path, so it must end with the
        // separator the paths expect.
        String adresse_ip = b == null ? Const.URL_SERVEUR : b.getString("adresse_ip");
        Const.URL_SERVEUR = adresse_ip;
        Const.URL_WEB = ""+Const.URL_SERVEUR;
        Log.e("adresse_ip","adresse_ip=>"+adresse_ip+" "+Const.URL_SERVEUR);
        // Registration runs only when the extras carry a regId key and its value is non-empty.
        if(b != null && b.containsKey("regId")){
            // insérer regId sur serveur
            String regId = b.getString("regId");
            if(regId.length()>0){
                Const.regId = regId;
                insertNotification(regId);
            }
        }
        // Each launch resets the infochannel entry to an empty string; commit writes synchronously
        // before the reads below.
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(getApplicationContext().getString(R.string.infochannel), "");
        editor.commit();
        getCacheDir();
        code_langue = settings.getString(getString(R.string.code_langue), "");
        /*
          verification donnees de l'utilisateur stocké  dans preferences :
          si l'utilisateur n'est pas enregistré ou la date de départ est passée => afficher pop_pup information
          sinon => charger les langues et le splash screen
 */
        if((settings.getString(getString(R.string.pref_email), "").length() == 0) || (verifDate())){
            popup_information();
        }else {
            loadLangue();
            // With no stored language the splash is not requested here; it is requested later once
            // the picker fixes a code.
            if (code_langue.length() > 0) {
                load_splash_screen();
            }
        }
    }

    /**
     * Posts the push id as a form body (reg_id plus type "1"), and stores it under id_notif only
     * when the server's JSON reply has status true. Errors and unparsable replies are only logged,
     * so nothing is stored in those cases.
     */
    private  void insertNotification(final String regId){
        String url = Const.URL_WEB + "insertNotification";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        try {
                            JSONObject json_status = new JSONObject(response);
                            // getBoolean throws when status is missing or not a boolean; the catch
                            // below then skips the save.
                            boolean status = json_status.getBoolean("status");
                            if(status){
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString(getString(R.string.id_notif), regId);
                                editor.commit();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e("onError", "onError");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("reg_id", regId);
                params.put("type", "1");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /*  Recuperer liste de langues utilisées */
    public void loadLangue() {
        Log.e("loadLangue","loadLangue:" + Const.URL_WEB + "langues");
        JsonArrayRequest req = new JsonArrayRequest(Const.URL_WEB + "langues",
                new Response.Listener<JSONArray>() {
                    private String codeDefault;

                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Writes the response and reads it back, so cacheLangue holds exactly
                            // what later offline runs will see.
                            new CacheResult().printInCache("langues", response.toString());
                            cacheLangue = new CacheResult().getCache("langues");
                            codeDefault = "";
                            codes = new String[response.length()];
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject langue = response.getJSONObject(i);
                                // getInt throws when an entry lacks default; the catch then stops
                                // the loop and no text load starts.
                                if (langue.getInt("default") == 1){
                                    codeDefault = langue.getString("code_langue");
                                }
                                codes[i] = langue.getString("code_langue");
                            }
                            if (Arrays.asList(codes).contains(code_langue)) {
                                loadTxt(code_langue);
                            }
                            else {
                                // Only the preference changes here and the field keeps its old
                                // value; popup_langue re-reads the preference before using it.
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString(getString(R.string.code_langue), codeDefault);
                                editor.commit();
                                loadTxt(codeDefault);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline, the error toast appears only when no language was ever stored and no
                // list is cached. Otherwise loading continues with the stored code, which is the
                // empty code when only the cache exists.
                String cache = new CacheResult().getCache("langues");
                if ((code_langue.equals(""))&&(cache == null)){
                    Toast.makeText(getApplicationContext(), getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
                }
                else {
                    loadTxt(code_langue);
                }
            }
        });
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /*Recuperer  mots francias et ce correspondance dans langue selectionné*/
    public void loadTxt(final String code_langue){
        JsonObjectRequest req;
        req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB + "motcles/langue/" + code_langue, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        new CacheResult().printInCache("motcles/langue/"+code_langue,response.toString());
                        cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);
                        SharedPreferences pref;
                        pref = getApplicationContext().getSharedPreferences("MyPref", 0);
                        SharedPreferences.Editor editor = pref.edit();
                        String first_use = pref.getString("first_use", null);
                        if (first_use != null) {
                            chargement = new Chargement();
                            chargement.execute();
                        } else {
                            editor.putString("first_use", "1");
                            editor.commit();
                            popup_langue();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On failure the delay still starts if keywords for this code were cached before,
                // so the app can continue offline; the picker is not shown on this path.
                String cache = new CacheResult().getCache("motcles/langue/"+code_langue);
                if (cache == null){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
                }
                else {
                    chargement = new Chargement();
                    chargement.execute();
                }
            }
        });
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /* load img splash screen from server*/
    public void load_splash_screen(){
        JsonObjectRequest req;
        req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB + "params/langue/" + code_langue, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        new CacheResult().printInCache(Const.URL_WEB + "params/langue/" +code_langue,response.toString());
                        setsplash();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                String cache = new CacheResult().getCache(Const.URL_WEB + "params/langue/" + code_langue);
                if (cache == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur),Toast.LENGTH_LONG).show();
                } else {
                    setsplash();
                }
            }
        });
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * Parses the cached params, takes params.image_mobile as an image URL and loads it through
     * Volley's ImageLoader, skipping the load when it is empty. A loaded bitmap is stored in
     * CacheResult under that URL and shown. On a load error the bitmap stored earlier under the
     * same URL is shown. Any parse or lookup exception is caught and printed, and the image view
     * stays as it was.
     */
    public void setsplash(){
        JSONObject img_map;
        try {
            cache_Map =  new CacheResult().getCache(Const.URL_WEB + "params/langue/" +code_langue);
            img_map = new JSONObject(cache_Map);
            Log.e("img_map",img_map.toString());
            String image = img_map.getJSONObject("params").getString("image_mobile");
            final ImageView img = (ImageView) findViewById(R.id.splash_screen_img);
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            final String imagepath = image;
            if(!imagepath.equals("")) {
                imageLoader.get(imagepath, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Bitmap b = new CacheResult().getBitmap(imagepath);
                        img.setImageBitmap(b);
                    }
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response,
                                           boolean arg1) {
                        // Volley's ImageLoader first calls onResponse immediately with a null
                        // bitmap when the image is not in memory, then again with the loaded
                        // bitmap; the null check ignores the first call.
                        if (response.getBitmap() != null) {
                            new CacheResult().setBitmap(imagepath, response.getBitmap());
                            img.setImageBitmap(response.getBitmap());
                        }
                    }
                });
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Cancelling the delay task keeps it from starting AccueilActivity after this screen is gone.
     */
    @Override
    public void onDestroy() {
        if(chargement != null){
            chargement.cancel(true);
        }
        super.onDestroy();
        finish();
    }

    /**
     * Shows the information dialog; dismissing it runs the same loading sequence as onCreate's
     * normal branch, using the code re-read from preferences here.
     */
    public void popup_information() {
        try {

            code_langue = settings.getString(getString(R.string.code_langue), "");

            final InfromationDialog dialog = new InfromationDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadLangue();
                    if (code_langue.length() > 0) {
                        load_splash_screen();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Compares yyyy-MM-dd strings lexicographically, which matches date order because every field
     * is fixed width and zero padded, and Locale.US keeps the digits ASCII. An empty stored date
     * compares below any formatted date, so it returns true. The departure day itself compares
     * equal and returns false.
     */
    private boolean verifDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        String dateCourante = sdf.format(Calendar.getInstance().getTime());
        String datePref = settings.getString(getString(R.string.pref_depart), "");
        if (dateCourante.compareTo(datePref) > 0) return true;
        return false;
    }

        /* Popup affichage  langue dans choix langue et selection langue du user */
    public void popup_langue() {
        try {

            code_langue = settings.getString(getString(R.string.code_langue), "");
            final JSONArray arrayLangue = new JSONArray(cacheLangue);
            final Dialog dialog;
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert_langue_info_channel);
            dialog.setCancelable(false);

            JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");
            ((TextView) dialog.findViewById(R.id.title_langue)).setText(txt.getString("choisir_langue"));

            final ArrayList<JSONObject> langueArray = new ArrayList<>();
            final ListView listLangue = (ListView) dialog.findViewById(R.id.list_langue);
            listLangue.setClickable(false);
            for (int i = 0; i < arrayLangue.length(); i++) {
                langueArray.add(arrayLangue.getJSONObject(i));
            }

            final LangueAdapter langueAdapter = new LangueAdapter(getApplicationContext(), langueArray, code_langue);
            listLangue.setAdapter(langueAdapter);

            listLangue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row positions match langueArray, which keeps the server's list order.
                    JSONObject object = langueArray.get(position);
                    try {
                        String new_code_langue = object.getString("code_langue");

                        // For a new code the preference is saved before loadTxt, and first_use was
                        // set before the picker opened, so loadTxt's success path starts the delay
                        // rather than reopening the picker.
                        if (new_code_langue.equals(code_langue) == false) {
                            code_langue = new_code_langue;
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString(getString(R.string.code_langue), code_langue);
                            editor.commit();
                            loadTxt(code_langue);
                            load_splash_screen();
                            dialog.dismiss();

                        } else {
                            dialog.dismiss();
                            // the same language: its splash and the delay start here (a new choice
                            // starts the delay once its texts are loaded)
                            load_splash_screen();
                            chargement = new Chargement();
                            chargement.execute();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            //close alert_langue_info_channel
            dialog.findViewById(R.id.btn_fermer_alert).setVisibility(View.GONE);
            dialog.findViewById(R.id.btn_fermer_alert).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { dialog.dismiss(); } });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Provides a fixed splash delay: 100 steps of 30 ms sleep, about 3000 ms plus overhead, on a
     * background thread. Progress is published but not displayed.
     */
    public class Chargement extends AsyncTask<Void, Integer, Object> {

        int myProgress;

        @Override
        protected Object doInBackground(Void... params) {
            while(myProgress < 100) {
                myProgress++;
                publishProgress(myProgress);
                SystemClock.sleep(30);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Starts the count from zero before the background loop runs.
            myProgress = 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Object result) {
            // A cancelled task, as set by onDestroy, opens nothing; otherwise it opens the home
            // screen and finishes this one so Back does not return to it.
            if(!isCancelled()){
                Intent i = new Intent(getApplicationContext(), AccueilActivity.class);
                startActivity(i);
                MainActivity.this.finish();
            }
        }
    }
}
