/*
 * Shows a guest satisfaction form whose labels and colours come from JSON cached under keys built
 * from the current language code. The user rates nine criteria on a four-step scale, picks arrival
 * and departure dates, answers a yes/no newsletter question, and the answers are posted with
 * Volley to a "satisfaction" endpoint. onCreate wires every tappable view to one onClick
 * dispatcher and paints the default selection from the colour cache. onResume and pull-to-refresh
 * reread the language code, relabel the screen from the keyword cache and fetch fresh colours. The
 * ten answer fields are shared state: onClick writes them and envoyer_enquete reads them when the
 * form is sent.
 */
package com.lordeza.infochannel.magiclife;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both its own refresh listener and its own click listener. One onClick method
 * therefore branches on the view id for the date fields, the language dialog, thirty-six rating
 * buttons, the two newsletter choices and the send button.
 */
public class EnquetActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Default shared preferences. They hold the saved email and dates that prefill the form, the
     * language code, and the infochannel flag that makes onResume close this screen. onResume
     * assigns the same default instance again.
     */
    SharedPreferences settings;
    /**
     * The side drawer. Opening the language dialog closes it.
     */
    private DrawerLayout drawerLayout;
    /**
     * Built with the launcher icon and the same string resource for both the open and the close
     * description. onCreate registers it as the drawer's listener.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Language code used in every cache key and URL on this screen: "motcles/langue/" or
     * "params/langue/" followed by this code. onCreate and onResume read it from preferences, and
     * the language dialog replaces it.
     */
    String code_langue = "";
    /**
     * Pull-to-refresh container. This activity listens for its gestures, and the fetch callbacks
     * and loadContent turn its spinner on and off.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Raw JSON strings read from CacheResult. cacheTxt is the keyword document with a "motcles"
     * object, cacheColor is the parameter document with a "params" object, and cacheLangue is the
     * array of languages shown in the dialog. cacheTxt and cacheColor are reread just before most
     * uses, but the language dialog relies on the cacheTxt left by the last setTextLangue call.
     */
    String cacheTxt, cacheColor, cacheLangue;
    /**
     * The two date fields. The picker callbacks write their formatted result into these views.
     */
    EditText edit_arrive, edit_depart;


    /**
     * Rating per criterion, three each for reception, room and restaurant. The onClick branches
     * use 1 for insuffisant, 2 for decevant, 3 for bien_jaune and 4 for tresbien. All nine start
     * at 3, which matches setbar_icon lighting every bien_jaune button, so a row the user never
     * touches is sent as "3".
     */
    public int reception1=3;
    public int reception2=3;
    public int reception3=3;
    public int chambre1=3;
    public int chambre2=3;
    public int chambre3=3;
    public int restaurant1=3;
    public int restaurant2=3;
    public int restaurant3=3;
    /**
     * Newsletter answer, sent as "newslettre". A tap on radio_oui sets 1 and a tap on radio_non
     * sets 0. It starts at 1, the same value radio_oui sets.
     */
    public int btn_radio=1;

    /**
     * Last yyyy-MM-dd strings produced by the two pickers. envoyer_enquete sends the text of the
     * date fields, not these strings.
     */
    String str_arrivee="",  str_depart="";
    /**
     * Backing dates for the two pickers. Both start at the current time and are not parsed from
     * the prefilled text, so a picker opens on today until a day has been picked during this
     * activity's life.
     */
    Calendar calendar_arrivee, calendar_depart;

    public TextView prog;

    /**
     * Builds the screen in a fixed order: analytics screen hit, view lookups, preference prefill,
     * click wiring, the language code, and only then setbar_icon. That last call must come after
     * code_langue is read, because it builds its cache key from it. Text labels are not set here;
     * onResume runs next and does that.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_enquete_info_channel);


        // Sends one screen-view hit through the app-wide tracker that AppController hands out.
        Tracker t = ((AppController) getApplication()).getTracker(
                AppController.TrackerName.APP_TRACKER);
        t.setScreenName("Enquête de satisfaction");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Keeps the soft keyboard closed on entry, even though the form opens with editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The shared layout includes a menu button that this screen hides.
        findViewById(R.id.btn_menu).setVisibility(View.GONE);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle only gets the drawer's open and close events.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.drawable.ic_launcher, R.string.hello_world,
                R.string.hello_world);
        drawerLayout.setDrawerListener(drawerToggle);

        // swipe refresh
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // A pull gesture calls onRefresh on this activity.
        swipeRefreshLayout.setOnRefreshListener(this);

        // The language button opens the chooser dialog built in onClick.
        findViewById(R.id.btn_langue).setOnClickListener(this);

        // The prefill values come from three preference keys named by string resources. A missing
        // key yields empty text, which envoyer_enquete later treats as an unfilled field.
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String pref_email = settings.getString(getString(R.string.pref_email),"");
        String pref_arrive = settings.getString(getString(R.string.pref_arrive),"");
        String pref_depart = settings.getString(getString(R.string.pref_depart),"");


        EditText editEmail = (EditText)findViewById(R.id.edit_email);
        EditText editD_arrivee = (EditText)findViewById(R.id.edit_date_a);
        EditText editD_depart = (EditText)findViewById(R.id.edit_date_d);
        // Only the email and the two dates are prefilled. The name, room count and message start
        // empty on every creation.
        editEmail.setText(pref_email);
        editD_arrivee.setText(pref_arrive);
        editD_depart.setText(pref_depart);


        // Both calendars start at the current moment and are independent of the prefilled date
        // text.
        calendar_arrivee = Calendar.getInstance();
        calendar_depart = Calendar.getInstance();
        // These resolve the same two views as editD_arrivee and editD_depart above. They are kept
        // in fields so the picker callbacks inside onClick can write to them.
        edit_arrive = (EditText)findViewById(R.id.edit_date_a);
        edit_depart = (EditText)findViewById(R.id.edit_date_d);

        // Tapping a date field opens a DatePickerDialog instead of focusing it for typing.
        edit_arrive.setOnClickListener(this);
        edit_depart.setOnClickListener(this);

        // Each of the nine rating rows has four buttons, and all thirty-six route to onClick.
        // There each one sets its row's score and recolours only that row.
        findViewById(R.id.reception1_insuffisant).setOnClickListener(this);
        findViewById(R.id.reception1_decevant).setOnClickListener(this);
        findViewById(R.id.reception1_bien_jaune).setOnClickListener(this);
        findViewById(R.id.reception1_tresbien).setOnClickListener(this);

        findViewById(R.id.reception2_insuffisant).setOnClickListener(this);
        findViewById(R.id.reception2_decevant).setOnClickListener(this);
        findViewById(R.id.reception2_bien_jaune).setOnClickListener(this);
        findViewById(R.id.reception2_tresbien).setOnClickListener(this);

        findViewById(R.id.reception3_insuffisant).setOnClickListener(this);
        findViewById(R.id.reception3_decevant).setOnClickListener(this);
        findViewById(R.id.reception3_bien_jaune).setOnClickListener(this);
        findViewById(R.id.reception3_tresbien).setOnClickListener(this);

        // The room rows register their buttons in a different order from the reception rows.
        // Registration order has no effect, because onClick matches on the id.
        findViewById(R.id.chambre1_decevant).setOnClickListener(this);
        findViewById(R.id.chambre1_insuffisant).setOnClickListener(this);
        findViewById(R.id.chambre1_tresbien).setOnClickListener(this);
        findViewById(R.id.chambre1_bien_jaune).setOnClickListener(this);

        findViewById(R.id.chambre2_decevant).setOnClickListener(this);
        findViewById(R.id.chambre2_insuffisant).setOnClickListener(this);
        findViewById(R.id.chambre2_tresbien).setOnClickListener(this);
        findViewById(R.id.chambre2_bien_jaune).setOnClickListener(this);


        findViewById(R.id.chambre3_decevant).setOnClickListener(this);
        findViewById(R.id.chambre3_insuffisant).setOnClickListener(this);
        findViewById(R.id.chambre3_tresbien).setOnClickListener(this);
        findViewById(R.id.chambre3_bien_jaune).setOnClickListener(this);


        findViewById(R.id.restaurant1_decevant).setOnClickListener(this);
        findViewById(R.id.restaurant1_insuffisant).setOnClickListener(this);
        findViewById(R.id.restaurant1_tresbien).setOnClickListener(this);
        findViewById(R.id.restaurant1_bien_jaune).setOnClickListener(this);

        findViewById(R.id.restaurant2_decevant).setOnClickListener(this);
        findViewById(R.id.restaurant2_insuffisant).setOnClickListener(this);
        findViewById(R.id.restaurant2_tresbien).setOnClickListener(this);
        findViewById(R.id.restaurant2_bien_jaune).setOnClickListener(this);


        findViewById(R.id.restaurant3_decevant).setOnClickListener(this);
        findViewById(R.id.restaurant3_insuffisant).setOnClickListener(this);
        findViewById(R.id.restaurant3_tresbien).setOnClickListener(this);
        findViewById(R.id.restaurant3_bien_jaune).setOnClickListener(this);


        // Yes/no pair for the newsletter. onClick swaps their drawables and sets btn_radio.
        findViewById(R.id.radio_non).setOnClickListener(this);
        findViewById(R.id.radio_oui).setOnClickListener(this);


        // The send button runs envoyer_enquete, which validates the form before any request is
        // made.
        findViewById(R.id.envoyer_enquete).setOnClickListener(this);

        // Read before setbar_icon below, because that method finds its colour cache through
        // code_langue.
        code_langue = settings.getString(getString(R.string.code_langue),"");
        // The language list comes from the cache here and in onResume. This class reads it but
        // never fetches it, so the dialog depends on another part of the app having stored
        // "langues".
        cacheLangue = new CacheResult().getCache("langues");


        setbar_icon();


    }

    /**
     * Paints the title colour, the page background and all thirty-six rating buttons from the
     * cached parameters of the current language. It lights bien_jaune in every row to match the
     * starting score of 3. It reads only the cache; if no colours have been cached yet, parsing
     * fails, the empty catch swallows it and the layout keeps its default look. A missing key or a
     * bad colour string stops painting at that point, and buttons after it keep their earlier
     * background.
     */
    public void setbar_icon(){

        try{
            // The key is "params/langue/" followed by the language code, the same key that
            // loadColor writes after a successful fetch.
            cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
            JSONObject couleur = new JSONObject(cacheColor);


            // The colours sit under "params". Color.parseColor accepts strings such as "#RRGGBB"
            // and throws IllegalArgumentException on anything it cannot read, which ends this try
            // block.
            couleur = couleur.getJSONObject("params");

            TextView titre = (TextView) findViewById(R.id.libelle_lien);
            // code_couleur_libelle colours the title text. setTColor sets this colour and the page
            // background again after each colour fetch.
            titre.setTextColor(Color.parseColor(couleur.getString("code_couleur_libelle")));


            RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
            // code_couleur_backgroud is the background of the whole content layout.
            content.setBackgroundColor(Color.parseColor(couleur.getString("code_couleur_backgroud")));



            // Each button gets a fresh round_button background, which is then cast so its fill can
            // be set. The cast requires that drawable to be a GradientDrawable; if it is not, the
            // ClassCastException ends the whole try block and later rows stay unpainted.
            TextView okay_insufissent = (TextView) findViewById(R.id.reception1_insuffisant);
            okay_insufissent.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_insuffissent = (GradientDrawable) okay_insufissent.getBackground();
            // Throughout this class, enquette_off is the fill of an unselected button and
            // enquette_on the fill of the selected one.
            drawable_ok_insuffissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


            TextView okay_decevant = (TextView) findViewById(R.id.reception1_decevant);
            okay_decevant.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_ok_decevant = (GradientDrawable) okay_decevant.getBackground();
            drawable_ok_ok_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

            TextView okay_bien = (TextView) findViewById(R.id.reception1_bien_jaune);
            okay_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_okay_bien = (GradientDrawable) okay_bien.getBackground();
            // Reception row 1 starts with bien_jaune lit, which stands for the starting score of 3
            // in reception1.
            drawable_okay_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));


            TextView okay_tres_bien = (TextView) findViewById(R.id.reception1_tresbien);
            okay_tres_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_okay_tres_bien = (GradientDrawable) okay_tres_bien.getBackground();
            drawable_okay_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));



            // Reception row 2 is painted in a different button order from row 1, with the same
            // result: only bien_jaune is lit.
            TextView okay2_decevant = (TextView) findViewById(R.id.reception2_decevant);
            okay2_decevant.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_decevant = (GradientDrawable) okay2_decevant.getBackground();
            drawable_ok_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

            TextView okay2_insufisant = (TextView) findViewById(R.id.reception2_insuffisant);
            okay2_insufisant.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_insufisant = (GradientDrawable) okay2_insufisant.getBackground();
            drawable_ok_insufisant.setColor(Color.parseColor(couleur.getString("enquette_off")));

            TextView okay2_bien = (TextView) findViewById(R.id.reception2_bien_jaune);
            okay2_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok2_bien = (GradientDrawable) okay2_bien.getBackground();
            // The only lit button in reception row 2, matching reception2 = 3.
            drawable_ok2_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));


            TextView okay2_tres_bien = (TextView) findViewById(R.id.reception2_tresbien);
            okay2_tres_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_okay2_tres_bien = (GradientDrawable) okay2_tres_bien.getBackground();
            drawable_okay2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));


            // Reception row 3, which feeds reception3. Again only bien_jaune gets enquette_on.
            TextView okay3_decevant = (TextView) findViewById(R.id.reception3_decevant);
            okay3_decevant.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok3_decevant = (GradientDrawable) okay3_decevant.getBackground();
            drawable_ok3_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));


            TextView okay3_insufissent = (TextView) findViewById(R.id.reception3_insuffisant);
            okay3_insufissent.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok3_insufissent = (GradientDrawable) okay3_insufissent.getBackground();
            drawable_ok3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));

            TextView okay3_bien = (TextView) findViewById(R.id.reception3_bien_jaune);
            okay3_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok3_bien = (GradientDrawable) okay3_bien.getBackground();
            // The selected look for reception3's default value of 3.
            drawable_ok3_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

            TextView okay3_tres_bien = (TextView) findViewById(R.id.reception3_tresbien);
            okay3_tres_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_okay_tres_bien_3 = (GradientDrawable) okay3_tres_bien.getBackground();
            drawable_okay_tres_bien_3.setColor(Color.parseColor(couleur.getString("enquette_off")));




            // 1 CHAMBRE
            TextView chambre1_insufissent = (TextView) findViewById(R.id.chambre1_insuffisant);
            // Room row 1, which feeds chambre1 and is sent as chambre_confort. insuffisant,
            // decevant and tresbien get the off colour, and bien_jaune the on colour.
            chambre1_insufissent.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_chambre1_insufissent = (GradientDrawable) chambre1_insufissent.getBackground();
            drawable_ok_chambre1_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));

            TextView chambre1_decevant = (TextView) findViewById(R.id.chambre1_decevant);
            chambre1_decevant.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_chambre_decevant = (GradientDrawable) chambre1_decevant.getBackground();
            drawable_ok_chambre_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));


            TextView chambre1_bien = (TextView) findViewById(R.id.chambre1_bien_jaune);
            chambre1_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_chambre_bien = (GradientDrawable) chambre1_bien.getBackground();
            // Lit because chambre1 starts at 3.
            drawable_ok_chambre_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

            TextView chambre1_tres_bien = (TextView) findViewById(R.id.chambre1_tresbien);
            chambre1_tres_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_chambre_tres_bien = (GradientDrawable) chambre1_tres_bien.getBackground();
            drawable_ok_chambre_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));




            // 2 CHAMBRE
            TextView chambre2_insufissent = (TextView) findViewById(R.id.chambre2_insuffisant);
            // Room row 2, which feeds chambre2 and is sent as chambre_properte. It uses the same
            // off/on/off pattern as row 1.
            chambre2_insufissent.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_chambre2_insufissent = (GradientDrawable) chambre2_insufissent.getBackground();
            drawable_ok_chambre2_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));

            TextView chambre2_decevant = (TextView) findViewById(R.id.chambre2_decevant);
            chambre2_decevant.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_chambre2_decevant = (GradientDrawable) chambre2_decevant.getBackground();
            drawable_ok_chambre2_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));


            TextView chambre2_bien = (TextView) findViewById(R.id.chambre2_bien_jaune);
            chambre2_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_chambre2_bien = (GradientDrawable) chambre2_bien.getBackground();
            // Selected look for chambre2's starting value.
            drawable_ok_chambre2_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

            TextView chambre2_tres_bien = (TextView) findViewById(R.id.chambre2_tresbien);
            chambre2_tres_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_chambre2_tres_bien = (GradientDrawable) chambre2_tres_bien.getBackground();
            drawable_ok_chambre2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));




            // 3 CHAMBRE
            TextView chambre3_insufissent = (TextView) findViewById(R.id.chambre3_insuffisant);
            // Room row 3, which feeds chambre3 and is sent as chambre_equipement.
            chambre3_insufissent.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_chambre3_insufissent = (GradientDrawable) chambre3_insufissent.getBackground();
            drawable_ok_chambre3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));

            TextView chambre3_decevant = (TextView) findViewById(R.id.chambre3_decevant);
            chambre3_decevant.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_chambre3_decevant = (GradientDrawable) chambre3_decevant.getBackground();
            drawable_ok_chambre3_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));


            TextView chambre3_bien = (TextView) findViewById(R.id.chambre3_bien_jaune);
            chambre3_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_chambre3_bien = (GradientDrawable) chambre3_bien.getBackground();
            // Selected look for chambre3's starting value.
            drawable_ok_chambre3_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

            TextView chambre3_tres_bien = (TextView) findViewById(R.id.chambre3_tresbien);
            chambre3_tres_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_chambre3_tres_bien = (GradientDrawable) chambre3_tres_bien.getBackground();
            drawable_ok_chambre3_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));






            // 1 RESTAURANT
            TextView restaurant1_insufissent = (TextView) findViewById(R.id.restaurant1_insuffisant);
            // Restaurant row 1, which feeds restaurant1 and is sent as restaurant_decoration.
            restaurant1_insufissent.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_restaurant1_insufissent = (GradientDrawable) restaurant1_insufissent.getBackground();
            drawable_ok_restaurant1_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));

            TextView restaurant1_decevant = (TextView) findViewById(R.id.restaurant1_decevant);
            restaurant1_decevant.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_restaurant1_decevant = (GradientDrawable) restaurant1_decevant.getBackground();
            drawable_ok_restaurant1_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));


            TextView restaurant1_bien = (TextView) findViewById(R.id.restaurant1_bien_jaune);
            restaurant1_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_restaurant1_bien = (GradientDrawable) restaurant1_bien.getBackground();
            // Selected look for restaurant1's starting value of 3.
            drawable_ok_restaurant1_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

            TextView restaurant1_tres_bien = (TextView) findViewById(R.id.restaurant1_tresbien);
            restaurant1_tres_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_restaurant1_tres_bien = (GradientDrawable) restaurant1_tres_bien.getBackground();
            drawable_ok_restaurant1_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));





            // 2 RESTAURANT
            TextView restaurant2_insufissent = (TextView) findViewById(R.id.restaurant2_insuffisant);
            // Restaurant row 2, which feeds restaurant2 and is sent as restaurant_qualite_service.
            restaurant2_insufissent.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_restaurant2_insufissent = (GradientDrawable) restaurant2_insufissent.getBackground();
            drawable_ok_restaurant2_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));

            TextView restaurant2_decevant = (TextView) findViewById(R.id.restaurant2_decevant);
            restaurant2_decevant.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_restaurant2_decevant = (GradientDrawable) restaurant2_decevant.getBackground();
            drawable_ok_restaurant2_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));


            TextView restaurant2_bien = (TextView) findViewById(R.id.restaurant2_bien_jaune);
            restaurant2_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_restaurant2_bien = (GradientDrawable) restaurant2_bien.getBackground();
            // Selected look for restaurant2's starting value.
            drawable_ok_restaurant2_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

            TextView restaurant2_tres_bien = (TextView) findViewById(R.id.restaurant2_tresbien);
            restaurant2_tres_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_restaurant2_tres_bien = (GradientDrawable) restaurant2_tres_bien.getBackground();
            drawable_ok_restaurant2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));


            // 3 RESTAURANT
            TextView restaurant3_insufissent = (TextView) findViewById(R.id.restaurant3_insuffisant);
            // Restaurant row 3, which feeds restaurant3 and is sent as
            // restaurant_presentation_plat. It is the last row painted, so any earlier failure
            // leaves it in its layout look.
            restaurant3_insufissent.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_restaurant3_insufissent = (GradientDrawable) restaurant3_insufissent.getBackground();
            drawable_ok_restaurant3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));

            TextView restaurant3_decevant = (TextView) findViewById(R.id.restaurant3_decevant);
            restaurant3_decevant.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_restaurant3_decevant = (GradientDrawable) restaurant3_decevant.getBackground();
            drawable_ok_restaurant3_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));


            TextView restaurant3_bien = (TextView) findViewById(R.id.restaurant3_bien_jaune);
            restaurant3_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_restaurant3_bien = (GradientDrawable) restaurant3_bien.getBackground();
            // Selected look for restaurant3's starting value.
            drawable_ok_restaurant3_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

            TextView restaurant3_tres_bien = (TextView) findViewById(R.id.restaurant3_tresbien);
            restaurant3_tres_bien.setBackgroundResource(R.drawable.round_button);
            GradientDrawable drawable_ok_restaurant3_tres_bien = (GradientDrawable) restaurant3_tres_bien.getBackground();
            drawable_ok_restaurant3_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));


        }catch (Exception e){

        }

    }


    /**
     * Runs after onCreate and on every return to the screen. It shows the refresh spinner, may
     * close the screen, rereads the language code and the cached language list, relabels from the
     * keyword cache and starts a colour fetch. The scores and the rating button colours from
     * earlier taps are not reset, so a paused form resumes with its answers.
     */
    @Override
    public void onResume() {
        super.onResume();


        // The call is posted to the view's message queue, so setRefreshing runs once the layout is
        // attached. loadContent in the same runnable turns the spinner off again at once, so the
        // spinner is only briefly visible.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadContent();
            }
        });

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A non-empty infochannel preference closes this screen. finish() does not return from
        // this method, so the lines below still run during this call.
        String infochannel = settings.getString(getString(R.string.infochannel),"");
        if(infochannel.length()>0){
            finish();
        }


        // Reread because the language may have been changed on another screen while this one was
        // in the background.
        code_langue = settings.getString(getString(R.string.code_langue),"");
        cacheLangue = new CacheResult().getCache("langues");

        // The labels are set from the cache at once. loadColor then fetches fresh colours and ends
        // in setTColor, on success or when it falls back to an older cache entry.
        setTextLangue() ;
        loadColor();
    }

    /**
     * Pull-to-refresh path. The spinner stops first in loadContent, then the labels are rebuilt
     * from the keyword cache and only the colours are fetched again. Keywords are fetched from the
     * network only by loadTxt, after a language change in the dialog.
     */
    @Override
    public void onRefresh() {
        loadContent();
        setTextLangue();
        loadColor();
    }

    /**
     * Loads nothing and only stops the refresh spinner. Callers use it to mark the end of their
     * work after the labels are set.
     */
    public void loadContent(){
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds the side menu and sets every visible label from the "motcles" object cached for
     * code_langue. Keys are read in source order with getString, which throws on a missing key.
     * One absent key therefore leaves that label and every later one with their earlier text, and
     * the empty catch hides the failure. The parsed source string stays in cacheTxt, where the
     * language dialog later finds its title.
     */
    public void setTextLangue() {



        // A new MenuLeft is built on every call from the content view, the menu view, the drawer
        // and this activity. The instance is not kept in a field.
        new MenuLeft(findViewById(R.id.content), findViewById(R.id.menu_left), drawerLayout,this);

        try {

            // The same key that loadTxt writes after a successful fetch, so a fetch followed by
            // this call shows the new language.
            cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);
            JSONObject txt = new JSONObject(cacheTxt);
            txt = txt.getJSONObject("motcles");

            // reception
            TextView receprion = (TextView)findViewById(R.id.reception);
            // Header of the reception section. setTColor gives this header and the room and
            // restaurant headers the code_couleur_utile background.
            receprion.setText(txt.getString("reception"));


            // The three reception criteria correspond to reception1, reception2 and reception3.
            // envoyer_enquete posts them as reception_transfert, reception_accueil and
            // reception_couroisie.
            TextView receptionitem1 = (TextView)findViewById(R.id.receptionitem1);
            receptionitem1.setText(txt.getString("transfert"));

            TextView receptionitem2 = (TextView)findViewById(R.id.receptionitem2);
            receptionitem2.setText(txt.getString("accueil"));

            TextView receptionitem3 = (TextView)findViewById(R.id.receptionitem3);
            receptionitem3.setText(txt.getString("courtoisie"));


            // chambre
            TextView chambre = (TextView)findViewById(R.id.chambre);
            // Header and criteria of the room section, matching chambre1 to chambre3. They are
            // posted as chambre_confort, chambre_properte and chambre_equipement.
            chambre.setText(txt.getString("chambre"));

            TextView chambre_critere1 = (TextView)findViewById(R.id.chambre_critere1);
            chambre_critere1.setText(txt.getString("confort"));

            TextView chambre_critere2 = (TextView)findViewById(R.id.chambre_critere2);
            chambre_critere2.setText(txt.getString("proprete"));

            TextView chambre_critere3 = (TextView)findViewById(R.id.chambre_critere3);
            chambre_critere3.setText(txt.getString("equipement"));



            // restaurent
            TextView restaurant = (TextView)findViewById(R.id.restaurant);
            // Header and criteria of the restaurant section, matching restaurant1 to restaurant3.
            // They are posted as restaurant_decoration, restaurant_qualite_service and
            // restaurant_presentation_plat.
            restaurant.setText(txt.getString("restaurant"));

            TextView restaurant_critere1 = (TextView)findViewById(R.id.restaurant_critere1);
            restaurant_critere1.setText(txt.getString("decoration"));

            TextView restaurant_critere2 = (TextView)findViewById(R.id.restaurant_critere2);
            restaurant_critere2.setText(txt.getString("qu_service"));

            TextView restaurant_critere3 = (TextView)findViewById(R.id.restaurant_critere3);
            restaurant_critere3.setText(txt.getString("present_plats"));


            //titre
            TextView libelle_lien = (TextView)findViewById(R.id.libelle_lien);
            // The title view. setbar_icon and setTColor colour this same view's text.
            libelle_lien.setText(txt.getString("enquete_satis"));


            TextView desc = (TextView)findViewById(R.id.desc);
            desc.setText(txt.getString("desc_satis"));


            // Labels for the name, room count and date inputs, which envoyer_enquete requires to
            // be non-empty.
            TextView labelnom = (TextView)findViewById(R.id.labelnom);
            labelnom.setText(txt.getString("nom_prenom"));


            TextView label_nbchanmbre = (TextView)findViewById(R.id.label_nbchanmbre);
            label_nbchanmbre.setText(txt.getString("nb_chambre"));

            TextView label_date_a = (TextView)findViewById(R.id.label_date_a);
            label_date_a.setText(txt.getString("date_arrive"));

            TextView label_date_d = (TextView)findViewById(R.id.label_date_d);
            label_date_d.setText(txt.getString("date_depart"));


            // The scale captions repeat in nine groups of four, with the suffixes none, 1, 12, 2,
            // 22, 23, 3, 32 and 33. Every group reads the same four keys: bien, tres_bien,
            // decevant and insuffisant.
            TextView label_bien = (TextView)findViewById(R.id.label_bien);
            label_bien.setText(txt.getString("bien"));

            TextView label_trebien = (TextView)findViewById(R.id.label_tresbien);
            label_trebien.setText(txt.getString("tres_bien"));

            // label_faible shows the decevant text and label_moyen the insuffisant text. The same
            // pairing holds in each suffixed group below.
            TextView label_faible = (TextView)findViewById(R.id.label_faible);
            label_faible.setText(txt.getString("decevant"));

            TextView label_moyen = (TextView)findViewById(R.id.label_moyen);
            label_moyen.setText(txt.getString("insuffisant"));


            TextView label_bien1 = (TextView)findViewById(R.id.label_bien1);
            label_bien1.setText(txt.getString("bien"));

            TextView label_trebien1 = (TextView)findViewById(R.id.label_tresbien1);
            label_trebien1.setText(txt.getString("tres_bien"));

            TextView label_faible1 = (TextView)findViewById(R.id.label_faible1);
            label_faible1.setText(txt.getString("decevant"));

            TextView label_moyen1 = (TextView)findViewById(R.id.label_moyen1);
            label_moyen1.setText(txt.getString("insuffisant"));





            TextView label_bien12 = (TextView)findViewById(R.id.label_bien12);
            label_bien12.setText(txt.getString("bien"));

            TextView label_trebien12 = (TextView)findViewById(R.id.label_tresbien12);
            label_trebien12.setText(txt.getString("tres_bien"));

            TextView label_faible12 = (TextView)findViewById(R.id.label_faible12);
            label_faible12.setText(txt.getString("decevant"));

            TextView label_moyen12 = (TextView)findViewById(R.id.label_moyen12);
            label_moyen12.setText(txt.getString("insuffisant"));


            TextView label_bien2 = (TextView)findViewById(R.id.label_bien2);
            label_bien2.setText(txt.getString("bien"));

            TextView label_trebien2 = (TextView)findViewById(R.id.label_tresbien2);
            label_trebien2.setText(txt.getString("tres_bien"));

            TextView label_faible2 = (TextView)findViewById(R.id.label_faible2);
            label_faible2.setText(txt.getString("decevant"));

            TextView label_moyen2 = (TextView)findViewById(R.id.label_moyen2);
            label_moyen2.setText(txt.getString("insuffisant"));



            TextView label_bien22 = (TextView)findViewById(R.id.label_bien22);
            label_bien22.setText(txt.getString("bien"));

            TextView label_trebien22 = (TextView)findViewById(R.id.label_tresbien22);
            label_trebien22.setText(txt.getString("tres_bien"));

            TextView label_faible22 = (TextView)findViewById(R.id.label_faible22);
            label_faible22.setText(txt.getString("decevant"));

            TextView label_moyen22 = (TextView)findViewById(R.id.label_moyen22);
            label_moyen22.setText(txt.getString("insuffisant"));



            TextView label_bien23 = (TextView)findViewById(R.id.label_bien23);
            label_bien23.setText(txt.getString("bien"));

            TextView label_trebien23 = (TextView)findViewById(R.id.label_tresbien23);
            label_trebien23.setText(txt.getString("tres_bien"));

            TextView label_faible23 = (TextView)findViewById(R.id.label_faible23);
            label_faible23.setText(txt.getString("decevant"));

            TextView label_moyen23 = (TextView)findViewById(R.id.label_moyen23);
            label_moyen23.setText(txt.getString("insuffisant"));



            TextView label_bien3 = (TextView)findViewById(R.id.label_bien3);
            label_bien3.setText(txt.getString("bien"));

            TextView label_trebien3 = (TextView)findViewById(R.id.label_tresbien3);
            label_trebien3.setText(txt.getString("tres_bien"));

            TextView label_faible3 = (TextView)findViewById(R.id.label_faible3);
            label_faible3.setText(txt.getString("decevant"));

            TextView label_moyen3 = (TextView)findViewById(R.id.label_moyen3);
            label_moyen3.setText(txt.getString("insuffisant"));



            TextView label_bien32 = (TextView)findViewById(R.id.label_bien32);
            label_bien32.setText(txt.getString("bien"));

            TextView label_trebien32 = (TextView)findViewById(R.id.label_tresbien32);
            label_trebien32.setText(txt.getString("tres_bien"));

            TextView label_faible32 = (TextView)findViewById(R.id.label_faible32);
            label_faible32.setText(txt.getString("decevant"));

            TextView label_moyen32 = (TextView)findViewById(R.id.label_moyen32);
            label_moyen32.setText(txt.getString("insuffisant"));


            TextView label_bien33 = (TextView)findViewById(R.id.label_bien33);
            label_bien33.setText(txt.getString("bien"));

            TextView label_trebien33 = (TextView)findViewById(R.id.label_tresbien33);
            label_trebien33.setText(txt.getString("tres_bien"));

            TextView label_faible33 = (TextView)findViewById(R.id.label_faible33);
            label_faible33.setText(txt.getString("decevant"));

            TextView label_moyen33 = (TextView)findViewById(R.id.label_moyen33);
            label_moyen33.setText(txt.getString("insuffisant"));

            // Caption of the send button, whose id onClick routes to envoyer_enquete.
            TextView echanger = (TextView)findViewById(R.id.envoyer_enquete);
            echanger.setText(txt.getString("envoyer"));


            // The yes and no captions sit in separate txt_ views. The clickable radio_ views only
            // switch their drawable.
            TextView radio_non = (TextView)findViewById(R.id.txt_radio_non);
            radio_non.setText(txt.getString("non"));


            TextView radio_oui = (TextView)findViewById(R.id.txt_radio_oui);
            radio_oui.setText(txt.getString("oui"));


            // The last two labels. If any earlier key was missing, these lines are never reached.
            TextView pub = (TextView)findViewById(R.id.pub);
            pub.setText(txt.getString("quest_email"));


            TextView echange = (TextView)findViewById(R.id.suggestion);
            echange.setText(txt.getString("changer"));


        }catch (Exception e){}


    }



    /**
     * Returns a new Date shifted by whole calendar days in the default time zone. Calendar.add
     * carries across month and year ends; for example, day 31 of a 31-day month plus 1 gives day 1
     * of the next month. The Date passed in is not modified.
     */
    public Date addDays(Date date, int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }

    /**
     * Called by the arrival picker after calendar_arrivee holds the chosen day. It writes that day
     * into the given field as yyyy-MM-dd; for example, Calendar month index 0 and day 5 print as
     * "-01-05", because MM is one-based while Calendar.MONTH is zero-based. If departure falls on
     * the same day, the departure calendar moves one day later.
     */
    private void getDateFromDatePicker_arrivee(EditText edit){

        String myFormat = "yyyy-MM-dd";
        // Locale.US keeps the digits ASCII whatever the device locale is, so the server always
        // receives the same date shape.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        str_arrivee = sdf.format(calendar_arrivee.getTime());
        edit.setText(str_arrivee);
        // le lendemain
        if( sdf.format(calendar_depart.getTime()).equals(str_arrivee) ){
            Date jplus1 = calendar_arrivee.getTime();
            jplus1 = addDays(jplus1,+1);
            calendar_depart.setTime(jplus1);

        }


    }

    /**
     * Formats calendar_depart the same way into the departure field. No check against the arrival
     * day is made here.
     */
    private void getDateFromDatePicker_depart(EditText edit){
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        str_depart = sdf.format(calendar_depart.getTime());
        edit.setText(str_depart);
    }


    /**
     * Single dispatcher for every click listener set in onCreate, chosen by view id in an if/else
     * chain. The rating branches all follow one pattern: set the row's score, then reread the
     * colour cache and repaint that row's four buttons, with enquette_on only on the tapped one.
     * Example: tapping chambre2_tresbien after chambre2_decevant changes chambre2 from 2 to 4,
     * turns decevant off and lights tresbien.
     */
    @Override
    public void onClick(View v) {


        int id = v.getId();
        // Arrival date. Opens a picker seeded from calendar_arrivee.
        if(id == R.id.edit_date_a){
            Log.e("edit_arrive","click");
            // DatePicker reports monthOfYear zero-based, the same base that Calendar.MONTH uses,
            // so it is stored without adjustment.
            DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    calendar_arrivee.set(Calendar.YEAR, year);
                    calendar_arrivee.set(Calendar.MONTH, monthOfYear);
                    calendar_arrivee.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // Formatting and the possible one-day move of the departure calendar happen in
                    // getDateFromDatePicker_arrivee.
                    getDateFromDatePicker_arrivee( edit_arrive );
                }
            };

            // Seeded from the calendar, so after a first pick the dialog reopens on the last
            // chosen day.
            DatePickerDialog dialog3 = new DatePickerDialog(this, pDateSetListener,
                    calendar_arrivee.get(Calendar.YEAR), calendar_arrivee
                    .get(Calendar.MONTH), calendar_arrivee
                    .get(Calendar.DAY_OF_MONTH));

            dialog3.show();
        }else if (id == R.id.edit_date_d){
            // Departure date. Same flow with calendar_depart, which an arrival pick may already
            // have moved one day past the arrival.
            Log.e("edit_depart","click");
            DatePickerDialog.OnDateSetListener pDateSetListener2 = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    calendar_depart.set(Calendar.YEAR, year);
                    calendar_depart.set(Calendar.MONTH, monthOfYear);
                    calendar_depart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    getDateFromDatePicker_depart(edit_depart);
                }
            };

            // Opens on the departure calendar's current day, for example the day after arrival
            // when the arrival pick moved it.
            DatePickerDialog dialog2 = new DatePickerDialog(this, pDateSetListener2,
                    calendar_depart.get(Calendar.YEAR), calendar_depart
                    .get(Calendar.MONTH), calendar_depart
                    .get(Calendar.DAY_OF_MONTH));
            dialog2.show();
        }
        //langue
        else if(id == R.id.btn_langue){

            // Language chooser. Any failure while building the dialog, such as an unparsable
            // cacheLangue or cacheTxt, is printed and no dialog appears.
            try {

                // cacheLangue must hold a JSON array of objects, each carrying a code_langue
                // string that the item handler reads.
                final JSONArray arrayLangue = new JSONArray(cacheLangue);

                final Dialog dialog = new Dialog(EnquetActivity.this);
                // No title bar and a transparent window background, so the custom layout supplies
                // the whole look.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.alert_langue_info_channel);

                // The dialog title comes from cacheTxt as left by the last setTextLangue call,
                // under the key choisir_langue.
                JSONObject txt = new JSONObject(cacheTxt);
                TextView title_langue = (TextView)dialog.findViewById(R.id.title_langue);
                title_langue.setText(txt.getJSONObject("motcles").getString("choisir_langue"));


                // remplir list avec object JSON
                final ArrayList<JSONObject> langueArray = new ArrayList<JSONObject>();

                ListView listLangue = (ListView) dialog.findViewById(R.id.list_langue);
                listLangue.setClickable(false);


                // Copies the array into a list, so the adapter and the item handler index the same
                // objects by position.
                for(int i=0;i<arrayLangue.length();i++){
                    langueArray.add(arrayLangue.getJSONObject(i));
                }

                // afficher les langues dans le list view
                final LangueAdapter langueAdapter = new LangueAdapter(getApplicationContext(), langueArray,code_langue);
                // The adapter also receives the current code_langue.
                listLangue.setAdapter(langueAdapter);

                listLangue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // position indexes langueArray, which keeps the order of the cached array.
                        JSONObject object = langueArray.get(position);
                        try {

                            String new_code_langue = object.getString("code_langue");

                            // Picking the language already in use only closes the dialog. A
                            // different one is saved and triggers a keyword fetch.
                            if(!new_code_langue.equals(code_langue)){
                                // loadContent in loadTxt's callbacks, or loadTxt's missing-cache
                                // error path, turns this spinner off again.
                                swipeRefreshLayout.setRefreshing(true);
                                // The field is updated before the fetch, so setTextLangue in the
                                // callback reads the cache of the newly chosen language.
                                code_langue = new_code_langue;


                                // ajouter dans les preferences
                                SharedPreferences.Editor editor = settings.edit();
                                // commit writes synchronously, so the new code is already stored
                                // when onResume on any screen reads it.
                                editor.putString(getString(R.string.code_langue), code_langue);
                                editor.commit();


                                // load txt

                                loadTxt(code_langue);
                                // Only keywords are fetched for the new language here. Its colour
                                // parameters are fetched on the next onResume or pull-to-refresh,
                                // which call loadColor.
                                dialog.dismiss();
                            }else{
                                dialog.dismiss();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


                // btn fermer
                dialog.findViewById(R.id.btn_fermer_alert).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Shown only after the list, adapter and both listeners have been set up.
                dialog.show();

                // Also closes the side drawer at the start edge.
                drawerLayout.closeDrawer(Gravity.START);


            } catch (Exception e) {
                e.printStackTrace();
            }


        }else if(id == R.id.reception1_decevant) {
            // reception1 decevant, score 2. In this branch the tapped button becomes enquette_on,
            // and insuffisant, bien_jaune and tresbien become enquette_off.
            reception1=2;

            // The colour parameters are reparsed from the cache on every tap rather than kept from
            // setbar_icon, so a colour fetch that lands between two taps shows on the next one.
            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView okay_insufissent = (TextView) findViewById(R.id.reception1_insuffisant);
                okay_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_insuffissent = (GradientDrawable) okay_insufissent.getBackground();
                drawable_ok_insuffissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay_decevant = (TextView) findViewById(R.id.reception1_decevant);
                okay_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_ok_decevant = (GradientDrawable) okay_decevant.getBackground();
                // The only on-colour in this branch, marking the decevant choice.
                drawable_ok_ok_decevant.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView okay_bien = (TextView) findViewById(R.id.reception1_bien_jaune);
                okay_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay_bien = (GradientDrawable) okay_bien.getBackground();
                drawable_okay_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay_tres_bien = (TextView) findViewById(R.id.reception1_tresbien);
                okay_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay_tres_bien = (GradientDrawable) okay_tres_bien.getBackground();
                drawable_okay_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.reception1_insuffisant) {

            // reception1 insuffisant, score 1, the lowest on the scale. Only the insuffisant
            // button is lit afterwards.
            reception1=1;
            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView okay_insufissent = (TextView) findViewById(R.id.reception1_insuffisant);
                okay_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_insuffissent = (GradientDrawable) okay_insufissent.getBackground();
                drawable_ok_insuffissent.setColor(Color.parseColor(couleur.getString("enquette_on")));


                TextView okay_decevant = (TextView) findViewById(R.id.reception1_decevant);
                okay_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_ok_decevant = (GradientDrawable) okay_decevant.getBackground();
                drawable_ok_ok_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView okay_bien = (TextView) findViewById(R.id.reception1_bien_jaune);
                okay_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay_bien = (GradientDrawable) okay_bien.getBackground();
                drawable_okay_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay_tres_bien = (TextView) findViewById(R.id.reception1_tresbien);
                okay_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay_tres_bien = (GradientDrawable) okay_tres_bien.getBackground();
                drawable_okay_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.reception1_bien_jaune){

            // reception1 bien_jaune, score 3, the starting value. This tap therefore restores the
            // look setbar_icon first painted.
            reception1=3;
            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView okay_insufissent = (TextView) findViewById(R.id.reception1_insuffisant);
                okay_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_insuffissent = (GradientDrawable) okay_insufissent.getBackground();
                drawable_ok_insuffissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay_decevant = (TextView) findViewById(R.id.reception1_decevant);
                okay_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_ok_decevant = (GradientDrawable) okay_decevant.getBackground();
                drawable_ok_ok_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView okay_bien = (TextView) findViewById(R.id.reception1_bien_jaune);
                okay_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay_bien = (GradientDrawable) okay_bien.getBackground();
                drawable_okay_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));


                TextView okay_tres_bien = (TextView) findViewById(R.id.reception1_tresbien);
                okay_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay_tres_bien = (GradientDrawable) okay_tres_bien.getBackground();
                drawable_okay_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}

        }  else if(id == R.id.reception1_tresbien){

            // reception1 tresbien, score 4, the highest. Only tresbien is lit afterwards.
            reception1=4;
            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView okay_insufissent = (TextView) findViewById(R.id.reception1_insuffisant);
                okay_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_insuffissent = (GradientDrawable) okay_insufissent.getBackground();
                drawable_ok_insuffissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay_decevant = (TextView) findViewById(R.id.reception1_decevant);
                okay_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_ok_decevant = (GradientDrawable) okay_decevant.getBackground();
                drawable_ok_ok_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView okay_bien = (TextView) findViewById(R.id.reception1_bien_jaune);
                okay_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay_bien = (GradientDrawable) okay_bien.getBackground();
                drawable_okay_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay_tres_bien = (TextView) findViewById(R.id.reception1_tresbien);
                okay_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay_tres_bien = (GradientDrawable) okay_tres_bien.getBackground();
                drawable_okay_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));
            }catch (Exception e){}


        }

        else if(id == R.id.reception2_decevant) {

            // reception2 decevant, score 2. It is sent as reception_accueil.
            reception2=2;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView okay2_insufisant = (TextView) findViewById(R.id.reception2_insuffisant);
                okay2_insufisant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_insufisant = (GradientDrawable) okay2_insufisant.getBackground();
                drawable_ok_insufisant.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay2_decevant = (TextView) findViewById(R.id.reception2_decevant);
                okay2_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_decevant = (GradientDrawable) okay2_decevant.getBackground();
                // The on-colour marks the decevant button of row 2.
                drawable_ok_decevant.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView okay2_bien = (TextView) findViewById(R.id.reception2_bien_jaune);
                okay2_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok2_bien = (GradientDrawable) okay2_bien.getBackground();
                drawable_ok2_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay2_tres_bien = (TextView) findViewById(R.id.reception2_tresbien);
                okay2_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay2_tres_bien = (GradientDrawable) okay2_tres_bien.getBackground();
                drawable_okay2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}

        }

        else if(id == R.id.reception2_insuffisant){

            // reception2 insuffisant, score 1.
            reception2=1;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView okay2_insufisant = (TextView) findViewById(R.id.reception2_insuffisant);
                okay2_insufisant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_insufisant = (GradientDrawable) okay2_insufisant.getBackground();
                drawable_ok_insufisant.setColor(Color.parseColor(couleur.getString("enquette_on")));


                TextView okay2_decevant = (TextView) findViewById(R.id.reception2_decevant);
                okay2_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_decevant = (GradientDrawable) okay2_decevant.getBackground();
                drawable_ok_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView okay2_bien = (TextView) findViewById(R.id.reception2_bien_jaune);
                okay2_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok2_bien = (GradientDrawable) okay2_bien.getBackground();
                drawable_ok2_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay2_tres_bien = (TextView) findViewById(R.id.reception2_tresbien);
                okay2_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay2_tres_bien = (GradientDrawable) okay2_tres_bien.getBackground();
                drawable_okay2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}

        }


        else if(id == R.id.reception2_bien_jaune){

            // reception2 bien_jaune, score 3, which matches the default look of this row.
            reception2=3;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView okay2_insufisant = (TextView) findViewById(R.id.reception2_insuffisant);
                okay2_insufisant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_insufisant = (GradientDrawable) okay2_insufisant.getBackground();
                drawable_ok_insufisant.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay2_decevant = (TextView) findViewById(R.id.reception2_decevant);
                okay2_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_decevant = (GradientDrawable) okay2_decevant.getBackground();
                drawable_ok_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView okay2_bien = (TextView) findViewById(R.id.reception2_bien_jaune);
                okay2_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok2_bien = (GradientDrawable) okay2_bien.getBackground();
                drawable_ok2_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView okay2_tres_bien = (TextView) findViewById(R.id.reception2_tresbien);
                okay2_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay2_tres_bien = (GradientDrawable) okay2_tres_bien.getBackground();
                drawable_okay2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}


        } else if(id == R.id.reception2_tresbien){
            // reception2 tresbien, score 4.
            reception2=4;
            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView okay2_insufisant = (TextView) findViewById(R.id.reception2_insuffisant);
                okay2_insufisant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_insufisant = (GradientDrawable) okay2_insufisant.getBackground();
                drawable_ok_insufisant.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay2_decevant = (TextView) findViewById(R.id.reception2_decevant);
                okay2_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_decevant = (GradientDrawable) okay2_decevant.getBackground();
                drawable_ok_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView okay2_bien = (TextView) findViewById(R.id.reception2_bien_jaune);
                okay2_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok2_bien = (GradientDrawable) okay2_bien.getBackground();
                drawable_ok2_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay2_tres_bien = (TextView) findViewById(R.id.reception2_tresbien);
                okay2_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay2_tres_bien = (GradientDrawable) okay2_tres_bien.getBackground();
                drawable_okay2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));
            }catch (Exception e){}
        }

        else if(id == R.id.reception3_decevant) {

            // reception3 decevant, score 2. It is sent as reception_couroisie.
            reception3=2;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView okay3_insufissent = (TextView) findViewById(R.id.reception3_insuffisant);
                okay3_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok3_insufissent = (GradientDrawable) okay3_insufissent.getBackground();
                drawable_ok3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay3_decevant = (TextView) findViewById(R.id.reception3_decevant);
                okay3_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok3_decevant = (GradientDrawable) okay3_decevant.getBackground();
                drawable_ok3_decevant.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView okay3_bien = (TextView) findViewById(R.id.reception3_bien_jaune);
                okay3_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok3_bien = (GradientDrawable) okay3_bien.getBackground();
                drawable_ok3_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView okay3_tres_bien = (TextView) findViewById(R.id.reception3_tresbien);
                okay3_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay_tres_bien_3 = (GradientDrawable) okay3_tres_bien.getBackground();
                drawable_okay_tres_bien_3.setColor(Color.parseColor(couleur.getString("enquette_off")));

            }catch (Exception e){}
        }

        else if(id == R.id.reception3_insuffisant){

            // reception3 insuffisant, score 1.
            reception3=1;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView okay3_insufissent = (TextView) findViewById(R.id.reception3_insuffisant);
                okay3_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok3_insufissent = (GradientDrawable) okay3_insufissent.getBackground();
                drawable_ok3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_on")));


                TextView okay3_decevant = (TextView) findViewById(R.id.reception3_decevant);
                okay3_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok3_decevant = (GradientDrawable) okay3_decevant.getBackground();
                drawable_ok3_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView okay3_bien = (TextView) findViewById(R.id.reception3_bien_jaune);
                okay3_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok3_bien = (GradientDrawable) okay3_bien.getBackground();
                drawable_ok3_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView okay3_tres_bien = (TextView) findViewById(R.id.reception3_tresbien);
                okay3_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay_tres_bien_3 = (GradientDrawable) okay3_tres_bien.getBackground();
                drawable_okay_tres_bien_3.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }

        else if(id == R.id.reception3_bien_jaune){

            // reception3 bien_jaune, score 3. Unlike the other reception3 branches, its catch
            // block spans several empty lines, but it behaves the same: any failure is ignored.
            reception3=3;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView okay3_insufissent = (TextView) findViewById(R.id.reception3_insuffisant);
                okay3_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok3_insufissent = (GradientDrawable) okay3_insufissent.getBackground();
                drawable_ok3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay3_decevant = (TextView) findViewById(R.id.reception3_decevant);
                okay3_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok3_decevant = (GradientDrawable) okay3_decevant.getBackground();
                drawable_ok3_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView okay3_bien = (TextView) findViewById(R.id.reception3_bien_jaune);
                okay3_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok3_bien = (GradientDrawable) okay3_bien.getBackground();
                drawable_ok3_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView okay3_tres_bien = (TextView) findViewById(R.id.reception3_tresbien);
                okay3_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay_tres_bien_3 = (GradientDrawable) okay3_tres_bien.getBackground();
                drawable_okay_tres_bien_3.setColor(Color.parseColor(couleur.getString("enquette_off")));

            }catch (Exception e){


            }
        }

        else if(id == R.id.reception3_tresbien) {

            // reception3 tresbien, score 4.
            reception3=4;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView okay3_insufissent = (TextView) findViewById(R.id.reception3_insuffisant);
                okay3_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok3_insufissent = (GradientDrawable) okay3_insufissent.getBackground();
                drawable_ok3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView okay3_decevant = (TextView) findViewById(R.id.reception3_decevant);
                okay3_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok3_decevant = (GradientDrawable) okay3_decevant.getBackground();
                drawable_ok3_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView okay3_bien = (TextView) findViewById(R.id.reception3_bien_jaune);
                okay3_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok3_bien = (GradientDrawable) okay3_bien.getBackground();
                drawable_ok3_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView okay3_tres_bien = (TextView) findViewById(R.id.reception3_tresbien);
                okay3_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_okay_tres_bien_3 = (GradientDrawable) okay3_tres_bien.getBackground();
                drawable_okay_tres_bien_3.setColor(Color.parseColor(couleur.getString("enquette_on")));
            }catch (Exception e){}
        }


        else if(id == R.id.chambre1_decevant) {

            // chambre1 decevant, score 2. It is sent as chambre_confort.
            chambre1=2;

            // As in the reception branches, the score is set before the colours, so a colour
            // cache that cannot be read still records the tap.
            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");
                TextView chambre1_insufissent = (TextView) findViewById(R.id.chambre1_insuffisant);
                chambre1_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre1_insufissent = (GradientDrawable) chambre1_insufissent.getBackground();
                drawable_ok_chambre1_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre1_decevant = (TextView) findViewById(R.id.chambre1_decevant);
                chambre1_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre_decevant = (GradientDrawable) chambre1_decevant.getBackground();
                drawable_ok_chambre_decevant.setColor(Color.parseColor(couleur.getString("enquette_on")));


                TextView chambre1_bien = (TextView) findViewById(R.id.chambre1_bien_jaune);
                chambre1_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre_bien = (GradientDrawable) chambre1_bien.getBackground();
                drawable_ok_chambre_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre1_tres_bien = (TextView) findViewById(R.id.chambre1_tresbien);
                chambre1_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre_tres_bien = (GradientDrawable) chambre1_tres_bien.getBackground();
                drawable_ok_chambre_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.chambre1_insuffisant){

            // chambre1 insuffisant, score 1. Only insuffisant is lit afterwards.
            chambre1=1;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");
                TextView chambre1_insufissent = (TextView) findViewById(R.id.chambre1_insuffisant);
                chambre1_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre1_insufissent = (GradientDrawable) chambre1_insufissent.getBackground();
                drawable_ok_chambre1_insufissent.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView chambre1_decevant = (TextView) findViewById(R.id.chambre1_decevant);
                chambre1_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre_decevant = (GradientDrawable) chambre1_decevant.getBackground();
                drawable_ok_chambre_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView chambre1_bien = (TextView) findViewById(R.id.chambre1_bien_jaune);
                chambre1_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre_bien = (GradientDrawable) chambre1_bien.getBackground();
                drawable_ok_chambre_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre1_tres_bien = (TextView) findViewById(R.id.chambre1_tresbien);
                chambre1_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre_tres_bien = (GradientDrawable) chambre1_tres_bien.getBackground();
                drawable_ok_chambre_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.chambre1_bien_jaune){

            // chambre1 bien_jaune, score 3, the default.
            chambre1=3;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");
                TextView chambre1_insufissent = (TextView) findViewById(R.id.chambre1_insuffisant);
                chambre1_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre1_insufissent = (GradientDrawable) chambre1_insufissent.getBackground();
                drawable_ok_chambre1_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre1_decevant = (TextView) findViewById(R.id.chambre1_decevant);
                chambre1_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre_decevant = (GradientDrawable) chambre1_decevant.getBackground();
                drawable_ok_chambre_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView chambre1_bien = (TextView) findViewById(R.id.chambre1_bien_jaune);
                chambre1_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre_bien = (GradientDrawable) chambre1_bien.getBackground();
                drawable_ok_chambre_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView chambre1_tres_bien = (TextView) findViewById(R.id.chambre1_tresbien);
                chambre1_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre_tres_bien = (GradientDrawable) chambre1_tres_bien.getBackground();
                drawable_ok_chambre_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}

        } else if(id == R.id.chambre1_tresbien){

            // chambre1 tresbien, score 4.
            chambre1=4;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");
                TextView chambre1_insufissent = (TextView) findViewById(R.id.chambre1_insuffisant);
                chambre1_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre1_insufissent = (GradientDrawable) chambre1_insufissent.getBackground();
                drawable_ok_chambre1_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre1_decevant = (TextView) findViewById(R.id.chambre1_decevant);
                chambre1_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre_decevant = (GradientDrawable) chambre1_decevant.getBackground();
                drawable_ok_chambre_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView chambre1_bien = (TextView) findViewById(R.id.chambre1_bien_jaune);
                chambre1_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre_bien = (GradientDrawable) chambre1_bien.getBackground();
                drawable_ok_chambre_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre1_tres_bien = (TextView) findViewById(R.id.chambre1_tresbien);
                chambre1_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre_tres_bien = (GradientDrawable) chambre1_tres_bien.getBackground();
                drawable_ok_chambre_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));
            }catch (Exception e){}

        }

        else if(id == R.id.chambre2_decevant) {

            // chambre2 decevant, score 2. It is sent as chambre_properte.
            chambre2=2;



            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView chambre2_insufissent = (TextView) findViewById(R.id.chambre2_insuffisant);
                chambre2_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_insufissent = (GradientDrawable) chambre2_insufissent.getBackground();
                drawable_ok_chambre2_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView chambre2_decevant = (TextView) findViewById(R.id.chambre2_decevant);
                chambre2_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_decevant = (GradientDrawable) chambre2_decevant.getBackground();
                drawable_ok_chambre2_decevant.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView chambre2_bien = (TextView) findViewById(R.id.chambre2_bien_jaune);
                chambre2_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_bien = (GradientDrawable) chambre2_bien.getBackground();
                drawable_ok_chambre2_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre2_tres_bien = (TextView) findViewById(R.id.chambre2_tresbien);
                chambre2_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_tres_bien = (GradientDrawable) chambre2_tres_bien.getBackground();
                drawable_ok_chambre2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.chambre2_insuffisant){

            // chambre2 insuffisant, score 1.
            chambre2=1;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView chambre2_insufissent = (TextView) findViewById(R.id.chambre2_insuffisant);
                chambre2_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_insufissent = (GradientDrawable) chambre2_insufissent.getBackground();
                drawable_ok_chambre2_insufissent.setColor(Color.parseColor(couleur.getString("enquette_on")));


                TextView chambre2_decevant = (TextView) findViewById(R.id.chambre2_decevant);
                chambre2_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_decevant = (GradientDrawable) chambre2_decevant.getBackground();
                drawable_ok_chambre2_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre2_bien = (TextView) findViewById(R.id.chambre2_bien_jaune);
                chambre2_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_bien = (GradientDrawable) chambre2_bien.getBackground();
                drawable_ok_chambre2_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre2_tres_bien = (TextView) findViewById(R.id.chambre2_tresbien);
                chambre2_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_tres_bien = (GradientDrawable) chambre2_tres_bien.getBackground();
                drawable_ok_chambre2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.chambre2_bien_jaune){

            // chambre2 bien_jaune, score 3.
            chambre2=3;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView chambre2_insufissent = (TextView) findViewById(R.id.chambre2_insuffisant);
                chambre2_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_insufissent = (GradientDrawable) chambre2_insufissent.getBackground();
                drawable_ok_chambre2_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView chambre2_decevant = (TextView) findViewById(R.id.chambre2_decevant);
                chambre2_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_decevant = (GradientDrawable) chambre2_decevant.getBackground();
                drawable_ok_chambre2_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre2_bien = (TextView) findViewById(R.id.chambre2_bien_jaune);
                chambre2_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_bien = (GradientDrawable) chambre2_bien.getBackground();
                drawable_ok_chambre2_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView chambre2_tres_bien = (TextView) findViewById(R.id.chambre2_tresbien);
                chambre2_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_tres_bien = (GradientDrawable) chambre2_tres_bien.getBackground();
                drawable_ok_chambre2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.chambre2_tresbien){

            // chambre2 tresbien, score 4.
            chambre2=4;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView chambre2_insufissent = (TextView) findViewById(R.id.chambre2_insuffisant);
                chambre2_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_insufissent = (GradientDrawable) chambre2_insufissent.getBackground();
                drawable_ok_chambre2_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView chambre2_decevant = (TextView) findViewById(R.id.chambre2_decevant);
                chambre2_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_decevant = (GradientDrawable) chambre2_decevant.getBackground();
                drawable_ok_chambre2_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre2_bien = (TextView) findViewById(R.id.chambre2_bien_jaune);
                chambre2_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_bien = (GradientDrawable) chambre2_bien.getBackground();
                drawable_ok_chambre2_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre2_tres_bien = (TextView) findViewById(R.id.chambre2_tresbien);
                chambre2_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre2_tres_bien = (GradientDrawable) chambre2_tres_bien.getBackground();
                drawable_ok_chambre2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));
            }catch (Exception e){}
        }

        else if(id == R.id.chambre3_decevant) {

            // chambre3 decevant, score 2. It is sent as chambre_equipement.
            chambre3=2;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView chambre3_insufissent = (TextView) findViewById(R.id.chambre3_insuffisant);
                chambre3_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_insufissent = (GradientDrawable) chambre3_insufissent.getBackground();
                drawable_ok_chambre3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView chambre3_decevant = (TextView) findViewById(R.id.chambre3_decevant);
                chambre3_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_decevant = (GradientDrawable) chambre3_decevant.getBackground();
                drawable_ok_chambre3_decevant.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView chambre3_bien = (TextView) findViewById(R.id.chambre3_bien_jaune);
                chambre3_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_bien = (GradientDrawable) chambre3_bien.getBackground();
                drawable_ok_chambre3_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre3_tres_bien = (TextView) findViewById(R.id.chambre3_tresbien);
                chambre3_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_tres_bien = (GradientDrawable) chambre3_tres_bien.getBackground();
                drawable_ok_chambre3_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.chambre3_insuffisant){

            // chambre3 insuffisant, score 1.
            chambre3=1;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView chambre3_insufissent = (TextView) findViewById(R.id.chambre3_insuffisant);
                chambre3_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_insufissent = (GradientDrawable) chambre3_insufissent.getBackground();
                drawable_ok_chambre3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_on")));


                TextView chambre3_decevant = (TextView) findViewById(R.id.chambre3_decevant);
                chambre3_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_decevant = (GradientDrawable) chambre3_decevant.getBackground();
                drawable_ok_chambre3_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre3_bien = (TextView) findViewById(R.id.chambre3_bien_jaune);
                chambre3_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_bien = (GradientDrawable) chambre3_bien.getBackground();
                drawable_ok_chambre3_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre3_tres_bien = (TextView) findViewById(R.id.chambre3_tresbien);
                chambre3_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_tres_bien = (GradientDrawable) chambre3_tres_bien.getBackground();
                drawable_ok_chambre3_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.chambre3_bien_jaune){

            // chambre3 bien_jaune, score 3.
            chambre3=3;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView chambre3_insufissent = (TextView) findViewById(R.id.chambre3_insuffisant);
                chambre3_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_insufissent = (GradientDrawable) chambre3_insufissent.getBackground();
                drawable_ok_chambre3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView chambre3_decevant = (TextView) findViewById(R.id.chambre3_decevant);
                chambre3_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_decevant = (GradientDrawable) chambre3_decevant.getBackground();
                drawable_ok_chambre3_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre3_bien = (TextView) findViewById(R.id.chambre3_bien_jaune);
                chambre3_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_bien = (GradientDrawable) chambre3_bien.getBackground();
                drawable_ok_chambre3_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView chambre3_tres_bien = (TextView) findViewById(R.id.chambre3_tresbien);
                chambre3_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_tres_bien = (GradientDrawable) chambre3_tres_bien.getBackground();
                drawable_ok_chambre3_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.chambre3_tresbien){

            // chambre3 tresbien, score 4.
            chambre3=4;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView chambre3_insufissent = (TextView) findViewById(R.id.chambre3_insuffisant);
                chambre3_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_insufissent = (GradientDrawable) chambre3_insufissent.getBackground();
                drawable_ok_chambre3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView chambre3_decevant = (TextView) findViewById(R.id.chambre3_decevant);
                chambre3_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_decevant = (GradientDrawable) chambre3_decevant.getBackground();
                drawable_ok_chambre3_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre3_bien = (TextView) findViewById(R.id.chambre3_bien_jaune);
                chambre3_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_bien = (GradientDrawable) chambre3_bien.getBackground();
                drawable_ok_chambre3_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView chambre3_tres_bien = (TextView) findViewById(R.id.chambre3_tresbien);
                chambre3_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_chambre3_tres_bien = (GradientDrawable) chambre3_tres_bien.getBackground();
                drawable_ok_chambre3_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));
            }catch (Exception e){}
        }

        else if(id == R.id.restaurant1_decevant) {

            // restaurant1 decevant, score 2. It is sent as restaurant_decoration.
            restaurant1=2;

            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView restaurant1_insufissent = (TextView) findViewById(R.id.restaurant1_insuffisant);
                restaurant1_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_insufissent = (GradientDrawable) restaurant1_insufissent.getBackground();
                drawable_ok_restaurant1_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView restaurant1_decevant = (TextView) findViewById(R.id.restaurant1_decevant);
                restaurant1_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_decevant = (GradientDrawable) restaurant1_decevant.getBackground();
                drawable_ok_restaurant1_decevant.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView restaurant1_bien = (TextView) findViewById(R.id.restaurant1_bien_jaune);
                restaurant1_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_bien = (GradientDrawable) restaurant1_bien.getBackground();
                drawable_ok_restaurant1_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant1_tres_bien = (TextView) findViewById(R.id.restaurant1_tresbien);
                restaurant1_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_tres_bien = (GradientDrawable) restaurant1_tres_bien.getBackground();
                drawable_ok_restaurant1_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.restaurant1_insuffisant){

            // restaurant1 insuffisant, score 1.
            restaurant1=1;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView restaurant1_insufissent = (TextView) findViewById(R.id.restaurant1_insuffisant);
                restaurant1_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_insufissent = (GradientDrawable) restaurant1_insufissent.getBackground();
                drawable_ok_restaurant1_insufissent.setColor(Color.parseColor(couleur.getString("enquette_on")));


                TextView restaurant1_decevant = (TextView) findViewById(R.id.restaurant1_decevant);
                restaurant1_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_decevant = (GradientDrawable) restaurant1_decevant.getBackground();
                drawable_ok_restaurant1_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant1_bien = (TextView) findViewById(R.id.restaurant1_bien_jaune);
                restaurant1_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_bien = (GradientDrawable) restaurant1_bien.getBackground();
                drawable_ok_restaurant1_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant1_tres_bien = (TextView) findViewById(R.id.restaurant1_tresbien);
                restaurant1_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_tres_bien = (GradientDrawable) restaurant1_tres_bien.getBackground();
                drawable_ok_restaurant1_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.restaurant1_bien_jaune){

            // restaurant1 bien_jaune, score 3.
            restaurant1=3;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView restaurant1_insufissent = (TextView) findViewById(R.id.restaurant1_insuffisant);
                restaurant1_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_insufissent = (GradientDrawable) restaurant1_insufissent.getBackground();
                drawable_ok_restaurant1_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView restaurant1_decevant = (TextView) findViewById(R.id.restaurant1_decevant);
                restaurant1_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_decevant = (GradientDrawable) restaurant1_decevant.getBackground();
                drawable_ok_restaurant1_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant1_bien = (TextView) findViewById(R.id.restaurant1_bien_jaune);
                restaurant1_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_bien = (GradientDrawable) restaurant1_bien.getBackground();
                drawable_ok_restaurant1_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView restaurant1_tres_bien = (TextView) findViewById(R.id.restaurant1_tresbien);
                restaurant1_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_tres_bien = (GradientDrawable) restaurant1_tres_bien.getBackground();
                drawable_ok_restaurant1_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }
        else if(id == R.id.restaurant1_tresbien){

            // restaurant1 tresbien, score 4.
            restaurant1=4;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView restaurant1_insufissent = (TextView) findViewById(R.id.restaurant1_insuffisant);
                restaurant1_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_insufissent = (GradientDrawable) restaurant1_insufissent.getBackground();
                drawable_ok_restaurant1_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView restaurant1_decevant = (TextView) findViewById(R.id.restaurant1_decevant);
                restaurant1_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_decevant = (GradientDrawable) restaurant1_decevant.getBackground();
                drawable_ok_restaurant1_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant1_bien = (TextView) findViewById(R.id.restaurant1_bien_jaune);
                restaurant1_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_bien = (GradientDrawable) restaurant1_bien.getBackground();
                drawable_ok_restaurant1_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant1_tres_bien = (TextView) findViewById(R.id.restaurant1_tresbien);
                restaurant1_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant1_tres_bien = (GradientDrawable) restaurant1_tres_bien.getBackground();
                drawable_ok_restaurant1_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));
            }catch (Exception e){}
        }


        else if(id == R.id.restaurant2_decevant) {

            // restaurant2 decevant, score 2. It is sent as restaurant_qualite_service.
            restaurant2=2;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView restaurant2_insufissent = (TextView) findViewById(R.id.restaurant2_insuffisant);
                restaurant2_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_insufissent = (GradientDrawable) restaurant2_insufissent.getBackground();
                drawable_ok_restaurant2_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView restaurant2_decevant = (TextView) findViewById(R.id.restaurant2_decevant);
                restaurant2_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_decevant = (GradientDrawable) restaurant2_decevant.getBackground();
                drawable_ok_restaurant2_decevant.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView restaurant2_bien = (TextView) findViewById(R.id.restaurant2_bien_jaune);
                restaurant2_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_bien = (GradientDrawable) restaurant2_bien.getBackground();
                drawable_ok_restaurant2_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant2_tres_bien = (TextView) findViewById(R.id.restaurant2_tresbien);
                restaurant2_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_tres_bien = (GradientDrawable) restaurant2_tres_bien.getBackground();
                drawable_ok_restaurant2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        } else if(id == R.id.restaurant2_insuffisant){

            // restaurant2 insuffisant, score 1.
            restaurant2=1;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView restaurant2_insufissent = (TextView) findViewById(R.id.restaurant2_insuffisant);
                restaurant2_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_insufissent = (GradientDrawable) restaurant2_insufissent.getBackground();
                drawable_ok_restaurant2_insufissent.setColor(Color.parseColor(couleur.getString("enquette_on")));


                TextView restaurant2_decevant = (TextView) findViewById(R.id.restaurant2_decevant);
                restaurant2_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_decevant = (GradientDrawable) restaurant2_decevant.getBackground();
                drawable_ok_restaurant2_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant2_bien = (TextView) findViewById(R.id.restaurant2_bien_jaune);
                restaurant2_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_bien = (GradientDrawable) restaurant2_bien.getBackground();
                drawable_ok_restaurant2_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant2_tres_bien = (TextView) findViewById(R.id.restaurant2_tresbien);
                restaurant2_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_tres_bien = (GradientDrawable) restaurant2_tres_bien.getBackground();
                drawable_ok_restaurant2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}

        } else if(id == R.id.restaurant2_bien_jaune){

            // restaurant2 bien_jaune, score 3.
            restaurant2=3;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView restaurant2_insufissent = (TextView) findViewById(R.id.restaurant2_insuffisant);
                restaurant2_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_insufissent = (GradientDrawable) restaurant2_insufissent.getBackground();
                drawable_ok_restaurant2_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView restaurant2_decevant = (TextView) findViewById(R.id.restaurant2_decevant);
                restaurant2_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_decevant = (GradientDrawable) restaurant2_decevant.getBackground();
                drawable_ok_restaurant2_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant2_bien = (TextView) findViewById(R.id.restaurant2_bien_jaune);
                restaurant2_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_bien = (GradientDrawable) restaurant2_bien.getBackground();
                drawable_ok_restaurant2_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView restaurant2_tres_bien = (TextView) findViewById(R.id.restaurant2_tresbien);
                restaurant2_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_tres_bien = (GradientDrawable) restaurant2_tres_bien.getBackground();
                drawable_ok_restaurant2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}

        } else if(id == R.id.restaurant2_tresbien){

            // restaurant2 tresbien, score 4.
            restaurant2=4;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView restaurant2_insufissent = (TextView) findViewById(R.id.restaurant2_insuffisant);
                restaurant2_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_insufissent = (GradientDrawable) restaurant2_insufissent.getBackground();
                drawable_ok_restaurant2_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView restaurant2_decevant = (TextView) findViewById(R.id.restaurant2_decevant);
                restaurant2_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_decevant = (GradientDrawable) restaurant2_decevant.getBackground();
                drawable_ok_restaurant2_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant2_bien = (TextView) findViewById(R.id.restaurant2_bien_jaune);
                restaurant2_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_bien = (GradientDrawable) restaurant2_bien.getBackground();
                drawable_ok_restaurant2_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant2_tres_bien = (TextView) findViewById(R.id.restaurant2_tresbien);
                restaurant2_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant2_tres_bien = (GradientDrawable) restaurant2_tres_bien.getBackground();
                drawable_ok_restaurant2_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));
            }catch (Exception e){}

        }else if(id == R.id.restaurant3_decevant) {

            // restaurant3 decevant, score 2. It is sent as restaurant_presentation_plat.
            restaurant3=2;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView restaurant3_insufissent = (TextView) findViewById(R.id.restaurant3_insuffisant);
                restaurant3_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_insufissent = (GradientDrawable) restaurant3_insufissent.getBackground();
                drawable_ok_restaurant3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView restaurant3_decevant = (TextView) findViewById(R.id.restaurant3_decevant);
                restaurant3_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_decevant = (GradientDrawable) restaurant3_decevant.getBackground();
                drawable_ok_restaurant3_decevant.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView restaurant3_bien = (TextView) findViewById(R.id.restaurant3_bien_jaune);
                restaurant3_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_bien = (GradientDrawable) restaurant3_bien.getBackground();
                drawable_ok_restaurant3_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant3_tres_bien = (TextView) findViewById(R.id.restaurant3_tresbien);
                restaurant3_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_tres_bien = (GradientDrawable) restaurant3_tres_bien.getBackground();
                drawable_ok_restaurant3_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}
        }else if(id == R.id.restaurant3_insuffisant){

            // restaurant3 insuffisant, score 1.
            restaurant3=1;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView restaurant3_insufissent = (TextView) findViewById(R.id.restaurant3_insuffisant);
                restaurant3_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_insufissent = (GradientDrawable) restaurant3_insufissent.getBackground();
                drawable_ok_restaurant3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_on")));


                TextView restaurant3_decevant = (TextView) findViewById(R.id.restaurant3_decevant);
                restaurant3_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_decevant = (GradientDrawable) restaurant3_decevant.getBackground();
                drawable_ok_restaurant3_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant3_bien = (TextView) findViewById(R.id.restaurant3_bien_jaune);
                restaurant3_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_bien = (GradientDrawable) restaurant3_bien.getBackground();
                drawable_ok_restaurant3_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant3_tres_bien = (TextView) findViewById(R.id.restaurant3_tresbien);
                restaurant3_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_tres_bien = (GradientDrawable) restaurant3_tres_bien.getBackground();
                drawable_ok_restaurant3_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}

        } else if(id == R.id.restaurant3_bien_jaune){

            // restaurant3 bien_jaune, score 3.
            restaurant3=3;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView restaurant3_insufissent = (TextView) findViewById(R.id.restaurant3_insuffisant);
                restaurant3_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_insufissent = (GradientDrawable) restaurant3_insufissent.getBackground();
                drawable_ok_restaurant3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView restaurant3_decevant = (TextView) findViewById(R.id.restaurant3_decevant);
                restaurant3_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_decevant = (GradientDrawable) restaurant3_decevant.getBackground();
                drawable_ok_restaurant3_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant3_bien = (TextView) findViewById(R.id.restaurant3_bien_jaune);
                restaurant3_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_bien = (GradientDrawable) restaurant3_bien.getBackground();
                drawable_ok_restaurant3_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));

                TextView restaurant3_tres_bien = (TextView) findViewById(R.id.restaurant3_tresbien);
                restaurant3_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_tres_bien = (GradientDrawable) restaurant3_tres_bien.getBackground();
                drawable_ok_restaurant3_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));
            }catch (Exception e){}

        }else if(id == R.id.restaurant3_tresbien){

            // restaurant3 tresbien, score 4. This is the last rating branch in the chain.
            restaurant3=4;


            try{
                cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
                JSONObject couleur = new JSONObject(cacheColor);
                couleur = couleur.getJSONObject("params");

                TextView restaurant3_insufissent = (TextView) findViewById(R.id.restaurant3_insuffisant);
                restaurant3_insufissent.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_insufissent = (GradientDrawable) restaurant3_insufissent.getBackground();
                drawable_ok_restaurant3_insufissent.setColor(Color.parseColor(couleur.getString("enquette_off")));


                TextView restaurant3_decevant = (TextView) findViewById(R.id.restaurant3_decevant);
                restaurant3_decevant.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_decevant = (GradientDrawable) restaurant3_decevant.getBackground();
                drawable_ok_restaurant3_decevant.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant3_bien = (TextView) findViewById(R.id.restaurant3_bien_jaune);
                restaurant3_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_bien = (GradientDrawable) restaurant3_bien.getBackground();
                drawable_ok_restaurant3_bien.setColor(Color.parseColor(couleur.getString("enquette_off")));

                TextView restaurant3_tres_bien = (TextView) findViewById(R.id.restaurant3_tresbien);
                restaurant3_tres_bien.setBackgroundResource(R.drawable.round_button);
                GradientDrawable drawable_ok_restaurant3_tres_bien = (GradientDrawable) restaurant3_tres_bien.getBackground();
                drawable_ok_restaurant3_tres_bien.setColor(Color.parseColor(couleur.getString("enquette_on")));
            }catch (Exception e){}

        }


        else if(id== R.id.radio_non){
            // No to the newsletter, btn_radio 0. The pair switches by swapping the drawable
            // resources btn_radio_on and btn_radio_off rather than by cached colours, so it works
            // with no parameters cached.
            btn_radio=0;
            ( (TextView)findViewById(R.id.radio_non)).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_radio_on));
            ( (TextView)findViewById(R.id.radio_oui)).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_radio_off));

        }


        else if(id== R.id.radio_oui){
            // Yes to the newsletter, btn_radio 1, the starting value.
            btn_radio=1;
            ( (TextView)findViewById(R.id.radio_non)).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_radio_off));
            ( (TextView)findViewById(R.id.radio_oui)).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_radio_on));
        }

        else if(id == R.id.envoyer_enquete) {
            // Send path. Validation and the request both happen inside envoyer_enquete.
            envoyer_enquete();
        }


    }

    /**
     * Fetches the keyword document for the given code with a GET on Const.URL_WEB plus
     * "motcles/langue/" and the code. It stores the raw response text in CacheResult under the
     * matching key, then relabels and stops the spinner. The parameter shadows the field of the
     * same name. setTextLangue reads the field, so callers must pass the field's current value, as
     * the language dialog does.
     */
    public void loadTxt(final String code_langue){

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                Const.URL_WEB + "motcles/langue/"+code_langue, null, new Response.Listener<JSONObject>() {
            // Volley delivers both listeners on the main thread, so these callbacks can update
            // views directly.
            @Override
            public void onResponse(JSONObject response) {

                // The cache is written first, because setTextLangue reads only the cache and would
                // otherwise show the old labels.
                new CacheResult().printInCache("motcles/langue/"+code_langue, response.toString());

                setTextLangue() ;
                loadContent();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                error.printStackTrace();
                // On a network failure, an existing cache entry for this code is enough to
                // relabel. Only a missing entry (null) shows the generic message_erreur toast.
                String cache = new CacheResult().getCache("motcles/langue/"+code_langue);
                if(cache==null){

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
                    // The spinner has to be stopped here, because loadContent is not called on
                    // this path.
                    swipeRefreshLayout.setRefreshing(false);

                }else{
                    // Relabels from whatever older entry is cached for this code, then stops the
                    // spinner.
                    setTextLangue() ;
                    loadContent();
                }


            }
        }
        );

        // Queued on the app-wide request queue that AppController provides.
        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);


    }

    /**
     * Same fetch-then-cache pattern for the colour parameters of code_langue; success and a cached
     * fallback both end in setTColor. Only the missing-cache error path stops the refresh spinner;
     * the other paths leave it as it was.
     */
    public void loadColor(){

        Log.e("urlacc", Const.URL_WEB + "params/langue/"+code_langue);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                Const.URL_WEB + "params/langue/"+code_langue, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // setTColor reads the cache, so the write must come first for the new colours to
                // show.
                new CacheResult().printInCache("params/langue/"+code_langue, response.toString());

                setTColor();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                error.printStackTrace();
                // A failed fetch with an older colour entry still applies that entry.
                String cache = new CacheResult().getCache("params/langue/"+code_langue);
                if(cache==null){

                    // With no colour entry at all, the user sees message_erreur and the spinner
                    // stops.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_erreur), Toast.LENGTH_LONG).show();
                    swipeRefreshLayout.setRefreshing(false);

                }else{
                    setTColor();
                }



            }
        }
        );

        AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);


    }

    /**
     * Applies the title colour, the page background and the three section header backgrounds from
     * the cached parameters. Unlike setbar_icon, it leaves the rating buttons alone, so they
     * follow a new palette only after a tap or the next onCreate. A parse failure or a missing key
     * is swallowed, and the colours not yet reached keep their earlier values.
     */
    public void setTColor(){
        try{
            // Reread from the cache, which loadColor has just written or is falling back to.
            cacheColor = new CacheResult().getCache("params/langue/"+code_langue);
            JSONObject couleur = new JSONObject(cacheColor);
            couleur = couleur.getJSONObject("params");

            TextView titre = (TextView) findViewById(R.id.libelle_lien);
            titre.setTextColor(Color.parseColor(couleur.getString("code_couleur_libelle")));


            RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
            content.setBackgroundColor(Color.parseColor(couleur.getString("code_couleur_backgroud")));



            TextView reception = (TextView) findViewById(R.id.reception);
            // code_couleur_utile is shared by the reception, chambre and restaurant headers.
            reception.setBackgroundColor(Color.parseColor(couleur.getString("code_couleur_utile")));

            TextView chambre = (TextView) findViewById(R.id.chambre);
            chambre.setBackgroundColor(Color.parseColor(couleur.getString("code_couleur_utile")));

            TextView restaurant = (TextView) findViewById(R.id.restaurant);
            restaurant.setBackgroundColor(Color.parseColor(couleur.getString("code_couleur_utile")));



        }catch (Exception e){

        }

    }

    /**
     * Scrolls the form's ScrollView so that the given view's top edge sits at the top of the
     * visible area. The scroll is posted, so it runs after the current focus request and any
     * pending layout pass, when getTop has its final value.
     */
    private final void focusOnView(final View v){
        // TODO /!\pour les vues dans sous vues il faut tout remonter
        final ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.scrollTo(0, v.getTop());
            }
        });
    }



    /**
     * Logs the ten answers, reads the six text fields, and stops at the first failed check: first
     * an empty required field, then an invalid email. Otherwise it posts everything as a JSON
     * body. The reclamation message is the only optional text. The feedback messages come from the
     * keyword cache, so if that cache cannot be parsed the checks still block sending but no
     * message appears.
     */
    public void envoyer_enquete(){


        // Error-level log lines with each score, written on every send attempt, including ones
        // that fail validation.
        Log.e("reception1",String.valueOf(reception1));
        Log.e("reception2",String.valueOf(reception2));
        Log.e("reception3",String.valueOf(reception3));
        Log.e("chambre1",String.valueOf(chambre1));
        Log.e("chambre2",String.valueOf(chambre2));
        Log.e("chambre1",String.valueOf(chambre3));
        Log.e("RESTAUTRAN1",String.valueOf(restaurant1));
        Log.e("RESTAUTRAN2",String.valueOf(restaurant2));
        Log.e("RESTAUTRAN3",String.valueOf(restaurant3));
        Log.e("RADIO",String.valueOf(btn_radio));

        // Read at send time. The text fields, not str_arrivee or str_depart, are the source of the
        // dates, so a typed or prefilled date is sent as it stands.
        final String nom_prenom = ((EditText)findViewById(R.id.edit_nomprenom)).getText().toString();
        final String nb_chambre = ((EditText)findViewById(R.id.edit_nb_chambre)).getText().toString();
        final String email = ((EditText)findViewById(R.id.edit_email)).getText().toString();
        final String d_arrivee = ((EditText)findViewById(R.id.edit_date_a)).getText().toString();
        final String d_depart = ((EditText)findViewById(R.id.edit_date_d)).getText().toString();
        final String reclamation = ((EditText)findViewById(R.id.edit_reclamation)).getText().toString();

        // Example: name and email filled but the room count empty gives the msg_champs_vide toast
        // and moves focus to edit_nb_chambre. With only a date empty, the toast shows but focus
        // stays where it is, because no branch below handles the date fields.
        if(nom_prenom.length()==0|| nb_chambre.length()==0 || email.length()==0|| d_arrivee.length()==0 || d_depart.length()==0){

            // Rereads the keyword cache before looking up msg_champs_vide.
            cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);
            try {
                JSONObject txt = new JSONObject(cacheTxt);
                txt = txt.getJSONObject("motcles");

                Toast.makeText(getApplicationContext(),txt.getString("msg_champs_vide") , Toast.LENGTH_LONG).show();

                // Focus goes to the first empty field in the order name, room count, email.
                if(nom_prenom.length()==0){
                    ((EditText)findViewById(R.id.edit_nomprenom)).requestFocus();
                    focusOnView( findViewById(R.id.edit_nomprenom) );
                }else if(nb_chambre.length()==0){
                    ((EditText)findViewById(R.id.edit_nb_chambre)).requestFocus();
                    focusOnView( findViewById(R.id.edit_nb_chambre) );
                }else if(email.length()==0){
                    ((EditText)findViewById(R.id.edit_email)).requestFocus();
                    focusOnView( findViewById(R.id.edit_email) );
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }else{

            // Reached only when every required field is non-empty. Const.isValidEmail decides
            // whether the address format is accepted.
            if(!Const.isValidEmail(email)){
                try{
                    // The keywords are parsed before the toast, so a missing or unparsable keyword
                    // cache also suppresses this message.
                    cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);
                    JSONObject txt = new JSONObject(cacheTxt);
                    txt = txt.getJSONObject("motcles");
                    // This message is a fixed English string rather than a cached keyword.
                    Toast.makeText(getApplicationContext(),  "Please enter a valid email address" , Toast.LENGTH_LONG).show();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            else{

                //up on webserver enquette
                Map<String, String> params = new HashMap<String, String>();
                // The keys are the field names the request sends. The values are the raw field
                // texts, with the dates as typed, prefilled or written by a picker in yyyy-MM-dd.
                params.put("nom_prenom", nom_prenom);
                params.put("nb_chambre", nb_chambre);
                params.put("email", email);
                params.put("date_arrivee", d_arrivee);
                params.put("date_depart", d_depart);
                params.put("message", reclamation);

                // Each score goes as its decimal string, "1" to "4". For example, an untouched
                // reception1 sends reception_transfert "3".
                params.put("reception_transfert", String.valueOf(reception1));
                params.put("reception_accueil", String.valueOf(reception2));
                params.put("reception_couroisie", String.valueOf(reception3));
                params.put("chambre_confort", String.valueOf(chambre1));
                params.put("chambre_properte", String.valueOf(chambre2));
                params.put("chambre_equipement", String.valueOf(chambre3));
                params.put("restaurant_decoration", String.valueOf(restaurant1));
                params.put("restaurant_qualite_service", String.valueOf(restaurant2));
                params.put("restaurant_presentation_plat", String.valueOf(restaurant3));
                // The newsletter answer goes as "0" or "1".
                params.put("newslettre", String.valueOf(btn_radio));



                // POST to Const.URL_WEB plus "satisfaction", with new JSONObject(params) turning
                // the map into the request body.
                String url = Const.URL_WEB + "satisfaction";
                JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,url, new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            // The boolean "status" in the reply decides success. A reply without
                            // it throws JSONException, which is printed, and no message is shown.
                            if(response.getBoolean("status")){
                                // On success the six text fields are cleared. The scores, the
                                // button colours, the newsletter answer and the two calendars keep
                                // their values for the next send.
                                cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);
                                JSONObject txt = new JSONObject(cacheTxt);
                                txt = txt.getJSONObject("motcles");

                                ((EditText)findViewById(R.id.edit_nb_chambre)).setText("");
                                ((EditText)findViewById(R.id.edit_nomprenom)).setText("");
                                ((EditText)findViewById(R.id.edit_date_d)).setText("");
                                ((EditText)findViewById(R.id.edit_date_a)).setText("");
                                ((EditText)findViewById(R.id.edit_email)).setText("");
                                ((EditText)findViewById(R.id.edit_reclamation)).setText("");

                                // msg_enquette confirms the send once the fields are empty.
                                Toast.makeText(getApplicationContext(),txt.getString("msg_enquette"), Toast.LENGTH_LONG).show();
                            }else{
                                // When status is false, the fields stay filled and
                                // msg__erreur_enquette is shown.
                                cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);
                                JSONObject txt = new JSONObject(cacheTxt);
                                txt = txt.getJSONObject("motcles");
                                Toast.makeText(getApplicationContext(),txt.getString("msg__erreur_enquette"), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {
                    // Network or HTTP failure. The form is left filled so the user can try again.
                    // If the labels cache is missing, the exception is only logged and no
                    // message appears.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        cacheTxt = new CacheResult().getCache("motcles/langue/"+code_langue);
                        try {
                            JSONObject txt = new JSONObject(cacheTxt);
                            txt = txt.getJSONObject("motcles");
                            Toast.makeText(getApplicationContext(),txt.getString("msg_erreur"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                    }
                }
                );

                // All requests on this screen use the same Const.tag_json_arry tag in the shared queue,
                // so cancelling by that tag drops every one of them together.
                AppController.getInstance().addToRequestQueue(req, Const.tag_json_arry);


            }
        }
    }







    /**
     * Paired with onStop to report this activity's visible period to Google Analytics, in addition
     * to the screen hit sent in onCreate.
     */
    @Override
    public void onStart() {

        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }



    /**
     * Closes the period that onStart opened.
     */
    @Override
    public void onStop() {

        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }






}
