/*
 * Shows the detail page of one hotel whose code arrives in the launching Intent's "code" extra.
 * onCreate wires the views and starts LoadHotel, which fetches the hotel's JSON with Volley and
 * fills in the description, images, price panel, photo gallery, contacts and weather. Along the
 * way it moves the screen between three states: loading (spinner), shown (content) and failed
 * (retry button). LoadHotel also stores the phone number in a field, and both the call button and
 * the permission callback read it. Gallery photos can be enlarged either in a separate PopupWindow
 * (popup) or in an overlay inside the layout (popup2 and hide_popup2), and the back key closes
 * that overlay before it leaves the screen.
 */
package com.lordeza.portail;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jsibbold.zoomage.ZoomageView;
import com.lordeza.adapters.GalerieAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.object.Const;
import com.lordeza.object.ReservationDialog;
import com.lordeza.infochannel.object.TouchImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own buttons in onClick and follows the collapsing app bar in onOffsetChanged.
 * Analytics activity reporting is tied to onStart and onStop.
 */
public class IndexHotelActivity extends AppCompatActivity implements OnClickListener,
        AppBarLayout.OnOffsetChangedListener {

    /**
     * Rebuilt in every onResume and on retry. The previous instance has remove_header_footer
     * called on it first, before the new one is built over lay_menu and content.
     */
    Menu menu = null;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ImageView logoHotel;
    private ImageView logoHotel_header;
    private CollapsingToolbarLayout collapsingToolbarLayout = null;
    ViewPager pager;
    GalerieAdapter adapter;
    /**
     * Holds the photo objects from the response's gallery array. It is handed to GalerieAdapter in
     * onCreate and refilled in place by LoadHotel, and its size tells the pager listener which
     * page is the last.
     */
    ArrayList<JSONObject> list=new ArrayList<>();
    /**
     * Stays empty when the Intent carries no code extra. It is appended to the request URL and to
     * every Analytics screen name and label.
     */
    private String code_hotel = "";
    /**
     * Written by LoadHotel and read both when the call button is tapped and in
     * onRequestPermissionsResult, so a call placed after a runtime grant dials the last loaded
     * number.
     */
    private String phone = "";

    /**
     * Overlay in the activity layout that holds the zoomable image. Its visibility decides whether
     * back or a tap closes it.
     */
    RelativeLayout popup2;
    TouchImageView image;
    private int mode = 0;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Request code passed to requestPermissions in checkPermission and matched again in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST = 88;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_hotel);



        // getExtras returns null when the Intent has no extras at all, so both checks are needed
        // before reading the code.
        Bundle b = getIntent().getExtras();
        if (b!=null && b.containsKey("code")){
            code_hotel = b.getString("code");
            Log.e("code","code : "+code_hotel);
        }

        // Screen views are reported under a name that includes the hotel code, so each hotel shows
        // up as its own screen in Analytics.
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("Détails hôtel :" + code_hotel);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.mipmap.ic_launcher, R.string.app_name,
                R.string.app_name);

        drawerLayout.setDrawerListener(drawerToggle);


        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.AppBarLayout);
        appBarLayout.addOnOffsetChangedListener(this);
        logoHotel = (ImageView) findViewById(R.id.logo_hotel);
        logoHotel_header = (ImageView) findViewById(R.id.logo_hotel_header);

        findViewById(R.id.btn_retour).setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);
        findViewById(R.id.btn_reessayer).setOnClickListener(this);


        pager = (ViewPager) findViewById(R.id.pager_galerie);
        // The adapter is created over the still-empty list. Pages only appear after LoadHotel
        // refills that list and calls notifyDataSetChanged.
        adapter = new GalerieAdapter(getApplicationContext(),this,list);
        pager.setAdapter(adapter);
        pager.setClipToPadding(false);
        // With clipToPadding off, the 80 px right padding lets the next photo peek in at the right
        // edge, and the page margin of 10 adds a gap between pages.
        pager.setPadding(0, 0, 80, 0);
        pager.setPageMargin(10);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On the last page the padding moves to the left, so the previous photo peeks in
                // instead of an empty strip. With 5 photos, selecting position 4 gives left
                // padding and positions 0 to 3 give right padding.
                if (position == list.size()-1) {
                    pager.setPadding(80, 0, 0, 0);
                } else {
                    pager.setPadding(0, 0, 80, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // LoadHotel only queues the request, and Volley delivers its callbacks later on the main
        // thread. So popup2 and image below are assigned before any response or photo tap can use
        // them.
        LoadHotel();

        popup2 = (RelativeLayout) findViewById(R.id.popup2);
        popup2.setOnClickListener(this);
        image = (TouchImageView) findViewById(R.id.zoom_image);
        image.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume, when no menu exists yet. On later resumes the old menu is
        // detached before a fresh one is built.
        if (menu!=null){
            menu.remove_header_footer();
        }
        menu = new Menu(findViewById(R.id.lay_menu),findViewById(R.id.content),
                drawerLayout,getApplicationContext(),this);


    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The offset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses. At -150 the large logo stays visible; at -400, past the -300 threshold, the
        // header logo replaces it.
        if (offset > -300){
            logoHotel_header.setVisibility(View.GONE);
            logoHotel.setVisibility(View.VISIBLE);
        } else{
            logoHotel.setVisibility(View.GONE);
            logoHotel_header.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches and displays the hotel for code_hotel. It is called once from onCreate and again
     * from the retry button, and each call resets the screen to the loading state first.
     */
    private void LoadHotel(){

        // Content and retry are hidden and the spinner shown, so a retry visibly starts over.
        // Every exit path below sets these three views again.
        findViewById(R.id.CoordinatorLayout).setVisibility(View.GONE);
        findViewById(R.id.btn_reessayer).setVisibility(View.GONE);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // The code is appended as it stands. An empty code still sends the request, and the
        // server's answer then decides between content and error.
        String url = "https://www.palm-resorts.example/api_mobile/detailHotel?code=" +code_hotel;
        Log.e("url = ",url);
        // A null body makes this a GET request whose JSON object response goes to the listener
        // below.
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // getBoolean and the getString and getJSONObject calls that follow
                                // throw JSONException when a key is missing or has the wrong type.
                                // That jumps straight to the catch block and the failed state.
                                boolean status = response.getBoolean("status");
                                if (status) {


                                    JSONObject results = response.getJSONObject("results");
                                    JSONObject infoHotel = results.getJSONObject("infoHotel");
                                    String logo = infoHotel.getString("logo");
                                    String mobile_background = infoHotel.getString("mobile_background");
                                    String descriptif = infoHotel.getString("descriptif");

                                    ((TextView) findViewById(R.id.txt_ville)).setText("");
                                    TextView txt = (TextView) findViewById(R.id.txt);
                                    final ImageView logo_hotel = (ImageView) findViewById(R.id.logo_hotel);
                                    final ImageView logo_hotel_header = (ImageView) findViewById(R.id.logo_hotel_header);
                                    final ImageView image = (ImageView) findViewById(R.id.image);

                                    txt.setText(descriptif);
                                    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
                                    // Volley's ImageLoader first calls onResponse at once with a
                                    // null bitmap when the image is not cached, then again with
                                    // the bitmap once it arrives. That is why every listener here
                                    // checks for null.
                                    imageLoader.get(mobile_background, new ImageLoader.ImageListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // When the background cannot be loaded, a bundled
                                            // image is used so the header is not left blank.
                                            image.setBackgroundResource(R.mipmap.index_monastir);

                                        }

                                        @Override
                                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                            // check the bitmap first
                                            // to avoid throwing a NullPointerException.
                                            if (response.getBitmap() != null) {
                                                Drawable dr = new BitmapDrawable(response.getBitmap());
                                                image.setBackground(new BitmapDrawable(getResources(), response.getBitmap()));

                                            }

                                        }
                                    });
                                    // The same logo goes into both logo views, so whichever one
                                    // onOffsetChanged is showing already has it.
                                    imageLoader.get(logo, new ImageLoader.ImageListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                        }

                                        @Override
                                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                            // check the bitmap first
                                            // to avoid throwing a NullPointerException.
                                            if (response.getBitmap() != null) {
                                                Drawable dr = new BitmapDrawable(response.getBitmap());
                                                logo_hotel.setImageBitmap(((BitmapDrawable) dr).getBitmap());
                                                logo_hotel_header.setImageBitmap(((BitmapDrawable) dr).getBitmap());

                                            }

                                        }
                                    });


                                    String min_price = infoHotel.getString("min_price");
                                    String categorie_icon = infoHotel.getString("categorie_icon");
                                    String message_remise = infoHotel.getString("message_remise");

                                    // The price panel appears if any one of the three values is
                                    // non-empty. Otherwise it keeps whatever visibility the layout
                                    // gives it.
                                    if (min_price.length() > 0 || categorie_icon.length() > 0 || message_remise.length() > 0){
                                        findViewById(R.id.rel_prix).setVisibility(View.VISIBLE);
                                    }

                                    ImageView ic_categorie = (ImageView) findViewById(R.id.ic_categorie);
                                    TextView prix_nuitee = (TextView) findViewById(R.id.prix_nuitee);
                                    TextView txt_offre = (TextView) findViewById(R.id.txt_offre);

                                    // A min_price of "250" is shown as "250 DT". An empty one
                                    // hides the price label and the separator line instead.
                                    if (min_price.length() > 0) {
                                        prix_nuitee.setText(min_price + " DT");
                                    } else {
                                        findViewById(R.id.txt_prix_nuitee).setVisibility(View.GONE);
                                        findViewById(R.id.trait).setVisibility(View.GONE);
                                    }
                                    // With an empty message the offer text keeps its layout
                                    // default.
                                    if (message_remise.length() > 0){
                                        txt_offre.setText(message_remise);
                                    }

                                    imageLoader.get(categorie_icon, new ImageLoader.ImageListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                        }

                                        @Override
                                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                            // check the bitmap first
                                            // to avoid throwing a NullPointerException.
                                            if (response.getBitmap() != null) {
                                                Drawable dr = new BitmapDrawable(response.getBitmap());
                                                ic_categorie.setImageBitmap(((BitmapDrawable) dr).getBitmap());
                                            }

                                        }
                                    });

                                    // gallery must be present as an array, or the whole parse
                                    // fails into the catch block.
                                    JSONArray gallery = infoHotel.getJSONArray("gallery");
                                    // The gallery section is only made visible when there is at
                                    // least one photo.
                                    if (gallery.length() > 0){
                                        findViewById(R.id.rel_galerie).setVisibility(View.VISIBLE);
                                    }

                                    // Clearing first means a retry after a failed or partial load
                                    // does not append the photos a second time.
                                    list.clear();
                                    for (int i=0 ; i<gallery.length();i++){
                                        JSONObject photo = gallery.getJSONObject(i);
                                        list.add(photo);
                                    }
                                    // The count label follows the refilled list, so three photos
                                    // read "3 photos".
                                    adapter.notifyDataSetChanged();

                                    ((TextView) findViewById(R.id.nbr_photo)).setText(list.size()+" photos");

                                    // email and address are required keys, though empty values are
                                    // accepted and simply shown as empty text.
                                    String email = infoHotel.getString("email");
                                    String adresse = infoHotel.getString("address");
                                    ((TextView) findViewById(R.id.mail)).setText(email);
                                    ((TextView) findViewById(R.id.adresse_magic)).setText(adresse);


                                    phone = infoHotel.getString("phone_number");
                                    ImageView btnTel = (ImageView) findViewById(R.id.btnTel);
                                    // htmlEncode escapes the number before it is embedded in the
                                    // HTML, so characters such as < or & show literally rather
                                    // than being read as markup.
                                    if (phone.length() > 0){
                                        ((TextView) findViewById(R.id.aide)).setText(Html.fromHtml("Besoin d’aide?<br>Appelez-nous <b>"+ TextUtils.htmlEncode(phone)+ "</b>"));
                                        btnTel.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                                t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                                t.send(new HitBuilders.EventBuilder()
                                                        .setCategory("action sur le bouton")
                                                        .setAction("Bouton Téléphoner")
                                                        .setLabel("Téléphoner :" + code_hotel)
                                                        .build());
                                                // From API 23 CALL_PHONE is a runtime permission. If
                                                // it is not yet granted, checkPermission asks for it
                                                // and returns false, and the call is then placed
                                                // from onRequestPermissionsResult.
                                                if (Build.VERSION.SDK_INT >= 23) {
                                                    if (checkPermission()) {
                                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                                        startActivity(intent);
                                                    }
                                                } else {
                                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                                    startActivity(intent);
                                                }

                                            }
                                        });

                                    } else{
                                        btnTel.setVisibility(View.GONE);
                                    }




                                    // Both coordinates arrive as strings; an empty or
                                    // non-numeric one reads as 0, which means no location.
                                    final double latitude = infoHotel.optDouble("lat", 0);
                                    final double longitude = infoHotel.optDouble("lng", 0);

                                    ImageView btnMap = (ImageView) findViewById(R.id.btnMap);
                                    // Both coordinates must be nonzero for the map button to work.
                                    // If either is exactly 0, the button is hidden.
                                    if (latitude != 0 && longitude!=0 ){
                                        btnMap.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                                t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                                                t.send(new HitBuilders.EventBuilder()
                                                        .setCategory("action sur le bouton")
                                                        .setAction("Bouton Map")
                                                        .setLabel("Map :" + code_hotel)
                                                        .build());
                                                // With lat 35.77 and lng 10.83 this builds
                                                // geo:35.77,10.83?q=35.77,10.83 followed by a label
                                                // in parentheses, which map apps use to drop a named
                                                // pin.
                                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("geo:" + latitude + "," + longitude +
                                                                "?q=" + latitude + "," + longitude + "(Palm Resorts)"));
                                                startActivity(intent);

                                            }
                                        });
                                    } else{
                                        btnMap.setVisibility(View.GONE);
                                    }

                                    // Hides the contacts block when there is neither a phone
                                    // number nor a location.
                                    if (latitude == 0 && longitude == 0 && phone.length()==0){
                                        findViewById(R.id.rel_Contacts).setVisibility(View.GONE);
                                    }
                                    // This runs after the hide above and wins over it. For
                                    // example, with an email but no phone and no coordinates, the
                                    // block is first hidden and then shown again.
                                    if (email.length() > 0|| adresse.length() > 0|| phone.length()>0 || (latitude != 0 && longitude!=0 )){
                                        findViewById(R.id.rel_Contacts).setVisibility(View.VISIBLE);
                                    }


                                    // meteo is parsed last. If it is missing, the exception comes
                                    // after the rest of the page is already filled, and the screen
                                    // still ends in the failed state.
                                    JSONObject meteo = results.getJSONObject("meteo");
                                    String temperature = meteo.getString("temperature");
                                    final String path_symbol_icon = meteo.getString("path_symbol_icon");

                                    ((TextView) findViewById(R.id.txt_temperature)).setText(temperature+"°");
                                    ((TextView) findViewById(R.id.txt_temperature)).setText(temperature+"°");
                                    final ImageView ic_meteo = (ImageView) findViewById(R.id.ic_meteo);

                                    imageLoader.get(path_symbol_icon, new ImageLoader.ImageListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                        }

                                        @Override
                                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                            // check the bitmap first
                                            // to avoid throwing a NullPointerException.
                                            if (response.getBitmap() != null) {
                                                Drawable dr = new BitmapDrawable(response.getBitmap());
                                                ic_meteo.setImageBitmap(((BitmapDrawable) dr).getBitmap());
                                            }

                                        }
                                    });

                                    // The content is revealed only after every field above has
                                    // parsed, so a partial parse never shows up as a finished
                                    // page.
                                    findViewById(R.id.CoordinatorLayout).setVisibility(View.VISIBLE);
                                    findViewById(R.id.btn_reessayer).setVisibility(View.GONE);
                                    findViewById(R.id.progress).setVisibility(View.GONE);

                                } else {
                                    // When status is false, the server's message is shown. If that
                                    // message key is missing too, getString throws and the catch
                                    // block takes over.
                                    Snackbar.make(findViewById(R.id.content), response.getString("message"), Snackbar.LENGTH_LONG).show();
                                    findViewById(R.id.CoordinatorLayout).setVisibility(View.GONE);
                                    findViewById(R.id.btn_reessayer).setVisibility(View.VISIBLE);
                                    findViewById(R.id.progress).setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                // Any missing or mistyped key ends here, with a generic error and
                                // the retry button.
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
                    // Network and HTTP failures arrive here rather than in onResponse, and they
                    // leave the screen in the same failed state as a parse error.
                    error.printStackTrace();
                    findViewById(R.id.CoordinatorLayout).setVisibility(View.GONE);
                    findViewById(R.id.btn_reessayer).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    Snackbar.make(findViewById(R.id.content), getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it starts a permission
     * request and returns false, leaving the call to onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        boolean result = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request, so whether a rationale should be shown changes
            // nothing here.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST);
            }


        } else {

            result = true;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only this activity's own request code is handled; any other code falls through and is
        // ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission is checked once more right before ACTION_CALL, which needs it
                    // to be granted. The number dialed is the phone field as LoadHotel last set
                    // it.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();

                }
                return;
            }
        }
    }

    /**
     * Shows one image full screen in a focusable PopupWindow. A spinner stays visible until the
     * bitmap arrives, and the window closes if loading fails.
     */
    public void popup(String url_image){

        // get screen dimensions
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        final int centerY = height / 2;

        // The popup's content is inflated from popup_zoom with no parent and sized MATCH_PARENT on
        // both axes, so it covers the whole screen.
        final PopupWindow popup1 = new PopupWindow(this.getApplicationContext());
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final View view = inflater.inflate(R.layout.popup_zoom, null);
        popup1.setContentView(view);
        popup1.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popup1.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup1.setOutsideTouchable(false);
        popup1.setFocusable(true);
        popup1.setBackgroundDrawable(new BitmapDrawable());
        // Tapping the touch_outside view is the way this content closes the popup.
        view.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup1.dismiss();
            }
        });


        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        imageLoader.get(url_image, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load closes the popup rather than leaving the spinner running.
                popup1.dismiss();
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                // check the bitmap first
                // to avoid throwing a NullPointerException.
                if (response.getBitmap() != null) {
                    Drawable dr = new BitmapDrawable(response.getBitmap());
                    ZoomageView image = (ZoomageView) view.findViewById(R.id.image_zoom);
                    image.setImageBitmap(((BitmapDrawable) dr).getBitmap());

                    // The spinner is hidden only when a real bitmap is set, not on the first
                    // immediate null response.
                    view.findViewById(R.id.progress_popup).setVisibility(View.GONE);

                }

            }
        });
        // The popup is shown centered over the content view, and the image arrives into it
        // asynchronously afterwards.
        popup1.showAtLocation((View) findViewById(R.id.content), Gravity.CENTER, 0, 0);

    }

    /**
     * Opens the in-layout overlay at once, then loads the image into the shared TouchImageView. A
     * failed load closes the overlay again through hide_popup2.
     */
    public void popup2(String url_image){
        show_popup2();

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        imageLoader.get(url_image, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hide_popup2();
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                // check the bitmap first
                // to avoid throwing a NullPointerException.
                if (response.getBitmap() != null) {
                    Drawable dr = new BitmapDrawable(response.getBitmap());
                    image.setImageBitmap(((BitmapDrawable) dr).getBitmap());

                    // progress_popup is looked up in the activity layout here, unlike in popup,
                    // where it comes from the inflated view.
                    findViewById(R.id.progress_popup).setVisibility(View.GONE);

                    // center the image once it has been laid out
                    final Handler handler = new Handler();
                    // The 10 ms delay lets the new bitmap be applied before setToCenter runs.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            image.setToCenter();
                        }
                    }, 10);
                }

            }
        });
    }

    private void show_popup2(){
        popup2.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay, then places the image so its vertical center sits at the screen's center.
     */
    public void hide_popup2(){

        popup2.setVisibility(View.GONE);



        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        final int centerY = height / 2;
        try {
            // On a screen 1920 px tall, centerY is 960; an image 600 px high gets setY(660). Any
            // exception here is swallowed, and since the overlay is already hidden, closing still
            // completes.
            image.setY(centerY - (image.getHeight()/2));
            image.setToCenter();
        } catch (Exception e){

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks are dispatched by view id. The retry button rebuilds the menu the same way
        // onResume does before reloading.
        if (id == R.id.btn_retour){
            finish();
        } else if (id == R.id.fab){
            ReservationDialog dialog = new ReservationDialog(IndexHotelActivity.this, code_hotel);
            dialog.show();
        } else if (id == R.id.btn_reessayer){
            if (menu!=null){
                menu.remove_header_footer();
            }
            menu = new Menu(findViewById(R.id.lay_menu),findViewById(R.id.content),
                    drawerLayout,getApplicationContext(),this);
            LoadHotel();
        } else if (id == R.id.popup2){
            hide_popup2();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open zoom overlay; only when it is hidden does it finish the
        // activity.
        if (popup2.getVisibility() == View.VISIBLE){
            hide_popup2();
        } else{
            finish();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so Analytics counts the time this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
