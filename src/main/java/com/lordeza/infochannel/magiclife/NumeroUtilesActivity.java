/*
 * Shows a list of useful phone numbers for the language code saved in default preferences. The
 * list is fetched from the web service as a JSON array and mirrored into CacheResult, so a failed
 * request can fall back to the last saved copy. Each refresh starts three independent loads: the
 * numbers list, the label text taken from cached keywords, and the label and background colours
 * fetched for the language. Picking another language in the dialog saves the code, fetches that
 * language's keywords and only then reloads the list, because the label and the empty-list message
 * are read from the keyword cache. Every URL and cache key here ends with the current language
 * code.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.adapter.LangueAdapter;
import com.lordeza.infochannel.adapter.NumeroUtileAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumeroUtilesActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Read from preferences in onResume and changed by the language dialog. Callbacks read this
     * field when they run, so their cache keys follow the code that is current at that moment.
     */
    String code_langue = "";
    SharedPreferences settings;
    /**
     * Rows shown by the list. loadContent replaces this list and the adapter together, so
     * setAdapter appends into the same list the current adapter displays.
     */
    ArrayList<JSONObject> numeroUtileArray = new ArrayList<>();

    ListView list;
    NumeroUtileAdapter numeroUtileAdapter;


    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DrawerLayout drawerLayout;


    private ActionBarDrawerToggle drawerToggle;


    /**
     * Raw cached JSON: the language list, the keywords for the current language, and the colour
     * parameters.
     */
    String cacheLangue, cacheTxt, cacheColor;
    // the numbers request in flight, dropped when a new load starts
    JsonArrayRequest requeteContenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_num_utiles_info_channel);

        // Get tracker.
        Tracker t = ((AppController) this.getApplication()).getTracker(
                AppController.TrackerName.APP_TRACKER);

        t.setScreenName("Numeros utiles");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // The menu button is hidden, but the drawer layout is still needed because setTextLangue
        // and the language dialog use it.
        findViewById(R.id.btn_menu).setVisibility(View.GONE);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_launcher, R.string.hello_world, R.string.hello_world);
        drawerLayout.setDrawerListener(drawerToggle);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);



        list = (ListView) findViewById(R.id.list_numero);
        list.setClickable(false);
        // Adapter over the list, which is empty at this point; loadContent swaps in a fresh
        // adapter on every load.
        numeroUtileAdapter = new NumeroUtileAdapter(this, numeroUtileArray);
        list.setAdapter(numeroUtileAdapter);


        findViewById(R.id.btn_langue).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Preferences are read on each resume, so a language saved elsewhere is picked up before
        // the refresh below.
        settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        String infochannel = settings.getString(getString(R.string.infochannel), "");
        // A non-empty value under the infochannel key closes the activity. finish() only schedules
        // the close, so the lines below still run.
        if (infochannel.length() > 0) {
            finish();
        }

        code_langue = settings.getString(getString(R.string.code_langue), "");
        CacheResult cacheResult = new CacheResult();
        // The language list is read from cache only here, so the dialog shows whatever list was
        // cached at the last resume.
        cacheLangue = cacheResult.getCache("langues");

        onRefresh();


    }

    @Override
    public void onRefresh() {
        // The three calls below run independently. Their responses can arrive in any order, and
        // each one updates different views.
        swipeRefreshLayout.setRefreshing(true);
        loadContent();
        setTextLangue();
        loadColor();
    }


    public void loadContent() {
        // The rows are cleared before the request, so a failed load with nothing cached leaves the
        // list empty instead of showing the previous language's numbers.
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        numeroUtileArray = new ArrayList<>();
        numeroUtileAdapter = new NumeroUtileAdapter(this, numeroUtileArray);
        list.setAdapter(numeroUtileAdapter);
        Log.e("url", Const.URL_WEB + "numero/langue/" + code_langue);


        JsonArrayRequest req = new JsonArrayRequest(Const.URL_WEB + "numero/langue/" + code_langue,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        CacheResult cacheResult = new CacheResult();
                        // The raw array is cached under the same key the error path reads, so the
                        // next offline load shows this copy.
                        cacheResult.printInCache("numero/langue/" + code_langue, response.toString());
                        setAdapter(response);
                        findViewById(R.id.progress).setVisibility(View.GONE);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", String.valueOf(error.getMessage()));
                CacheResult cacheResult = new CacheResult();
                // Offline fallback. With nothing cached, the spinner stops and an error toast is
                // shown. A cached copy is parsed and shown as if it had just arrived.
                String cacheNumero = cacheResult.getCache("numero/langue/" + code_langue);
                if (cacheNumero == null) {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONArray response = new JSONArray(cacheNumero);
                        setAdapter(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                findViewById(R.id.progress).setVisibility(View.GONE);
            }
        });

        // An earlier load still in flight would add its rows (and its language's cache) to this one.
        if (requeteContenu != null) {
            requeteContenu.cancel();
        }
        requeteContenu = req;
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }


    void setAdapter(JSONArray response) {
        try {
            // A malformed element stops the loop, and rows added before it stay in the list.
            for (int i = 0; i < response.length(); i++) {
                JSONObject numeroUtile = response.getJSONObject(i);
                numeroUtileArray.add(numeroUtile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        numeroUtileAdapter.notifyDataSetChanged();
        // An empty array shows the msg_numero keyword as a toast. If the keywords for the language
        // are not cached, the parse throws and no message is shown.
        if (response.length() == 0) {
            CacheResult cacheResult = new CacheResult();
            cacheTxt = cacheResult.getCache("motcles/langue/" + code_langue);
            try {
                JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");
                Toast.makeText(getApplicationContext(), txt.getString("msg_numero"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Stopping the spinner here covers both the live path and the cached path, since both end
        // in this method.
        swipeRefreshLayout.setRefreshing(false);


    }


    public void setTextLangue() {
        // Builds a MenuLeft over the content, the left menu and the drawer on each call, before
        // the label is set.
        MenuLeft menuLeft = new MenuLeft(findViewById(R.id.content), findViewById(R.id.menu_left), drawerLayout, this);
        try {

            CacheResult cacheResult = new CacheResult();
            // Keywords come from the cache only. A missing entry or a missing num_utile key throws
            // into the empty catch, and the label keeps its previous text.
            cacheTxt = cacheResult.getCache("motcles/langue/" + code_langue);
            JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");
            ((TextView) findViewById(R.id.libelle_lien)).setText(txt.getString("num_utile"));

        } catch (Exception x) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_langue:
                try {
                    // cacheLangue and cacheTxt must both hold valid JSON. If either is missing or
                    // malformed, the outer catch skips the dialog entirely.
                    final JSONArray arrayLangue = new JSONArray(cacheLangue);
                    Log.e("cacheLangue", "cacheLangue " + arrayLangue.toString());
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.alert_langue_info_channel);
                    JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");
                    ((TextView) dialog.findViewById(R.id.title_langue)).setText(txt.getString("choisir_langue"));
                    final ArrayList<JSONObject> langueArray = new ArrayList<>();
                    ListView listLangue = (ListView) dialog.findViewById(R.id.list_langue);
                    listLangue.setClickable(false);

                    for (int i = 0; i < arrayLangue.length(); i++) {
                        langueArray.add(arrayLangue.getJSONObject(i));
                    }
                    LangueAdapter langueAdapter = new LangueAdapter(getApplicationContext(), langueArray, code_langue);
                    listLangue.setAdapter(langueAdapter);
                    listLangue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            JSONObject object = langueArray.get(position);
                            try {
                                String new_code_langue = object.getString("code_langue");
                                // Selecting the current language only closes the dialog. A new
                                // language is committed to preferences synchronously so the next
                                // onResume reads it, and then loadTxt reloads the text and the
                                // rows.
                                if (!new_code_langue.equals(code_langue)) {
                                    swipeRefreshLayout.setRefreshing(true);
                                    code_langue = new_code_langue;
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString(getString(R.string.code_langue), code_langue);
                                    editor.commit();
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

                    dialog.findViewById(R.id.btn_fermer_alert).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // The drawer is closed whether or not it was open, while the dialog stays on
                    // screen.
                    drawerLayout.closeDrawer(Gravity.START);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }


    /**
     * Fetches the keyword object for the given language, caches it, and then refreshes the label
     * and the list in that order. Because the keywords are written to the cache before loadContent
     * starts, the new load can find them. The parameter carries the same value as the field at the
     * only call site shown.
     */
    public void loadTxt(String code_langue) {


        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                Const.URL_WEB + "motcles/langue/" + code_langue, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CacheResult cacheResult = new CacheResult();
                        cacheResult.printInCache("motcles/langue/" + code_langue, response.toString());
                        setTextLangue();
                        loadContent();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                CacheResult cacheResult = new CacheResult();
                String cache = cacheResult.getCache("motcles/langue/" + code_langue);
                // With no cached keywords for the new language, nothing reloads and the spinner
                // started by the dialog stops.
                if (cache == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // The cached keywords, which may be older, are used the same way as a fresh
                    // response.
                    setTextLangue();
                    loadContent();
                }

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);

    }



    /**
     * Fetches the colour parameters for the current language. The response is cached first and
     * setTColor reads it back from the cache, so success and the offline fallback share one path.
     */
    public void loadColor() {
        Log.e("urlacc", Const.URL_WEB + "params/langue/" + code_langue);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                Const.URL_WEB + "params/langue/" + code_langue, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        CacheResult cacheResult = new CacheResult();
                        cacheResult.printInCache("params/langue/" + code_langue, response.toString());

                        setTColor();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                CacheResult cacheResult = new CacheResult();
                String cache = cacheResult.getCache("params/langue/" + code_langue);
                // Only the presence of the cache is checked here; the parsing happens in
                // setTColor.
                if (cache == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
                    swipeRefreshLayout.setRefreshing(false);

                } else {
                    setTColor();
                }

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);

    }


    public void setTColor() {
        try {

            CacheResult cacheResult = new CacheResult();
            cacheColor = cacheResult.getCache("params/langue/" + code_langue);
            // Expects an object under params holding two colour strings. Color.parseColor throws
            // on a format it does not recognise, and the empty catch then skips any colour not yet
            // applied, so the label can be recoloured while the background is not.
            JSONObject couleur = new JSONObject(cacheColor).getJSONObject("params");
            ((TextView) findViewById(R.id.libelle_lien)).setTextColor(Color.parseColor(couleur.getString("code_couleur_libelle")));
            ((RelativeLayout) findViewById(R.id.content)).setBackgroundColor(Color.parseColor(couleur.getString("code_couleur_backgroud")));


        } catch (Exception x) {

        }
    }

    @Override
    public void onStart() {
        // reportActivityStart here and reportActivityStop in onStop bracket the time the activity
        // is visible.
        super.onStart();
        // Start the analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
