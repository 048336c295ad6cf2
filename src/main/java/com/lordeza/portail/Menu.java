/*
 * Builds and runs a navigation drawer with four parts: a header that depends on whether a login
 * token is stored, an expandable list of countries and their hotels fetched from the server, a
 * footer of social and contact buttons, and a language popup. The constructor wires every view and
 * starts the menu request. A single onClick serves every button registered with this instance and
 * dispatches on the view id. The header and footer are kept in fields so a host activity can
 * detach them before building a new Menu, and logout replaces the header in place.
 */
package com.lordeza.portail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.adapters.ExpandableListAdapter;
import com.lordeza.adapters.ListLanguesAdapter;
import com.lordeza.infochannel.object.AppController;
import com.lordeza.object.Const;
import com.lordeza.object.JeSuisALhotelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu implements View.OnClickListener {
    private View view;
    private View content;
    /**
     * Static, so a single context is shared by all instances, and each construction overwrites it
     * with the latest one passed in.
     */
    private static Context context;
    private Activity activity;
    DrawerLayout drawerLayout;
    ExpandableListView list;
    ExpandableListAdapter adapter;
    View footerView;

    /**
     * Parallel lists indexed by group position. Entry i of the headers is a country object from
     * the response, and entry i of the children wraps that country's hotels as {"childs": [...]}.
     * Both the adapter and the child click listener rely on the two lists having the same length.
     */
    private List<JSONObject> _listDataHeader = new ArrayList<>();
    private List<JSONObject> _listDataChild = new ArrayList<>();

    ListLanguesAdapter adapter_lang;
    /**
     * Backing list for the language popup, refilled in place on each popup() call.
     */
    ArrayList<JSONObject> listResult_lang = new ArrayList<>();
    View headerView;
    ListView list_lang;

    /**
     * view is the drawer panel that holds the expandable list. content is the main area that holds
     * the language button and anchors every Snackbar.
     */
    public Menu(View view, View content, DrawerLayout drawer, Context context, Activity act) {

        this.view = view;
        this.content = content;
        this.context = context;
        this.activity = act;
        this.drawerLayout = drawer;

        content.findViewById(R.id.btn_menu_langue).setOnClickListener(this);

        list = (ExpandableListView) view.findViewById(R.id.Expandable_list);

        // The adapter holds references to the two lists, so groups appended later appear after
        // notifyDataSetChanged without building a new adapter.
        adapter = new ExpandableListAdapter(this.context, _listDataHeader, _listDataChild);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.menu_footer,null,false);
        // Passing false for isSelectable keeps the footer from acting as a list item, and its
        // buttons get their own listeners at the end of the constructor.
        list.addFooterView(footerView, null, false);

        add_header();

        list.setAdapter(adapter);
        // The request is asynchronous, so until the response arrives the list shows only the
        // header and footer.
        LoadMenu();

        list.setOnChildClickListener( new ExpandableListView.OnChildClickListener(){
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // If the child's "code" cannot be read, code stays empty and IndexHotelActivity is
                // still opened with "".
                String code = "";
                JSONObject object = _listDataChild.get(groupPosition);
                try {
                    JSONArray ja = object.getJSONArray("childs");
                    code = ja.getJSONObject(childPosition).getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(context, IndexHotelActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because context may be an application
                // context, as MesReservationActivity passes, and starting an activity from a
                // non-activity context needs this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle b = new Bundle();
                b.putString("code", code);
                intent.putExtras(b);
                context.startActivity(intent);
                drawerLayout.closeDrawer(Gravity.START);
                // Returning true marks the child click as handled.
                return true;
            }
        });

        footerView.findViewById(R.id.btn_facebook).setOnClickListener(this);
        footerView.findViewById(R.id.btn_twitter).setOnClickListener(this);
        footerView.findViewById(R.id.btn_instagram).setOnClickListener(this);
        footerView.findViewById(R.id.btn_g_plus).setOnClickListener(this);
        footerView.findViewById(R.id.btn_youtube).setOnClickListener(this);
        footerView.findViewById(R.id.btn_contact).setOnClickListener(this);
    }

    /**
     * Detaches this instance's header and footer so that a new Menu built on the same list view
     * does not stack a second copy. MesReservationActivity calls it in onResume before recreating
     * the menu.
     */
    public void remove_header_footer() {
        list.removeHeaderView(headerView);
        list.removeFooterView(footerView);
    }

    /**
     * Chooses the header from the stored authorization value. Empty means logged out and shows
     * login, sign-up and hotel buttons. Any other value shows the stored name and email with
     * logout, hotel, reservation and profile buttons. Each call inflates and adds a new header, so
     * the previous one must be removed first, as logout does.
     */
    public void add_header() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String authorization = settings.getString(context.getString(R.string.authorization), "");
        if(authorization.length() == 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.menu_header_non_connecte,null,false);

            headerView.findViewById(R.id.btn_connexion).setOnClickListener(this);
            headerView.findViewById(R.id.btn_inscription).setOnClickListener(this);
            headerView.findViewById(R.id.btn_a_lhotel).setOnClickListener(this);
        }else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.menu_header_connecte,null,false);

            String first_name = settings.getString(context.getString(R.string.first_name), "");
            String last_name = settings.getString(context.getString(R.string.last_name), "");
            String email = settings.getString(context.getString(R.string.email), "");

            ((TextView)headerView.findViewById(R.id.nom_prenom)).setText(first_name + " " + last_name);
            ((TextView)headerView.findViewById(R.id.email)).setText(email);

            headerView.findViewById(R.id.btn_deconnexion).setOnClickListener(this);
            headerView.findViewById(R.id.btn_a_lhotel).setOnClickListener(this);
            headerView.findViewById(R.id.btn_reservation).setOnClickListener(this);
            headerView.findViewById(R.id.btn_modifier).setOnClickListener(this);
        }
        list.addHeaderView(headerView, null, false);
    }

    /**
     * Asks the server to drop this device's notification id, using the stored token as the
     * authorization header. Both values are read into final locals here, when the request is
     * built. Logout can therefore clear the preferences right after this call without changing
     * what gets sent.
     */
    private void deleteUserNotif() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String id_notif = settings.getString(context.getString(com.lordeza.infochannel.R.string.id_notif), "");
        final String authorization = settings.getString(context.getString(R.string.authorization), "");
        String url = "https://www.azurstays.example/api_mobile/logoutMobile";

        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is only logged.
                Log.e("response", "loginMobile=" + response);
            }
        }, new Response.ErrorListener() {

            // Errors are dropped, and the local logout in onClick does not wait for or depend on
            // this request.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these POST params form-encoded in the request body.
                Map<String, String> params = new HashMap<>();
                params.put("mobile_id", id_notif);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("authorization", authorization);
                return headers;

            }
        };

        // Queued on the app-wide Volley queue under the same tag that LoadMenu uses.
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * Expects a response shaped like {"status": true, "results": [country, ...]}, where a country
     * may carry a "hotels" array. If status is false, the JSON is malformed or the network fails,
     * the msgErreur Snackbar appears on content. The lists are appended to and never cleared, and
     * each Menu calls this only once, from its constructor.
     */
    private void LoadMenu() {

        String url = "http://www.azurstays.example/api_mobile/menuHotels";
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean status = response.getBoolean("status");
                            if(status) {
                                JSONArray results = response.getJSONArray("results");
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject country = results.getJSONObject(i);
                                    _listDataHeader.add(country);
                                    JSONObject jo = new JSONObject();
                                    // A child wrapper is added for every country, with an empty
                                    // array when "hotels" is missing, so both lists stay the same
                                    // length. For example, results [A with hotels h1 and h2, B
                                    // without hotels] gives headers [A, B] and children
                                    // [{childs:[h1,h2]}, {childs:[]}].
                                    if (country.has("hotels")) {
                                        JSONArray ja = country.getJSONArray("hotels");
                                        jo.put("childs",ja);
                                        _listDataChild.add(jo);
                                    } else {
                                        JSONArray ja = new JSONArray();
                                        jo.put("childs",ja);
                                        _listDataChild.add(jo);
                                    }
                                }
                                // A single notify after the loop redraws all the new groups at
                                // once.
                                adapter.notifyDataSetChanged();
                            } else {
                                Snackbar.make(content, context.getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Snackbar.make(content, context.getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Snackbar.make(content, context.getString(R.string.msgErreur), Snackbar.LENGTH_LONG).show();
            }
        });

        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);
    }

    /**
     * Opens a focusable popup of fixed pixel size, 440 high by 300 wide, anchored as a drop-down
     * under btn_menu_langue in content.
     */
    public void popup() {
        PopupWindow popupWindow = new PopupWindow(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_langue, null);

        popupWindow.setContentView(view);

        popupWindow.setHeight(440);
        popupWindow.setWidth(300);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        try {
            // The list is cleared first so each opening starts with exactly three entries and does
            // not add to the previous ones.
            listResult_lang.clear();
            JSONObject jo = new JSONObject();
            jo.put("1", "1");
            listResult_lang.add(jo);
            JSONObject jo2 = new JSONObject();
            jo2.put("1", "1");
            listResult_lang.add(jo2);
            JSONObject jo3 = new JSONObject();
            jo3.put("1", "1");
            listResult_lang.add(jo3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list_lang = (ListView) view.findViewById(R.id.list);
        // A new adapter is built on each opening, over the same shared list.
        adapter_lang = new ListLanguesAdapter(context, listResult_lang, activity);
        list_lang.setAdapter(adapter_lang);
        popupWindow.showAsDropDown(content.findViewById(R.id.btn_menu_langue));
    }

    /**
     * Handles every button registered with this instance, whether in the header, footer or
     * content, and tells them apart by id. The analytics tracker is fetched up front so each
     * branch can send its event.
     */
    @Override
    public void onClick(View v) {

        AppController application = (AppController) activity.getApplication();
        application.getTracker(AppController.TrackerName.APP_TRACKER);
        Tracker t = ((AppController) activity.getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        int id = v.getId();
        if (id == R.id.btn_connexion) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("action sur le bouton")
                    .setAction("Bouton Connexion")
                    .setLabel("Connexion")
                    .build());
            Intent i = new Intent(context, ConnexionActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);

        } else if (id == R.id.btn_inscription) {
            Intent i = new Intent(context, InscriptionActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.btn_a_lhotel) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("action sur le bouton")
                    .setAction("Bouton je suis à l'hôtel")
                    .setLabel("je suis à l'hôtel")
                    .build());
            // The drawer closes before the dialog shows. The dialog is given the activity because
            // a dialog needs an activity window.
            drawerLayout.closeDrawer(Gravity.START);
            JeSuisALhotelDialog dialog = new JeSuisALhotelDialog(activity);
            dialog.show();
        } else if (id == R.id.btn_menu_langue) {
            popup();
        } else if (id == R.id.btn_deconnexion) {
            // The notification id is unregistered before the token is blanked, since
            // deleteUserNotif reads the stored token at the moment it is called.
            deleteUserNotif();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("action sur le bouton")
                    .setAction("Bouton Déconnexion")
                    .setLabel("Déconnexion")
                    .build());
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            // An empty authorization value is what add_header and MesReservationActivity.onResume
            // treat as logged out. The other profile fields are blanked along with it.
            editor.putString(context.getString(R.string.authorization), "");
            editor.putString(context.getString(R.string.first_name), "");
            editor.putString(context.getString(R.string.last_name), "");
            editor.putString(context.getString(R.string.email), "");
            editor.putString(context.getString(R.string.tel), "");
            editor.putString(context.getString(R.string.cin), "");
            editor.putString(context.getString(R.string.adresse), "");
            // commit writes synchronously, so add_header below already reads the empty token and
            // inflates the logged-out header.
            editor.commit();
            // The old header is removed first, because otherwise both the logged-in and logged-out
            // headers would show.
            list.removeHeaderView(headerView);
            add_header();
            drawerLayout.closeDrawer(Gravity.START);

            // Screens that need a logged-in user are closed when this menu belongs to one of them.
            // The exact class comparison does not match subclasses.
            if(activity.getClass() == ModifierInfoActivity.class) {
                activity.finish();
            }
            if(activity.getClass() == ModifierPswActivity.class) {
                activity.finish();
            }
            if(activity.getClass() == PaiementActivity.class) {
                activity.finish();
            }
            if(activity.getClass() == ReservationConfirmActivity.class) {
                activity.finish();
            }
            if(activity.getClass() == ReservationConfirm2Activity.class) {
                activity.finish();
            }
            if(activity.getClass() == MesReservationActivity.class) {
                activity.finish();
            }

        } else if(id == R.id.btn_reservation) {
            Intent i = new Intent(context, MesReservationActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
        } else if(id == R.id.btn_modifier) {
            Intent i = new Intent(context, ModifierInfoActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
        } else if(id == R.id.btn_contact) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("action sur le bouton")
                    .setAction("Bouton contactez-nous")
                    .setLabel("Contactez-nous")
                    .build());
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The chooser gets
            // NEW_TASK because it is started from context.
            Intent i=new Intent(android.content.Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto","reservation@azurstays.example", null));
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Un message via l'application Azur Stays");
            i.putExtra(android.content.Intent.EXTRA_TEXT, "");
            Intent chooser = Intent.createChooser(i, "Send email...");
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
            drawerLayout.closeDrawer(Gravity.START);
        } else if(id == R.id.btn_facebook) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("action sur le bouton")
                    .setAction("Bouton Réseaux sociaux")
                    .setLabel("Facebook")
                    .build());
            String facebookUrl = "https://www.facebook.com/AzurStays";
            String facebookPageID = "000000000000000";
            Intent faceook_intent;
            // open the page in the Facebook app when it is installed, otherwise in the browser
            try {
                context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                String FACEBOOK_URL = "fb://page/" + facebookPageID;
                faceook_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL));
            }catch (Exception e){
                faceook_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
            }
            // Started from the activity, so no new-task flag is needed here.
            activity.startActivity(faceook_intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if(id == R.id.btn_twitter) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("action sur le bouton")
                    .setAction("Bouton Réseaux sociaux")
                    .setLabel("Twitter")
                    .build());

        } else if(id == R.id.btn_instagram) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("action sur le bouton")
                    .setAction("Bouton Réseaux sociaux")
                    .setLabel("Instagram")
                    .build());

            Uri uri = Uri.parse("https://www.instagram.com/_u/azurstays/");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

            // setPackage limits the intent to the Instagram app. If that app is absent,
            // startActivity throws ActivityNotFoundException and the web profile opens instead.
            likeIng.setPackage("com.instagram.android");
            try {
                activity.startActivity(likeIng);
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/azurstays/")));
            }
            drawerLayout.closeDrawer(Gravity.START);

        } else if(id == R.id.btn_g_plus) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("action sur le bouton")
                    .setAction("Bouton Réseaux sociaux")
                    .setLabel("Google+")
                    .build());

        } else if(id == R.id.btn_youtube) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("action sur le bouton")
                    .setAction("Bouton Réseaux sociaux")
                    .setLabel("Youtube")
                    .build());

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        }
    }
}
