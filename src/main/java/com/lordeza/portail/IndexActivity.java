/*
 * Home screen that fetches one JSON index payload and fills a header banner, a promotions
 * carousel, a concepts carousel and a contact block from it. onCreate wires the views and both
 * ViewPagers, then LoadIndex sends a Volley request whose callback refills the list fields read by
 * the adapters and by the page listeners, and switches between the progress, content and retry
 * views. Each page listener updates the text under its pager from the JSON object at the selected
 * position. The phone number from the response is kept in the tel field, so the permission
 * callback can still place the call once CALL_PHONE is granted. Screen views, button events and
 * activity start/stop go to the analytics tracker held by the application.
 */
package com.lordeza.portail;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.adapters.ConceptsAdapter;
import com.lordeza.adapters.PromotionsAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.object.Const;
import com.lordeza.object.ReservationDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces itself, so onClick serves the menu, reservation and retry
 * buttons, and onOffsetChanged toggles the header title while the app bar collapses.
 */
public class IndexActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    ConceptsAdapter adapterConcepts;
    PromotionsAdapter adapterPromotions;
    /**
     * Null until the first onResume; after that it is rebuilt on every resume and on every retry.
     */
    Menu menu = null;
    private TextView textHeader;
    ViewPager pagerPromotions;
    ViewPager pagerConcepts;
    TextView prix_ancien;
    /**
     * Set only by LoadIndex from the response's phone field, and read later by the call button and
     * by onRequestPermissionsResult, which has no other way to reach the number.
     */
    String tel;
    /**
     * Both lists are handed to their adapters once in onCreate and are then refilled in place by
     * LoadIndex, never reassigned; the page listeners index into them by pager position.
     */
    ArrayList<JSONObject> listPromotions = new ArrayList<>();
    ArrayList<JSONObject> listConcepts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        AppController application = (AppController) getApplication();
        Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
        // One screen-view hit is sent per onCreate, so a recreated activity reports the screen
        // again.
        mTracker.setScreenName("Accueil");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        collapsingToolbarLayout = (CollapsingToolbarLayout) this.findViewById(R.id.collapsing_toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        AppBarLayout appBarLayout = (AppBarLayout) this.findViewById(R.id.AppBarLayout);
        appBarLayout.addOnOffsetChangedListener(this);
        textHeader = (TextView) findViewById(R.id.txt_header);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);
        findViewById(R.id.btn_reessayer).setOnClickListener(this);

        prix_ancien = (TextView) findViewById(R.id.prix_ancien);
        // ORing in the strike-through flag keeps the view's other paint flags, so the old price is
        // drawn crossed out.
        prix_ancien.setPaintFlags(prix_ancien.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        pagerPromotions=(ViewPager)findViewById(R.id.pager_promotions);
        adapterPromotions=new PromotionsAdapter(getApplicationContext(),listPromotions);
        pagerPromotions.setAdapter(adapterPromotions);
        // With clipping off and 80 px of right padding, the next card shows in the padding area as
        // a peek; the 10 px page margin separates the cards.
        pagerPromotions.setClipToPadding(false);
        pagerPromotions.setPadding(0, 0, 80, 0);
        pagerPromotions.setPageMargin(10);
        pagerPromotions.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On the last card the padding moves to the left, so the previous card peeks
                // instead of empty space. With 5 promotions, selecting position 4 sets left
                // padding 80, and going back to 3 restores right padding 80.
                if(position == listPromotions.size()-1){
                    pagerPromotions.setPadding(80, 0, 0, 0);

                }  else {
                    pagerPromotions.setPadding(0, 0, 80, 0);
                }
                // Guards the lookup, since a list that has been cleared or not yet filled has no
                // object at the selected position.
                if(listPromotions.size()>0){
                    JSONObject jo = listPromotions.get(position);
                    try {
                        String titre_hotel=jo.getString("titre_hotel");
                        String titre_offre=jo.getString("titre_offre");
                        String price =jo.getString("min_prix");
                        String old_price =jo.getString("old_price");
                        ((TextView)findViewById(R.id.nom_hotel)).setText(titre_hotel);
                        ((TextView)findViewById(R.id.chambre)).setText(titre_offre);
                        // A price of "0", empty, or a JSON null (which getString returns as the
                        // text "null") hides the "à partir" label and blanks the price. Any other
                        // value such as "120" shows "120 DT" with the label text from
                        // min_prix_label.
                        if (price.equals("0") || price.equals("") || price.equals("null")){
                            findViewById(R.id.a_partir).setVisibility(View.GONE);
                            ((TextView)findViewById(R.id.prix)).setText("");
                        } else {
                            findViewById(R.id.a_partir).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.prix)).setText(price + " DT");
                            ((TextView)findViewById(R.id.a_partir)).setText(jo.getString("min_prix_label"));
                        }
                        // Same rule for the struck-through old price: "0" or "null" gives an empty
                        // view, anything else gets the " DT" suffix.
                        if (old_price.equals("0") || old_price.equals("null")){
                            prix_ancien.setText("");
                        } else {
                            prix_ancien.setText(old_price + " DT");
                        }
                    } catch (JSONException e) {
                        // A missing key blanks only the hotel and room names; the price views keep
                        // whatever the previous page set.
                        e.printStackTrace();
                        ((TextView)findViewById(R.id.nom_hotel)).setText("");
                        ((TextView)findViewById(R.id.chambre)).setText("");
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerConcepts=(ViewPager)findViewById(R.id.pager_concepts);
        adapterConcepts=new ConceptsAdapter(getApplicationContext(),listConcepts);
        pagerConcepts.setAdapter(adapterConcepts);
        pagerConcepts.setClipToPadding(false);
        pagerConcepts.setPadding(0, 0, 80, 0);
        pagerConcepts.setPageMargin(10);
        pagerConcepts.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Same padding swap as the promotions pager, so the last concept card lines up
                // with the right edge.
                if(position == listConcepts.size()-1){
                    pagerConcepts.setPadding(80, 0, 0, 0);

                }  else {
                    pagerConcepts.setPadding(0, 0, 80, 0);
                }
                if(listConcepts.size()>0){
                    JSONObject object = listConcepts.get(position);
                    try {
                        // Shows the length of the concept's hotels array; 3 entries give "3
                        // hotêls". A missing or non-array key blanks the count.
                        JSONArray hotels = object.getJSONArray("hotels");
                        ((TextView)findViewById(R.id.nb_hotels)).setText(hotels.length()+ " hotêls");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((TextView)findViewById(R.id.nb_hotels)).setText("");
                    }

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The fetch starts straight away; the content stays hidden until the response or the error
        // callback resolves the loading state.
        LoadIndex();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The old Menu gets remove_header_footer before a new instance is built over the same
        // views, so each resume starts from a fresh one.
        if(menu !=null) menu.remove_header_footer();
        menu = new Menu(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), this);
    }
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The offset is 0 when the app bar is fully expanded and grows negative as it collapses.
        // At -250 the title stays hidden; at -320 it is shown over the collapsed bar.
        if(offset>-300) textHeader.setVisibility(View.GONE);
        else textHeader.setVisibility(View.VISIBLE);
    }
    private void LoadIndex() {
        // Loading state: only the progress view is visible. Every path below ends in either the
        // content state or the retry state.
        findViewById(R.id.CoordinatorLayout).setVisibility(View.GONE);
        findViewById(R.id.btn_reessayer).setVisibility(View.GONE);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);

        String url = "https://www.hotel-portal.example/api_mobile/indexPage";
        Log.e("url = ", url);
        // A null request body makes Volley send a GET, and both listeners run on the main thread,
        // which is why they touch views directly.
        JsonObjectRequest req = new JsonObjectRequest(url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response = ", "response= "+response);
                try {
                    // When status is false, the server's message is shown and the retry state is
                    // entered at the else branch below.
                    boolean status = response.getBoolean("status");
                    if(status){
                        JSONObject results = response.getJSONObject("results");
                        JSONObject banniereIndex = results.getJSONObject("banniereIndex");
                        String image_banner = banniereIndex.getString("image");
                        String titre_banner = banniereIndex.getString("titre");
                        TextView txt = (TextView) findViewById(R.id.txt);
                        txt.setText(titre_banner);
                        final ImageView banner = (ImageView) findViewById(R.id.image);
                        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
                        // The banner image loads on its own, separately from the rest of the
                        // parse; on failure the bundled header image is used instead.
                        imageLoader.get(image_banner, new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                banner.setBackgroundResource(R.mipmap.bg_index_header);
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                                // Volley's ImageLoader can call back at once with a null bitmap
                                // while the download is still pending, then again with the image,
                                // so the null case is skipped.
                                if (response.getBitmap() != null) {
                                    Drawable d = new BitmapDrawable(response.getBitmap());
                                    banner.setBackground( new BitmapDrawable(getResources(),response.getBitmap()));
                                }
                            }
                        });



                        // Clearing first keeps a retry or reload from appending a second copy of
                        // every promotion.
                        listPromotions.clear();
                        JSONArray promotions = results.getJSONArray("promotions");
                        if(promotions.length()>0){
                            findViewById(R.id.rel_promotions).setVisibility(View.VISIBLE);
                        }
                        for (int i=0;i<promotions.length();i++){
                            JSONObject jo = promotions.getJSONObject(i);
                            listPromotions.add(jo);
                        }
                        // The adapter is notified only after the whole array is copied, so the
                        // pager redraws once.
                        adapterPromotions.notifyDataSetChanged();
                        // Reads index 0 with no emptiness check, so an empty "promotions" array
                        // throws JSONException. That lands in the catch below, which shows the
                        // error Snackbar and the retry button, as the other error paths do.
                        JSONObject jo = promotions.getJSONObject(0);
                        String titre_hotel=jo.getString("titre_hotel");
                        String titre_offre=jo.getString("titre_offre");
                        String price =jo.getString("price");
                        String old_price =jo.getString("old_price");
                        ((TextView)findViewById(R.id.nom_hotel)).setText(titre_hotel);
                        ((TextView)findViewById(R.id.chambre)).setText(titre_offre);
                        if (price.equals("0") || price.equals("null")){
                            findViewById(R.id.a_partir).setVisibility(View.GONE);
                            ((TextView)findViewById(R.id.prix)).setText("");
                        } else {
                            findViewById(R.id.a_partir).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.prix)).setText(price + " DT");
                        }
                        if (old_price.equals("0") || old_price.equals("null")){
                            prix_ancien.setText("");
                        } else {
                            prix_ancien.setText(old_price + " DT");
                        }

                        // The first promotion's texts are filled by hand just above, because
                        // selecting page 0 while the pager is already on page 0 does not fire
                        // onPageSelected.
                        pagerPromotions.setCurrentItem(0);
                        ((TextView)findViewById(R.id.nbPromotions)).setText(promotions.length()+ " promotions");

                        // The concepts section follows the same clear, refill and notify order as
                        // promotions.
                        listConcepts.clear();
                        JSONArray concepts = results.getJSONArray("concepts");
                        if(concepts.length()>0){
                            findViewById(R.id.rel_Concepts).setVisibility(View.VISIBLE);
                        }
                        for (int i=0;i<concepts.length();i++){
                            JSONObject joo = concepts.getJSONObject(i);
                            listConcepts.add(joo);
                        }
                        adapterConcepts.notifyDataSetChanged();
                        // As with promotions, an empty concepts array makes this read throw and
                        // end in the catch block.
                        JSONObject joo = concepts.getJSONObject(0);
                        JSONArray hotels = joo.getJSONArray("hotels");
                        ((TextView)findViewById(R.id.nb_hotels)).setText(hotels.length()+ " hotêls");

                        JSONObject infoMagic = results.getJSONObject("infoMagic");
                        // The contact block is shown as soon as infoMagic has any key at all; a
                        // missing phone, address or email key still throws below and reaches the
                        // catch.
                        if(infoMagic.length()>0){
                            findViewById(R.id.rel_Contacts).setVisibility(View.VISIBLE);
                        }
                        tel= infoMagic.getString("phone");
                        String address = infoMagic.getString("address");
                        String email = infoMagic.getString("email");
                        // The phone is HTML-escaped before it goes into markup, so characters such
                        // as < or & in it are displayed rather than parsed as tags.
                        String aide ="Besoin d\u2019aide?<br>Appelez-nous <b>"+TextUtils.htmlEncode(tel)+"</b>";
                        ((TextView)findViewById(R.id.aide)).setText(Html.fromHtml(aide));
                        ((TextView)findViewById(R.id.adresse_magic)).setText(address);
                        ((TextView)findViewById(R.id.mail)).setText(email);


                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(getString(R.string.tel_magic), tel);
                        // commit writes synchronously, so the number is stored under the tel_magic
                        // key before this callback returns.
                        editor.commit();

                        ImageView btnTel = (ImageView) findViewById(R.id.btnTel);
                        // An empty phone string hides the call button instead of wiring a listener
                        // that would dial "tel:".
                        if(tel.length() > 0) {
                            btnTel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppController application = (AppController) getApplication();
                                    Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);

                                    // Build and send an Event.
                                    Tracker mTracker1 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                    mTracker1.send(new HitBuilders.EventBuilder()
                                            .setCategory("action sur le bouton")
                                            .setAction("Bouton Téléphoner siège")
                                            .setLabel("Téléphoner siège")
                                            .build());
                                    // From API 23 CALL_PHONE must be granted at runtime; on older
                                    // versions it is granted at install, so the call starts
                                    // directly.
                                    if (Build.VERSION.SDK_INT >=23 ){
                                        // When this returns false, the permission dialog has been
                                        // opened and the call is placed later in
                                        // onRequestPermissionsResult, using the same tel field.
                                        if(checkPermission()){
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
                                            startActivity(intent);
                                        }
                                    }else {

                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
                                        startActivity(intent);}
                                }
                            });
                        } else {
                            btnTel.setVisibility(View.GONE);
                        }

                        // An empty or non-numeric lat/lng reads as 0, which means no location.
                        final double latitude = infoMagic.optDouble("lat", 0);
                        final double longitude = infoMagic.optDouble("lng", 0);

                        ImageView btnMap = (ImageView) findViewById(R.id.btnMap);
                        if(latitude!=0 && longitude!=0){
                            btnMap.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppController application = (AppController) getApplication();
                                    Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);

                                    // Build and send an Event.
                                    Tracker mTracker1 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                    mTracker1.send(new HitBuilders.EventBuilder()
                                            .setCategory("action sur le bouton")
                                            .setAction("Bouton Map siège")
                                            .setLabel("Map siège")
                                            .build());
                                    // The geo URI centres the map on the coordinates and repeats
                                    // them in q= with a bracketed label, so the map app drops a
                                    // named pin there.
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(Demo Resort)"));
                                    startActivity(intent);
                                }
                            });
                        } else {
                            btnMap.setVisibility(View.GONE);
                        }


                        // Content state: shown only after every field above has parsed without an
                        // exception.
                        findViewById(R.id.CoordinatorLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_reessayer).setVisibility(View.GONE);
                        findViewById(R.id.progress).setVisibility(View.GONE);
                    } else {
                        // The server's own message is shown in the Snackbar, not the generic error
                        // string.
                        String message = response.getString("message");
                        Snackbar.make(findViewById(R.id.content), message, Snackbar.LENGTH_LONG).show();
                        findViewById(R.id.CoordinatorLayout).setVisibility(View.GONE);
                        findViewById(R.id.btn_reessayer).setVisibility(View.VISIBLE);
                        findViewById(R.id.progress).setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // Any missing key, wrong type or empty array in the payload lands here and
                    // shows the same retry state as a network failure.
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                    findViewById(R.id.CoordinatorLayout).setVisibility(View.GONE);
                    findViewById(R.id.btn_reessayer).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures end in the same retry state as a parse failure.
                error.printStackTrace();
                findViewById(R.id.CoordinatorLayout).setVisibility(View.GONE);
                findViewById(R.id.btn_reessayer).setVisibility(View.VISIBLE);
                findViewById(R.id.progress).setVisibility(View.GONE);
                Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();

            }
        });

        // The request goes onto the application's shared Volley queue under Const.tag_json_arry;
        // sending starts from there.
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }
    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it opens the system request
     * and returns false, so the caller does not dial now; the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean checkPermission(){
        boolean granted = false;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) !=PackageManager.PERMISSION_GRANTED ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST);

            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE},MY_PERMISSIONS_REQUEST);
            }

        }else{
            granted = true;
        }
        return granted;
    }
    /**
     * Request code that ties the CALL_PHONE request in checkPermission to the matching case in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST = 88;
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // The results array can be empty when the request is interrupted, so the length is
                // checked before reading the first entry. Permission is then checked again before
                // ACTION_CALL is started.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
                        startActivity(intent);
                    }

                } else {

                    // Denial only shows a toast; the next tap on the call button asks again.
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }

            }

        }

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.fab:
                ReservationDialog dialog = new ReservationDialog(this);
                dialog.show();
                break;
            case R.id.btn_reessayer:
                // Retry rebuilds the Menu the same way onResume does, then reruns the whole load
                // from the progress state.
                if(menu !=null) menu.remove_header_footer();
                menu = new Menu(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), this);
                LoadIndex();
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // reportActivityStart and reportActivityStop are paired in onStart and onStop so the
        // analytics library can track when this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
