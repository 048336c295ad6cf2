/*
 * Lets a guest enter a room number and a message and send them to the server with a PUT request,
 * with every label and colour taken from per-language JSON kept by CacheResult. On resume it reads
 * the saved language code, fills the labels from cached texts and then requests the colours; the
 * colour request is the step that ends the refresh spinner. Choosing another language in the
 * dialog saves the code, fetches that language's texts and applies them, which leads into the
 * colour request again. Each server response is written to the cache before the matching setter
 * reads it back, so the setters only ever read from the cache. Google Analytics records the screen
 * name on creation and the activity start and stop.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.adapter.LangueAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;
import com.lordeza.infochannel.object.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReclamationActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * The spinner is turned on by a language change and turned off by loadColor or by a text
     * request that fails with no cached copy.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Assigned in onResume, which runs before any click, so the language dialog's item listener
     * can use it.
     */
    SharedPreferences settings;
    /**
     * Starts empty and is set in onResume; it forms both the cache keys and the request URLs, so
     * "" gives keys such as "motcles/langue/".
     */
    String code_langue = "";

    /**
     * Raw JSON array text of the available languages, parsed only when the language button is
     * pressed.
     */
    String cacheLangue;
    /**
     * Last texts JSON read from the cache; each user of it reads the cache again before parsing.
     */
    String cacheTxt;
    String cacheColor;

    String code;
    public TouchImageView img;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private EditText editmsg, edit_num_chambre;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_reclamation_info_channel);
        // Get tracker.
	Tracker t = ((AppController) getApplication()).getTracker(
		AppController.TrackerName.APP_TRACKER);
	t.setScreenName("Réclamation");

	// Send a screen view.
	t.send(new HitBuilders.ScreenViewBuilder().build());

	// Keeps the keyboard closed when the screen opens, even though it holds two text fields.
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        findViewById(R.id.btn_menu).setVisibility(View.GONE);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.drawable.ic_launcher, R.string.hello_world,
                R.string.hello_world);
        // The toggle is only registered as the drawer's listener; this screen has no action bar
        // button for it.
        drawerLayout.setDrawerListener(drawerToggle);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // A pull-to-refresh calls onRefresh, which reapplies the cached texts.
        swipeRefreshLayout.setOnRefreshListener(this);

        // Both buttons are handled by the switch in onClick.
        findViewById(R.id.btn_langue).setOnClickListener(this);

        findViewById(R.id.envoyer_reclamation).setOnClickListener(this);

        editmsg = (EditText) findViewById(R.id.editMsg);
        edit_num_chambre = (EditText) findViewById(R.id.edit_nb_chambre);

    }

    @Override
    public void onResume() {
        super.onResume();

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String infochannel = settings.getString(getString(R.string.infochannel), "");
        // finish() does not leave onResume, so the loading below still runs once before the
        // activity closes.
        if (infochannel.length() > 0) {
            this.finish();
        }

        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {

            }
        });

        // With no stored code the default is "", and the texts and colours are looked up under
        // that empty code.
        code_langue = settings.getString(getString(R.string.code_langue), "");

        //cache langue
        cacheLangue = new CacheResult().getCache("langues");
        //affichage texte
        setTextLangue();
        // setTextLangue also calls loadColor when it succeeds, so a resume can queue two colour
        // requests.
        loadColor();

    }

    @Override
    public void onRefresh() {
        setTextLangue();
    }

    /**
     * Fills the four labels from the cached "motcles" object for the current code and, if that
     * succeeds, requests the colours. Any failure, such as a missing cache entry or key, is
     * swallowed, and the labels keep their earlier text.
     */
    public void setTextLangue() {
        // A new MenuLeft is built on every call, before the texts are read, so it is built even
        // when the cached texts are missing.
        new MenuLeft(findViewById(R.id.content), findViewById(R.id.menu_left), this.drawerLayout, this);
        try {

            // The cache is read again here because loadTxt may just have replaced the entry.
            cacheTxt = new CacheResult().getCache("motcles/langue/" + code_langue);
            JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");

            ((TextView) findViewById(R.id.libelle_lien)).setText(txt.getString("reclamation"));
            ((TextView) findViewById(R.id.labelnumchambre)).setText(txt.getString("nb_chambre"));
            ((TextView) findViewById(R.id.labelmessage)).setText(txt.getString("message"));
            ((TextView) findViewById(R.id.envoyer_reclamation)).setText(txt.getString("envoyer"));

            // Reached only after all four labels are set; it is the call that later stops the
            // spinner.
            loadColor();

        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.envoyer_reclamation:
                envoyer_reclamation();
                break;

            case R.id.btn_langue:

                try {
                    // If cacheLangue is null or is not a JSON array, this throws and no dialog is
                    // shown.
                    final JSONArray arrayLangue = new JSONArray(cacheLangue);
                    Log.e("cacheLangue", "cacheLangue " + arrayLangue.toString());

                    final Dialog dialog;
                    dialog = new Dialog(ReclamationActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.alert_langue_info_channel);

                    // Unlike setTextLangue, this parses the whole cached texts object and takes
                    // "motcles" on the next line.
                    JSONObject txt = new JSONObject(cacheTxt);
                    ((TextView) dialog.findViewById(R.id.title_langue)).setText(txt.getJSONObject("motcles").getString("choisir_langue"));

                    LangueAdapter langueAdapter;
                    final ArrayList<JSONObject> langueArray = new ArrayList<>();

                    ListView listLangue = (ListView) dialog.findViewById(R.id.list_langue);
                    listLangue.setClickable(false);
                    // The objects are copied in array order, so a list position is also an index
                    // into langueArray.
                    for (int i = 0; i < arrayLangue.length(); i++) {

                        langueArray.add(arrayLangue.getJSONObject(i));
                    }

                    langueAdapter = new LangueAdapter(getApplicationContext(), langueArray, code_langue);
                    listLangue.setAdapter(langueAdapter);
                    listLangue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            JSONObject object = langueArray.get(position);
                            try {
                                String new_code_langue = object.getString("code_langue");
                                // Choosing the language already in use only closes the dialog,
                                // with no request and no spinner.
                                if (!new_code_langue.equals(code_langue)) {

                                    // The spinner is turned off once the colours that follow
                                    // the new texts are loaded or read from the cache, or when
                                    // neither the texts nor the colours can be had.
                                    swipeRefreshLayout.setRefreshing(true);
                                    // The field changes before loadTxt so that setTextLangue and
                                    // loadColor, which read the field, use the new code.
                                    code_langue = new_code_langue;

                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString(getString(R.string.code_langue), code_langue);
                                    // commit() writes at once, so the next onResume reads the new
                                    // code.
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
                    // The language button may sit in the drawer, so the drawer is closed once the
                    // dialog is shown.
                    drawerLayout.closeDrawer(Gravity.START);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }

    }

    /**
     * Fetches the texts for the given code. The parameter hides the field, so the cache key is the
     * language that was asked for even if the field changes before the reply.
     */
    public void loadTxt(final String code_langue) {
        // Creating volley request obj
        JsonObjectRequest req = new JsonObjectRequest(Method.GET,
                Const.URL_WEB + "motcles/langue/" + code_langue, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The reply must be cached first because setTextLangue reads its texts
                        // only from the cache.
                        new CacheResult().printInCache("motcles/langue/" + code_langue, response.toString());
                        setTextLangue();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();

                        String cache = new CacheResult().getCache("motcles/langue/" + code_langue);
                        // With no cached copy, the toast is shown and the spinner stops here,
                        // since setTextLangue and loadColor are not reached.
                        if (cache == null) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur),
                                    Toast.LENGTH_LONG).show();
                            swipeRefreshLayout.setRefreshing(false);

                        } else {
                            // A cached copy is used instead, and the colour step that follows
                            // stops the spinner.
                            setTextLangue();

                        }
                    }
                });

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * Checks both fields, then sends them. Every message shown to the user comes from the cached
     * texts of the current language.
     */
    public void envoyer_reclamation() {

        final String msg, nb_chambre;

        nb_chambre = ((EditText) findViewById(R.id.edit_numchambre)).getText().toString();
        msg = ((EditText) findViewById(R.id.editMsg)).getText().toString();

        // Only length is checked, so a room number of " " counts as filled in and is sent.
        if (msg.length() == 0 || nb_chambre.length() == 0) {

            cacheTxt = new CacheResult().getCache("motcles/langue/" + code_langue);
            try {
                JSONObject txt = new JSONObject(this.cacheTxt).getJSONObject("motcles");
                Toast.makeText(getApplicationContext(), txt.getString("msg_champs_vide"), Toast.LENGTH_LONG).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            Map<String, String> params = new HashMap<String, String>();
            String url = Const.URL_WEB + "reclamation";

            params.put("message", msg);
            params.put("nb_chambre", nb_chambre);

            // The body is a JSON object with two string fields, for example {"message":"no
            // towels","nb_chambre":"12"}.
            JsonObjectRequest req = new JsonObjectRequest(Method.PUT, url, new JSONObject(params),
                    new Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // A reply without a boolean "status" throws here and is only
                                // logged, with no toast and the fields left as they are.
                                if (response.getBoolean("status")) {
                                    cacheTxt = new CacheResult().getCache("motcles/langue/" + code_langue);
                                    JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");

                                    Toast.makeText(getApplicationContext(), txt.getString("msg_reclamation"),
                                            Toast.LENGTH_LONG).show();

                                    ((EditText) findViewById(R.id.edit_numchambre)).setText("");
                                    ((EditText) findViewById(R.id.editMsg)).setText("");

                                } else {
                                    // A false status keeps the typed values so the user can send
                                    // them again.
                                    cacheTxt = new CacheResult().getCache("motcles/langue/" + code_langue);
                                    JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");

                                    Toast.makeText(getApplicationContext(), txt.getString("msg__erreur_reclamation"),
                                            Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Network and HTTP errors end here; if the cached texts are missing as
                            // well, nothing is shown.
                            cacheTxt = new CacheResult().getCache("motcles/langue/" + code_langue);
                            try {
                                JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");
                                Toast.makeText(getApplicationContext(), txt.getString("msg_erreur"), Toast.LENGTH_LONG)
                                        .show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

            // Adding request to volley request queue
            AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
        }
    }

    /**
     * Fetches the colour parameters for the current language and caches them. On failure it uses a
     * cached copy, or shows an error if there is none. The callbacks use the language the request
     * was made for. Either way the refresh spinner stops: this is the last step of a refresh.
     */
    public void loadColor() {
        final String code_langue = this.code_langue;
        Log.e("urlacc", Const.URL_WEB + "params/langue/" + code_langue);
        JsonObjectRequest req = new JsonObjectRequest(Method.GET,
                Const.URL_WEB + "params/langue/" + code_langue, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Cached before setTColor runs, because setTColor reads the colours back
                        // from the cache.
                        new CacheResult().printInCache("params/langue/" + code_langue, response.toString());

                        setTColor();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();

                        String cache = new CacheResult().getCache("params/langue/" + code_langue);
                        if (cache == null) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur),
                                    Toast.LENGTH_LONG).show();
                            swipeRefreshLayout.setRefreshing(false);

                        } else {
                            setTColor();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * Applies two colours from the cached "params" object: the link label's text colour and the
     * content layout's background. Color.parseColor takes forms such as "#FF0000"; a missing key
     * or bad value throws, and the exception is swallowed.
     */
    public void setTColor() {
        try {

            cacheColor = new CacheResult().getCache("params/langue/" + code_langue);
            // If the label colour is applied and the background value is then bad, the label keeps
            // its new colour while the background stays unchanged.
            JSONObject couleur = new JSONObject(cacheColor).getJSONObject("params");

            ((TextView) findViewById(R.id.libelle_lien)).setTextColor(Color.parseColor(couleur
                    .getString("code_couleur_libelle")));
            ((RelativeLayout) findViewById(R.id.content)).setBackgroundColor(Color.parseColor(couleur
                    .getString("code_couleur_backgroud")));
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop, so Google Analytics can time the visible
        // period of this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
