/*
 * Shows the detail of one hotel entry, chosen by the "code" extra, in the language stored in the
 * default preferences, and falls back to cached JSON when a request fails. onResume reads the
 * language and the cached language list, then calls onRefresh. onRefresh starts three flows: a
 * content fetch that ends in setAdapter, a label fill from cached keywords, and a background
 * colour fetch that ends in setTColor. Each successful response is first written to CacheResult
 * under its URL path, and the label and colour setters read that cache rather than the response.
 * Picking a new language in the dialog saves it and reloads labels, content and colour.
 */
package com.lordeza.infochannel.magiclife;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.infochannel.R;
import com.lordeza.infochannel.adapter.LangueAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-to-refresh listener and as the click listener for the language button.
 */
public class DecouvrirHotelDetailActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Empty until onResume reads the preference. It goes into every request URL and cache key, so
     * while empty the URLs end in "/langue/".
     */
    String code_langue= "";
    SharedPreferences settings ;
    /**
     * code selects the entity to fetch. The cache* fields hold raw cached JSON text for the
     * language list, the keywords and the colour parameters.
     */
    String code,titre,image,contenu,cacheLangue,cacheTxt,cacheColor;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
        setContentView(R.layout.activity_decourvrir_hotel_detail_info_channel);
        //Tracker
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("Découvrir details hôtel");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        findViewById(R.id.btn_menu).setVisibility(View.GONE);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_launcher, R.string.hello_world, R.string.hello_world);
        drawerLayout.setDrawerListener(drawerToggle);

        // The activity must be started with extras, because getExtras() returns null otherwise and
        // the chained getString call would throw.
        code= getIntent().getExtras().getString("code");
        titre= getIntent().getExtras().getString("titre");
        image= getIntent().getExtras().getString("image");
        contenu= getIntent().getExtras().getString("contenu");

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The indicator shows at once and is cleared by setAdapter or by the error handlers.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(this);

        findViewById(R.id.btn_langue).setOnClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Kept in a field because the language dialog's item listener writes the chosen code back
        // through it.
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String infochannel = settings.getString(getString(R.string.infochannel), "");
        // A non-empty infochannel preference closes this screen. finish() does not return early,
        // so the lines below still run and send their requests.
        if (infochannel.length()>0){finish();}
        code_langue = settings.getString(getString(R.string.code_langue), "");
        // The dialog in onClick parses this text as a JSON array. If it cannot be parsed, the
        // catch there logs and no dialog opens.
        cacheLangue=new CacheResult().getCache("langues");
        // Refreshing on every resume means a language saved by another screen is picked up here.
        onRefresh();
    }

    /**
     * Content and colour load asynchronously, while labels are set at once from the cache. The
     * three steps do not wait for each other.
     */
    public void onRefresh()
    {
        swipeRefreshLayout.setRefreshing(true);
        loadContent();
        setTextLangue();
        loadColor();
    }

    public void loadContent(){
        swipeRefreshLayout.setRefreshing(true);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        Log.e("url", Const.URL_WEB + "entitesdetail/code_entite/" + code + "/langue/" + code_langue);
        // With code "H1" and language "fr", this requests URL_WEB +
        // "entitesdetail/code_entite/H1/langue/fr".
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB + "entitesdetail/code_entite/" + code+"/langue/"+code_langue, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The key is the URL without its base. The error handler below uses the
                        // same key to read this copy back when offline.
                        new CacheResult().printInCache("entitesdetail/code_entite/" + code+"/langue/" + code_langue, response.toString());
                        setAdapter(response);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On failure, the last good response for this entity and language is rendered
                // instead. With no copy, only an error toast is shown.
                String cacheNumero=new CacheResult().getCache("entitesdetail/code_entite/" + code+"/langue/" + code_langue);
                if (cacheNumero==null) {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
                }else {
                    try {
                        // Cached data goes through setAdapter, so it renders the same way as live
                        // data.
                        JSONObject response = new JSONObject(cacheNumero);
                        setAdapter(response);
                    } catch (JSONException e) {
                    }
                }
                // The progress view is hidden after every error outcome, including while an image
                // from the cached entry may still be loading.
                findViewById(R.id.progress).setVisibility(View.GONE);
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    void setAdapter(JSONObject response){
        // A response counts as valid only if it has a "titre" key. Otherwise an error toast is
        // shown and the article is hidden.
        if (response != null && response.length() != 0 && response.has("titre")) {
            try {
                ((TextView)findViewById(R.id.libelle)).setText(response.getString("titre"));
                ((TextView)findViewById(R.id.contenu)).setText(Html.fromHtml(response.getString("contenu")));
                final ImageView image =(ImageView)findViewById(R.id.image);
                // give reference to ImageLoader
                ImageLoader imageLoader = AppController.getInstance().getImageLoader();
                // The picture shown comes from the response's "image2", not the "image" extra. If
                // the key is missing, getString throws, the catch logs it, and the article's
                // visibility is left unchanged.
                final String imagepath =response.getString("image2");

                if (!imagepath.equals("")) {
                    imageLoader.get(imagepath, new ImageLoader.ImageListener() {
                        public void onErrorResponse(VolleyError error) {
                            // Uses the bitmap saved by an earlier successful load of the same URL.
                            // If none was saved, b is null and the image view is cleared.
                            Bitmap b = new CacheResult().getBitmap(imagepath);
                            Log.e("bitmap cache detail_info_channel", String.valueOf(b));
                            image.setImageBitmap(b);
                            findViewById(R.id.progress).setVisibility(View.GONE);
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                            // Volley's ImageLoader may call onResponse straight away with a null
                            // bitmap when the image is not in memory, and again once it is loaded.
                            // This check skips that first call.
                            if (response.getBitmap() != null) {
                                new CacheResult().setBitmap(imagepath, response.getBitmap());
                                BitmapDrawable ob = new BitmapDrawable(response.getBitmap());
                                image.setBackgroundDrawable(ob);
                                findViewById(R.id.progress).setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // no image to wait for
                    findViewById(R.id.progress).setVisibility(View.GONE);
                }

                // The article becomes visible as soon as the text is set, even while the image is
                // still loading.
                findViewById(R.id.article).setVisibility(View.VISIBLE);
            }catch (Exception e){e.printStackTrace();}
        }else {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
            findViewById(R.id.article).setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.GONE);
        }
        // Reached on every path, so the refresh indicator stops after each render attempt.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Labels come only from the cached "motcles" response for the current language. If that entry
     * is missing or lacks "decouvrir_hotel", the exception is swallowed and the label stays as it was.
     */
    public void setTextLangue(){

        // Runs on each refresh and each language change, before the label lookup.
        new MenuLeft(findViewById(R.id.content), findViewById(R.id.menu_left), drawerLayout, DecouvrirHotelDetailActivity.this);
        try {
            cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);
            JSONObject txt = new JSONObject(cacheTxt).getJSONObject("motcles");
            ((TextView)findViewById(R.id.libelle_lien)).setText(txt.getString("decouvrir_hotel"));
        }catch (Exception e){}

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Builds the dialog from the cached language list and cached keywords. A missing cache
            // entry or key throws into the catch below, and then no dialog is shown.
            case R.id.btn_langue:
                try {
                    final JSONArray arrayLangue = new JSONArray(cacheLangue);
                    final Dialog dialog = new Dialog(DecouvrirHotelDetailActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.alert_langue_info_channel);

                    JSONObject txt = new JSONObject(cacheTxt);
                    ((TextView) dialog.findViewById(R.id.title_langue)).setText(txt.getJSONObject("motcles").getString("choisir_langue"));

                    // The JSON objects are copied into a list so the item listener can look up the
                    // tapped language by position.
                    final ArrayList<JSONObject> langueArray=new ArrayList<JSONObject>();
                    final ListView listLangue = (ListView) dialog.findViewById(R.id.list_langue);
                    listLangue.setClickable(false);
                    for (int i =0 ;i<arrayLangue.length();i++){
                        langueArray.add(arrayLangue.getJSONObject(i));
                    }

                    LangueAdapter langueAdapter = new LangueAdapter(getApplicationContext(), langueArray,code_langue);
                    listLangue.setAdapter(langueAdapter);
                    listLangue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            JSONObject object = langueArray.get(position);
                            try {
                                String new_code_langue= object.getString("code_langue");
                                // Tapping the current language only closes the dialog, with no
                                // requests.
                                if (!new_code_langue.equals(code_langue)){
                                    swipeRefreshLayout.setRefreshing(true);
                                    code_langue=new_code_langue;
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString(getString(R.string.code_langue), code_langue);
                                    // commit() writes synchronously, so the next onResume reads
                                    // the new code.
                                    editor.commit();
                                    // Content is not reloaded here. loadTxt reloads it once the
                                    // keyword request succeeds, or from the cache if it fails.
                                    loadTxt(code_langue);
                                    // and the new language's background colour
                                    loadColor();
                                    dialog.dismiss();
                                }else {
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
                    // Closes the side drawer in case it was open when the button was pressed.
                    drawerLayout.closeDrawer(Gravity.START);
                }catch (Exception e){e.printStackTrace();}
                break;

        }
    }

    /**
     * The parameter shadows the field. At the call site both hold the same new code, and the cache
     * key uses the parameter.
     */
    public void loadTxt(String code_langue){
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB + "motcles/langue/"+code_langue, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The keywords must be cached before setTextLangue runs, because it reads
                        // them from the cache. After that, content reloads in the new language.
                        new CacheResult().printInCache("motcles/langue/"+code_langue, response.toString());
                        setTextLangue();
                        loadContent();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                String cache=new CacheResult().getCache("motcles/langue/"+code_langue);
                // With no cached keywords, labels and content stay in the old language, even
                // though the field and the preference already hold the new code.
                if (cache == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
                    swipeRefreshLayout.setRefreshing(false);
                }else {
                    setTextLangue();
                    loadContent();
                }
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * Follows the same pattern as loadTxt: cache the response, then apply it from the cache.
     */
    public void loadColor(){
        Log.e("urlacc", Const.URL_WEB + "params/langue/" + code_langue);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, Const.URL_WEB + "params/langue/"+code_langue, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        new CacheResult().printInCache("params/langue/"+code_langue, response.toString());
                        setTColor();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                String cache=new CacheResult().getCache("params/langue/"+code_langue);
                // With no cached colour, the error toast is shown and the background keeps its
                // current colour.
                if (cache == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
                }else {
                    setTColor();
                }
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * Expects {"params":{"code_couleur_backgroud":"#RRGGBB"}}. Color.parseColor also accepts
     * "#AARRGGBB", so "#FFFFFF" gives white. A missing entry or a bad colour string throws, the
     * exception is swallowed, and the background is unchanged.
     */
    public void setTColor(){
        try {
            cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
            JSONObject couleur=  new JSONObject(cacheColor).getJSONObject("params");
            ((RelativeLayout)findViewById(R.id.content)).setBackgroundColor(Color.parseColor(couleur.getString("code_couleur_backgroud")));
        }catch (Exception e){}
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so Analytics can time this screen's visible
        // session.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
