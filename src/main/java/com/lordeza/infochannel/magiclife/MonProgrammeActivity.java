/*
 * Shows the saved programme entries for the current weekday, read from the local database, on a
 * screen whose label text and colours come from the server for the chosen language. Each resume
 * reads the preferences, loads today's entries through LoadPanier into setAdapter, and applies the
 * cached keyword text. It then requests the colour parameters, which setTColor applies. The
 * language button opens a dialog built from the cached language list. Picking a new code stores it
 * in the preferences, and loadTxt fetches the keywords for that code. code_langue, cacheTxt and
 * cacheLangue are shared between these steps; each server reply is cached under the same path it
 * was fetched from, so the setters can read it back.
 */
package com.lordeza.infochannel.magiclife;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.adapter.LangueAdapter;
import com.lordeza.infochannel.adapter.MonProgrammeAdapter;
import com.lordeza.infochannel.adapter.NumeroUtileAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;
import com.lordeza.infochannel.object.Programme;
import com.lordeza.infochannel.object.ProgrammeBDD;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonProgrammeActivity extends Activity implements OnClickListener {


    ListView list;

    NumeroUtileAdapter numeroUtileAdapter;

    ArrayList<JSONObject> numeroUtileArray = new ArrayList<JSONObject>();

    /**
     * cacheTxt is filled by setTextLangue and later parsed by the language dialog, so the dialog
     * title depends on the text having been applied first.
     */
    String cacheLangue, cacheTxt, cacheColor ;

    /**
     * Empty until onResume reads the stored language code; every server path and cache key is
     * built by appending this value.
     */
    String code_langue = "";

    SharedPreferences settings;

    MonProgrammeAdapter monprogrammeAdapter;

    /**
     * The adapter is built over this list in LoadPanier, and setAdapter appends to the same
     * instance, so notifyDataSetChanged shows the new rows without swapping the adapter.
     */
    ArrayList<JSONObject> programmeArray = new ArrayList<JSONObject>();
    ArrayList<HashMap<String, String>> Array = new ArrayList<HashMap<String, String>>();

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    ArrayList<HashMap<String, String>> listItem;

    private SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_monprogramme_info_channel);

        // Sends one screen view to the application's tracker each time the activity is created.
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

        t.setScreenName("Mon Programme");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        findViewById(R.id.btn_menu).setVisibility(View.GONE);

        //Left menu
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle is registered as the drawer listener so it sees the drawer open and close.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.drawable.ic_launcher, R.string.hello_world, R.string.hello_world);

        drawerLayout.setDrawerListener(drawerToggle);

        list = (ListView) findViewById(R.id.list_monprogramme);
        list.setClickable(false);

        findViewById(R.id.btn_langue).setOnClickListener(this);

        listItem = new ArrayList<HashMap<String, String>>();
    }

    public void onResume() {
        super.onResume();
        // Preferences are read again on each resume, so a language changed elsewhere is picked up
        // here.
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String infochannel = settings.getString(getString(R.string.infochannel), "");

        // finish() only asks for the activity to close, so the rest of onResume still runs for
        // this pass.
        if (infochannel.length() > 0) {
            this.finish();
        }


        // The list is rebuilt before any server call, because it comes only from the local
        // database.
        LoadPanier();

        code_langue = settings.getString(getString(R.string.code_langue), "");
        cacheLangue = new CacheResult().getCache("langues");

        setTextLangue();

        listItem = new ArrayList<HashMap<String, String>>();
        loadColor();
    }
    public void onRefresh() {

        LoadPanier();
        setTextLangue();

        loadColor();
    }



    public void setTextLangue() {

        // A MenuLeft is constructed on every call, given the content view, the left menu view, the
        // drawer and this activity.
        new MenuLeft(findViewById(R.id.content), findViewById(R.id.menu_left), drawerLayout, this);

        try {
            // Reads the keyword set cached under the same path that loadTxt fetches. A missing
            // cache or a missing key is caught below, and the label then keeps its current text.
            cacheTxt = new CacheResult().getCache("motcles/langue/" + code_langue);

            JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");

            ((TextView) findViewById(R.id.libelle_lien)).setText(txt.getString("mon_prog"));



        } catch (Exception e) {
        }
    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_langue: {

                try {

                    // The language list comes only from the cache read in onResume; if it cannot
                    // be parsed, the outer catch only prints the error, and no dialog is shown.
                    final JSONArray arrayLangue = new JSONArray(cacheLangue);
                    Log.e("cacheLangue", "cacheLangue " + arrayLangue.toString());

                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // A transparent window background lets the custom layout set the dialog's
                    // look.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.alert_langue_info_channel);

                    JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");

                    ((TextView) dialog.findViewById(R.id.title_langue)).setText(txt.getString("choisir_langue"));



                    final ArrayList<JSONObject> langueArray = new ArrayList<JSONObject>();

                    ListView listLangue = (ListView) dialog.findViewById(R.id.list_langue);

                    listLangue.setClickable(false);

                    for (int i = 0; i < arrayLangue.length(); i++) {

                        langueArray.add(arrayLangue.getJSONObject(i));

                    }

                    // The current code is passed so the adapter can tell which language is already
                    // chosen.
                    LangueAdapter langueAdapter = new LangueAdapter(getApplicationContext(), langueArray, code_langue);

                    listLangue.setAdapter(langueAdapter);

                    listLangue.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            JSONObject object = langueArray.get(position);
                            String new_code_langue;
                            try {
                                new_code_langue = object.getString("code_langue");

                                // Choosing the language that is already active only closes the
                                // dialog, with no save and no network call.
                                if (!new_code_langue.equals(code_langue)) {
                                    code_langue = new_code_langue;

                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString(getString(R.string.code_langue), code_langue);
                                    // commit() writes the preference synchronously, so a later
                                    // onResume reads the new code.
                                    editor.commit();

                                    // Only the keyword text is refetched here; the colours for the
                                    // new code are requested on the next onResume, onRefresh or a
                                    // loadTxt error that finds a cache.
                                    loadTxt(code_langue);

                                    dialog.dismiss();

                                } else {
                                    dialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    dialog.findViewById(R.id.btn_fermer_alert).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                        }
                    });

                    dialog.show();
                    // The drawer is closed once the dialog has been shown.
                    drawerLayout.closeDrawer(Gravity.START);



                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;

        }

    }

    /**
     * Fetches the keywords for a language code and caches the reply under the path it was fetched
     * from, then reapplies the label text from that cache.
     */
    public void loadTxt(final String code_langue) {

        JsonObjectRequest req = new JsonObjectRequest(Method.GET, Const.URL_WEB + "motcles/langue/" + code_langue, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        new CacheResult().printInCache("motcles/langue/" + code_langue, response.toString());
                        setTextLangue();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // On a network error the cached keywords for this code serve as a fallback. With
                // no cache only a toast appears; with a cache the text, the list and the colours
                // are all refreshed.
                String cache = new CacheResult().getCache("motcles/langue/" + code_langue);

                if (cache == null) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();

                } else {
                    setTextLangue();

                    LoadPanier();
                    loadColor();

                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }


    /**
     * getWeekdays() is indexed by the Calendar day constants, with SUNDAY as 1 through SATURDAY as
     * 7; index 0 holds an empty string. Locale.FRANCE yields lowercase French names such as
     * "lundi".
     */
    public String[] weekdays = new DateFormatSymbols(Locale.FRANCE).getWeekdays();

    /**
     * Rebuilds the list for today. It maps the weekday to its day code, queries ProgrammeBDD for
     * that day, copies each entry into a map, and passes them to setAdapter as JSON. It creates a
     * fresh programmeArray and adapter on every call, so earlier rows are dropped.
     */
    public void LoadPanier() {
        Calendar c = Calendar.getInstance();  // this takes current date
        Date date = new Date();
        c.setTime(date);

        // Example: on a Wednesday DAY_OF_WEEK is 4, weekdays[4] is "mercredi", and the checks
        // below turn it into "me".
        int jouraujourdhui = c.get(Calendar.DAY_OF_WEEK);
        System.out.println(jouraujourdhui);

        System.out.println(weekdays[jouraujourdhui]);

        Log.e("date au jourdhuit2", String.valueOf(jouraujourdhui));
        Log.e("date au jourdhuit3", String.valueOf(weekdays[jouraujourdhui]));
        String aujoudhui = String.valueOf(weekdays[jouraujourdhui]);
        Log.e("aujourdui", aujoudhui);

        // French weekday name to the two-letter day code stored in the database
        if (aujoudhui.equals("lundi")) {
            aujoudhui = "lu";
        }
        if (aujoudhui.equals("mardi")) {
            aujoudhui = "ma";
        }
        if (aujoudhui.equals("mercredi")) {
            aujoudhui = "me";
        }
        if (aujoudhui.equals("jeudi")) {
            aujoudhui = "je";
        }
        if (aujoudhui.equals("vendredi")) {
            aujoudhui = "ve";
        }
        if (aujoudhui.equals("samedi")) {
            aujoudhui = "sa";
        }
        if (aujoudhui.equals("dimanche")) {
            aujoudhui = "di";
        }

        programmeArray = new ArrayList<JSONObject>();

        monprogrammeAdapter = new MonProgrammeAdapter(this, programmeArray);

        list.setAdapter(monprogrammeAdapter);


        ProgrammeBDD produitBdd = new ProgrammeBDD(getApplicationContext());

        Vector<Programme> produits =  produitBdd.getAllProduit_parjour(aujoudhui);
       // Each entry gets a fresh map below, so every row keeps its own values.
       HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < produits.size(); i++) {

            Programme produit = produits.elementAt(i);

             map = new HashMap<String, String>();
            map.put("prod_id", "" + produit.getProd_id());
            map.put("time", produit.getTime());
            map.put("desc", produit.getDesc());
            map.put("image", produit.getImage());
            map.put("date", produit.getDate());
            map.put("jour", produit.getJour());
            Array.add(map);
            listItem.add(map);
            Log.e("liste", String.valueOf(listItem));

        }
        Log.e("liste2", String.valueOf(listItem));

        // The JSONArray constructor wraps each map as a JSONObject with the keys prod_id, time,
        // desc, image, date and jour.
        JSONArray jsArray = new JSONArray(listItem);
        Log.e("jsArray", String.valueOf(jsArray));

        setAdapter(jsArray);



    }

    /**
     * Copies each JSON row into programmeArray, the list the current adapter displays, then
     * notifies the adapter once after the loop.
     */
    void setAdapter(JSONArray response) {

        try {

            for (int i = 0; i < response.length(); i++) {

                JSONObject programmepanier = response.getJSONObject(i);

                programmeArray.add(programmepanier);

                // This clears listItem, so rows from this load are not carried into the next one;
                // the JSON rows already built are not affected.
                listItem.clear();

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even when parsing stopped early, so any rows added before the error still appear.
        monprogrammeAdapter.notifyDataSetChanged();


        if (response.length() == 0) {


        } else {


        }
        int duration = 500; // time to scroll in millisecond
        int offset = 0; // relative position to parent top, 0 means scroll item to top of parent
        // Scrolls over half a second so the item at position 5 ends at the top of the list.
        list.smoothScrollToPositionFromTop(5, offset, duration);

    }

    /**
     * Requests the colour parameters for the current language and caches the reply under its
     * request path. Both a reply and an error that finds a cache end in setTColor, which reads the
     * values back from the cache.
     */
    public void loadColor() {
        Log.e("urlacc", Const.URL_WEB + "params/langue/" + code_langue);

        JsonObjectRequest req = new JsonObjectRequest(Method.GET, Const.URL_WEB + "params/langue/" + code_langue, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        new CacheResult().printInCache("params/langue/" + code_langue, response.toString());

                        setTColor();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // The cached parameters are the fallback when the request fails; without them only
                // the error toast is shown.
                String cache = new CacheResult().getCache("params/langue/" + code_langue);
                if (cache == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
                    // this screen's layout has no pull-to-refresh, so there may be none to stop
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    setTColor();
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * Applies the label colour and the content background from the cached parameters. Any missing
     * cache, missing key or colour string that Color.parseColor rejects is caught and logged, and
     * the current colours stay.
     */
    public void setTColor() {

        try {
            cacheColor = new CacheResult().getCache("params/langue/" + code_langue);

            JSONObject couleur = new JSONObject(cacheColor).getJSONObject("params");

            ((TextView) findViewById(R.id.libelle_lien)).setTextColor(Color.parseColor(couleur.getString("code_couleur_libelle")));

            ((RelativeLayout) findViewById(R.id.content)).setBackgroundColor(Color.parseColor(couleur.getString("code_couleur_backgroud")));
        } catch (Exception e) {

            Log.e("exception", e.getMessage());
        }
    }
    @Override
    public
    void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees when this activity is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {

        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
