/*
 * Drives the hotel channel's screens under Robolectric against two stub hotel bases, checking the
 * texts they show, what they send to the stub server and how they react to taps, pinches, language
 * changes and lifecycle steps. Each test starts from enter, which writes a guest's stay and
 * language into the preferences, launches MainActivity with a base address and follows it to the
 * loaded home screen. From there opened, fromDrawer and AppRun.next take the next started intent
 * off the application's queue and build that screen, so screens have to be followed in the order
 * the app starts them. Records the app posts are read back from stubState through lastWith, and
 * toasts are awaited through waitToast.
 */
package com.lordeza.infochannel;

import static com.lordeza.AppRun.stubState;
import static com.lordeza.AppRun.text;
import static com.lordeza.AppRun.texts;
import static com.lordeza.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.AppRun;
import com.lordeza.infochannel.magiclife.AccueilActivity;
import com.lordeza.infochannel.magiclife.AlarmeActivity;
import com.lordeza.infochannel.magiclife.DecouvrirHotelActivity;
import com.lordeza.infochannel.magiclife.DecouvrirHotelDetailActivity;
import com.lordeza.infochannel.magiclife.DecouvrirHotelEntiteActivity;
import com.lordeza.infochannel.magiclife.EnquetActivity;
import com.lordeza.infochannel.magiclife.MainActivity;
import com.lordeza.infochannel.magiclife.MapActivity;
import com.lordeza.infochannel.magiclife.NumeroUtilesActivity;
import com.lordeza.infochannel.magiclife.Pager;
import com.lordeza.infochannel.magiclife.ReclamationActivity;
import com.lordeza.infochannel.magiclife.ReveilActivity;
import com.lordeza.infochannel.magiclife.detail;
import com.lordeza.infochannel.object.TouchImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Jobs 23-31 of the infochannel: the screens opened from the drawer, the language, the way back, the leftovers. */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensJobsTest {

    /**
     * Base addresses handed to MainActivity as adresse_ip; their host part, such as
     * hotel3.example, is what the stub records under hotel and what the refusal in job24 matches
     * on.
     */
    private static final String HOTEL3 = "http://hotel3.example/infochannel/api/";
    private static final String HOTEL4 = "http://hotel4.example/infochannel/api/";

    /**
     * Application context, fetched before each test, used for resource strings, preferences and
     * the alarm service.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** A returning guest (stay and language already given) enters the hotel's channel as the probe opens it. */
    private ActivityController<AccueilActivity> enter(String base) {
        // Arrival is today's date as yyyy-MM-dd with a US locale so the digits stay ASCII;
        // departure is fixed at 2099-12-31, which job27 later expects to find prefilled in the
        // survey.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        // The email carries System.nanoTime so each call differs, and commit writes synchronously,
        // so MainActivity built just below already reads these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_email), "guest" + System.nanoTime() + "@example.com")
                .putString(app.getString(R.string.pref_arrive), today)
                .putString(app.getString(R.string.pref_depart), "2099-12-31")
                .putString(app.getString(R.string.code_langue), "fr").commit();
        app.getSharedPreferences("MyPref", 0).edit().putString("first_use", "1").commit();
        // setup runs create, start and resume; opened then polls for the screen MainActivity
        // starts, which must be AccueilActivity.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("adresse_ip", base)).setup();
        ActivityController<AccueilActivity> home = opened(AccueilActivity.class);
        // Home counts as entered only once both the hotel name and the welcome text are non-empty.
        waitFor(() -> text(home.get(), R.id.libelle_hotel).length() > 0 && text(home.get(), R.id.txt_bienvenue).length() > 0);
        return home;
    }

    /** Like AppRun.next, but keeps the controller so the screen can be resumed later. */
    private <T extends Activity> ActivityController<T> opened(Class<T> cls) {
        // A one-slot array lets the lambda hand out the intent, since locals captured by a lambda
        // must be effectively final; getNextStartedActivity takes the intent off the queue, so
        // each call sees the next one.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails when the app started a different screen from the one the caller expects.
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup();
    }

    /** Clicks a drawer entry of the screen and follows it to the screen it opens. */
    private <T extends Activity> T fromDrawer(Activity screen, int entry, Class<T> cls) {
        // The entry is looked up inside menu_left, so the view clicked is the drawer's one.
        View item = screen.findViewById(R.id.menu_left).findViewById(entry);
        assertEquals(View.VISIBLE, item.getVisibility());
        // performClick returns true only when a click listener was attached and ran.
        assertTrue(item.performClick());
        return AppRun.next(cls);
    }

    private static String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void waitToast(String expected) {
        // Compares only the latest toast, so a test expecting the same text twice must call
        // ShadowToast.reset in between; otherwise the earlier toast satisfies the wait at once.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void clickRow(ListView list, String label) {
        // Waits until the label appears somewhere in the list, then clicks the first visible row
        // whose own texts contain it.
        waitFor(() -> texts(list).contains(label));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(label)) {
                // The child index counts from the first visible row, so adding
                // getFirstVisiblePosition gives the adapter position: child 2 with row 5 first
                // visible is position 7.
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        // Reached when the label shows in the list's combined text but in no single visible child.
        throw new AssertionError("no row " + label);
    }

    private static JSONObject lastWith(JSONArray list, String key, String value) throws Exception {
        // Scans from the end so the newest matching record wins; optString gives an empty string
        // for a missing key, so such entries never match a non-empty value. Returns null when
        // nothing matches, which job26 relies on to show refused complaints were never stored.
        for (int i = list.length() - 1; i >= 0; i--) {
            if (value.equals(list.getJSONObject(i).optString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    @org.junit.Test
    public void job23_usefulNumbers() {
        AccueilActivity home = enter(HOTEL3).get();
        home.findViewById(R.id.btn_menu).performClick();
        NumeroUtilesActivity numbers = fromDrawer(home, R.id.num_utiles, NumeroUtilesActivity.class);
        ListView list = numbers.findViewById(R.id.list_numero);
        // Rows appear as label then number, in the order hotel3's stub lists them.
        waitFor(() -> texts(list).contains("Urgences"));
        assertEquals("Numéros utiles", text(numbers, R.id.libelle_lien));
        assertEquals("Réception\n9\nRoom service\n501\nSpa\n520\nUrgences\n190\n", texts(list));

        // hotel4 lists no numbers; with no texts cached for the language, the empty list still loads
        AccueilActivity lagoon = enter(HOTEL4).get();
        ChannelJobsTest.forget("motcles/langue/fr");
        NumeroUtilesActivity none = fromDrawer(lagoon, R.id.num_utiles, NumeroUtilesActivity.class);
        // The spinner going away marks the end of the load; only then is the empty count
        // meaningful.
        waitFor(() -> none.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(0, ((ListView) none.findViewById(R.id.list_numero)).getCount());
    }

    @org.junit.Test
    public void job24_discoverSectionsItemsAndDetail() throws Exception {
        AccueilActivity home = enter(HOTEL3).get();
        DecouvrirHotelActivity sections = fromDrawer(home, R.id.hotel, DecouvrirHotelActivity.class);
        ListView list = sections.findViewById(R.id.list_decourvrir);
        waitFor(() -> texts(list).contains("Services"));
        assertEquals("Restaurants et bars\nLoisirs et bien-être\nServices\n", texts(list));
        assertEquals("Découvrir l'hôtel", text(sections, R.id.libelle_lien));
        sections.onRefresh(); // two loads at once: the list still shows each section once
        sections.onRefresh();
        // Both loads must have settled, with exactly three rows and no spinner.
        waitFor(() -> list.getAdapter().getCount() == 3 && sections.findViewById(R.id.progress).getVisibility() == View.GONE);
        // One more second of wall-clock time lets a load that finishes late append duplicate rows
        // before the count is checked again.
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(3, list.getAdapter().getCount());

        clickRow(list, "Restaurants et bars");
        DecouvrirHotelEntiteActivity items = AppRun.next(DecouvrirHotelEntiteActivity.class);
        assertEquals("Découvrir l'hôtel", text(items, R.id.libelle_lien));
        ListView itemList = items.findViewById(R.id.list_decourvrir);
        waitFor(() -> texts(itemList).contains("Bar de la plage"));
        assertEquals("Restaurant La Médina\nBuffet international, 7h-22h\nBar de la plage\nBoissons fraîches, 10h-18h\n",
                texts(itemList));
        clickRow(itemList, "Bar de la plage"); // no page to read: nothing opens
        waitFor(() -> true);
        // getNextStartedActivity returns null only when no intent is queued, so the row without a
        // page started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        clickRow(itemList, "Restaurant La Médina");
        DecouvrirHotelDetailActivity page = AppRun.next(DecouvrirHotelDetailActivity.class);
        waitFor(() -> text(page, R.id.libelle).equals("Restaurant La Médina")); // the article shows from the start
        assertEquals(View.VISIBLE, page.findViewById(R.id.article).getVisibility());
        assertEquals("Découvrir l'hôtel", text(page, R.id.libelle_lien));
        assertEquals("Buffet à thème chaque soir, cuisine tunisienne le dimanche.", text(page, R.id.contenu).trim());
        // The photo counts as loaded once the view has a background.
        waitFor(() -> page.findViewById(R.id.image).getBackground() != null);

        // An item without a photo: its page shows, with no spinner left turning
        clickRow(list, "Loisirs et bien-être");
        ListView leisure = AppRun.next(DecouvrirHotelEntiteActivity.class).findViewById(R.id.list_decourvrir);
        clickRow(leisure, "Salle de sport");
        DecouvrirHotelDetailActivity gym = AppRun.next(DecouvrirHotelDetailActivity.class);
        waitFor(() -> text(gym, R.id.libelle).equals("Salle de sport"));
        assertEquals(View.GONE, gym.findViewById(R.id.progress).getVisibility());

        // A section without items says so (mended: the text is read from the motcles the screen caches).
        ShadowToast.reset();
        clickRow(list, "Services");
        DecouvrirHotelEntiteActivity empty = AppRun.next(DecouvrirHotelEntiteActivity.class);
        waitToast("Aucun élément pour le moment");
        assertEquals(0, ((ListView) empty.findViewById(R.id.list_decourvrir)).getCount());

        // hotel4 has nothing to discover; offline, from that cached answer, with no texts cached: still no crash
        DecouvrirHotelActivity nothing = fromDrawer(enter(HOTEL4).get(), R.id.hotel, DecouvrirHotelActivity.class);
        waitToast("Aucun élément pour le moment");
        ChannelJobsTest.forget("motcles/langue/fr");
        // Requests to hotel4.example are refused only inside the try block, scoped by the
        // AutoCloseable AppRun.refuse returns; the refresh must still end with the spinner hidden
        // and the list empty.
        try (AutoCloseable offline = AppRun.refuse(uri -> uri.getHost().equals("hotel4.example"))) {
            nothing.onRefresh();
            waitFor(() -> nothing.findViewById(R.id.progress).getVisibility() == View.GONE);
        }
        assertEquals(0, ((ListView) nothing.findViewById(R.id.list_decourvrir)).getCount());
    }

    @org.junit.Test
    public void job25_mapShownAndZoomable() {
        AccueilActivity home = enter(HOTEL3).get();
        ChannelJobsTest.forget("params/langue/fr"); // the other screens' colours: the map reads its own
        MapActivity map = fromDrawer(home, R.id.plan, MapActivity.class);
        TouchImageView plan = map.findViewById(R.id.zoom_image);
        // Width must also be positive, since pinch centres the fingers on half the view's size.
        waitFor(() -> plan.getDrawable() != null && plan.getWidth() > 0);
        assertEquals("Plan de l'hôtel", text(map, R.id.libelle_lien));
        // The title colour is compared as an ARGB integer read from getCurrentTextColor.
        assertEquals(0xff00695c, ((TextView) map.findViewById(R.id.libelle_lien)).getCurrentTextColor());
        // The scale of the fitted image is the reference for every later check.
        float fitted = scale(plan);
        assertTrue(fitted > 0);

        pinch(plan, 100, 300);          // spread two fingers: zoom in
        float zoomed = scale(plan);
        // Spreading from 100 to 300 apart must raise the scale by more than a fifth.
        assertTrue(zoomed > fitted * 1.2f);
        for (int i = 0; i < 4; i++) {
            pinch(plan, 60, 300);       // keep spreading: the zoom stops at 4x
        }
        // Four more spreads of 60 to 300 apart would go far past the limit, so the scale is
        // expected pinned at four times the fitted value, within 1%.
        assertEquals(fitted * 4f, scale(plan), fitted * 0.01f);
        pinch(plan, 300, 60);           // pinch back: never below the fitted size
        pinch(plan, 300, 60);
        // After two inward pinches the scale must stay at or above the fitted size, less 1%
        // tolerance, and below the cap.
        assertTrue(scale(plan) >= fitted * 0.99f && scale(plan) < fitted * 4f);
    }

    private static float scale(ImageView v) {
        float[] m = new float[9];
        // Reads the horizontal scale entry of the image matrix, which the zoom changes.
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /** Two fingers on a diagonal through the view's centre, moved from one distance apart to another. */
    private static void pinch(View v, float from, float to) {
        // Sends a complete two-pointer sequence: first finger down, second finger down, ten moves,
        // second finger up, first finger up, with timestamps 10 ms apart.
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        props[0].toolType = props[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, props, cx, cy, from));
        // Or-ing 1 shifted by ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the finger going
        // down; the same encoding names it when it lifts below.
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, cx, cy, from));
        for (int s = 1; s <= 10; s++) {
            // Step s puts the fingers from + (to - from) * s / 10 apart in float arithmetic, so
            // 100 to 300 goes 120, 140 and so on up to 300.
            v.dispatchTouchEvent(event(t + 10 * s, MotionEvent.ACTION_MOVE, 2, props, cx, cy, from + (to - from) * s / 10));
        }
        v.dispatchTouchEvent(event(t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, cx, cy, to));
        // The final ACTION_UP passes a count of 1, so only the first pointer's properties and
        // coordinates are used.
        v.dispatchTouchEvent(event(t + 130, MotionEvent.ACTION_UP, 1, props, cx, cy, to));
    }

    private static MotionEvent event(long time, int action, int count, MotionEvent.PointerProperties[] props,
                                     float cx, float cy, float apart) {
        // Each finger is offset d on both axes, so the two are 2d times √2 apart, which equals
        // apart: for 100, d is about 35.36 and the fingers sit at the centre minus and plus 35.36.
        float d = apart / 2f / (float) Math.sqrt(2);
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = cx - d;
        coords[0].y = cy - d;
        coords[1].x = cx + d;
        coords[1].y = cy + d;
        coords[0].pressure = coords[1].pressure = coords[0].size = coords[1].size = 1;
        // After the coordinates come meta state, button state, x and y precision of 1, device id,
        // edge flags, source and flags, all zero apart from the precisions.
        return MotionEvent.obtain(time - 10, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @org.junit.Test
    public void job26_complaintRefusedEmptyThenStored() throws Exception {
        AccueilActivity home = enter(HOTEL3).get();
        ReclamationActivity complaint = fromDrawer(home, R.id.reclamation, ReclamationActivity.class);
        assertEquals("Réclamation\n", texts(complaint.findViewById(R.id.libelle_lien)));
        EditText room = complaint.findViewById(R.id.edit_numchambre);
        EditText message = complaint.findViewById(R.id.editMsg);
        // nanoTime makes the message unique, so lastWith finds only this run's complaint in the
        // stub's list.
        String words = "La climatisation ne marche plus " + System.nanoTime();

        // First attempt leaves the room empty; the second sets the room but clears the message.
        message.setText(words);
        complaint.findViewById(R.id.envoyer_reclamation).performClick();
        waitToast("Merci de remplir tous les champs");
        room.setText("214");
        message.setText("");
        // Reset because the second refusal shows the same text as the first.
        ShadowToast.reset();
        complaint.findViewById(R.id.envoyer_reclamation).performClick();
        waitToast("Merci de remplir tous les champs");
        // Neither refused attempt may have reached the stub.
        assertNull(lastWith(stubState().getJSONArray("complaints"), "message", words));

        message.setText(words);
        complaint.findViewById(R.id.envoyer_reclamation).performClick();
        waitToast("Votre réclamation a bien été envoyée");
        // A successful send clears both fields.
        assertEquals("", room.getText().toString());
        assertEquals("", message.getText().toString());
        JSONObject stored = lastWith(stubState().getJSONArray("complaints"), "message", words);
        assertEquals("214", stored.getString("nb_chambre"));
        // The hotel stored is the host of the base address the guest entered with.
        assertEquals("hotel3.example", stored.getString("hotel"));

        SwipeRefreshLayout swipe = complaint.findViewById(R.id.swipe_refresh_layout);
        // The swipe is marked as pulled before onRefresh is called directly, so the wait requires
        // the screen itself to clear the flag.
        swipe.setRefreshing(true); // pulled down
        complaint.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    @org.junit.Test
    public void job27_surveySendsTheTappedRatings() throws Exception {
        AccueilActivity home = enter(HOTEL3).get();
        EnquetActivity survey = fromDrawer(home, R.id.avis, EnquetActivity.class);
        String email = "survey" + System.nanoTime() + "@example.com";
        ((EditText) survey.findViewById(R.id.edit_email)).setText(email);
        // The departure date is prefilled from the pref_depart value that enter wrote.
        assertEquals("2099-12-31", ((EditText) survey.findViewById(R.id.edit_date_d)).getText().toString());

        survey.findViewById(R.id.envoyer_enquete).performClick(); // name and room missing
        waitToast("Merci de remplir tous les champs");
        // After the refusal, focus is expected on the name field.
        assertTrue(survey.findViewById(R.id.edit_nomprenom).hasFocus());
        ((EditText) survey.findViewById(R.id.edit_nomprenom)).setText("Leila Haddad");
        ((EditText) survey.findViewById(R.id.edit_nb_chambre)).setText("117");
        ((EditText) survey.findViewById(R.id.edit_email)).setText("leila.example.com");
        survey.findViewById(R.id.envoyer_enquete).performClick();
        // An address with no @ is refused with its own toast, in English.
        waitToast("Please enter a valid email address");
        ((EditText) survey.findViewById(R.id.edit_email)).setText(email);

        // Taps one rating per row; restaurant3 is tapped twice, and the later tap on
        // restaurant3_bien_jaune is the one expected to count.
        int[] taps = {R.id.reception1_insuffisant, R.id.reception2_decevant, R.id.reception3_tresbien,
                R.id.chambre1_tresbien, R.id.chambre2_insuffisant, R.id.restaurant1_decevant,
                R.id.restaurant2_tresbien, R.id.restaurant3_tresbien, R.id.restaurant3_bien_jaune, R.id.radio_non};
        for (int id : taps) {
            survey.findViewById(id).performClick();
        }
        ((EditText) survey.findViewById(R.id.edit_reclamation)).setText("Merci à l'équipe");
        survey.findViewById(R.id.envoyer_enquete).performClick();
        waitToast("Merci pour votre avis");
        assertEquals("", ((EditText) survey.findViewById(R.id.edit_email)).getText().toString());

        JSONObject sent = lastWith(stubState().getJSONArray("surveys"), "email", email);
        // The free-text fields arrive as typed, with the departure date from the preferences.
        assertEquals("Leila Haddad|117|2099-12-31|Merci à l'équipe", sent.getString("nom_prenom") + "|"
                + sent.getString("nb_chambre") + "|" + sent.getString("date_depart") + "|" + sent.getString("message"));
        String[] keys = {"reception_transfert", "reception_accueil", "reception_couroisie", "chambre_confort", "chambre_properte",
                "chambre_equipement", "restaurant_decoration", "restaurant_qualite_service", "restaurant_presentation_plat", "newslettre"};
        StringBuilder got = new StringBuilder();
        for (String k : keys) {
            got.append(sent.getString(k));
        }
        // One digit per key in keys order: reception gives 1, 2, 4; the tapped room keys give 4,
        // 1; chambre_equipement, never tapped, is expected as 3; restaurant gives 2, 4, then 3
        // from the later bien_jaune tap; radio_non gives 0 for newslettre.
        assertEquals("1244132430", got.toString());
    }

    @org.junit.Test
    public void job28_wifiLoginFromTheDrawer() throws Exception {
        AccueilActivity home = enter(HOTEL3).get();
        View internet = home.findViewById(R.id.menu_left).findViewById(R.id.internet);
        assertEquals(View.VISIBLE, internet.getVisibility());
        assertEquals("Internet gratuit", text(home, R.id.txt_internet));
        // The stub records each Wi-Fi attempt with the hotel, the username used and whether it was
        // accepted.
        internet.performClick();
        waitToast("Success connexion to Harbor Inns wifi");
        JSONObject login = lastWith(stubState().getJSONArray("wifi_logins"), "hotel", "hotel3.example");
        assertEquals("palmbeach-guest", login.getString("username"));
        assertTrue(login.getBoolean("accepted"));

        // hotel4's channel still lists the Wi-Fi password its network no longer accepts.
        AccueilActivity lagoon = enter(HOTEL4).get();
        ShadowToast.reset();
        lagoon.findViewById(R.id.menu_left).findViewById(R.id.internet).performClick();
        waitToast("Failed connect to Harbor Inns wifi");
        // The newest hotel4 attempt is the one checked, and it must have been rejected.
        assertFalse(lastWith(stubState().getJSONArray("wifi_logins"), "hotel", "hotel4.example").getBoolean("accepted"));
    }

    @org.junit.Test
    public void job29_languageChangedOnHomeAndOnAnotherScreen() {
        // this device has never loaded the English texts
        ChannelJobsTest.forget("motcles/langue/en");
        AccueilActivity home = enter(HOTEL3).get();
        assertEquals("Bienvenue", text(home, R.id.txt_bienvenue));
        home.findViewById(R.id.btn_langue).performClick();
        // getLatestDialog returns the language chooser the button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Choisissez votre langue", ((TextView) dialog.findViewById(R.id.title_langue)).getText().toString());
        clickRow((ListView) dialog.findViewById(R.id.list_langue), "English");
        waitFor(() -> text(home, R.id.txt_bienvenue).equals("Welcome"));
        // Choosing a language also closes the chooser.
        assertFalse(dialog.isShowing());
        assertEquals("Plan my programme", text(home, R.id.je_defini));
        assertEquals("Useful numbers", text(home, R.id.txt_num_utiles));

        // The screen opened afterwards already shows English texts.
        NumeroUtilesActivity numbers = fromDrawer(home, R.id.num_utiles, NumeroUtilesActivity.class);
        waitFor(() -> texts(numbers.findViewById(R.id.list_numero)).contains("Emergency"));
        assertEquals("Useful numbers", text(numbers, R.id.libelle_lien));
        numbers.findViewById(R.id.btn_langue).performClick();
        // Switching back from another screen re-texts that screen's list, title and button, and
        // stores fr as the chosen language.
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_langue), "Français");
        waitFor(() -> texts(numbers.findViewById(R.id.list_numero)).contains("Urgences"));
        assertEquals("Numéros utiles", text(numbers, R.id.libelle_lien));
        assertEquals("Changer de langue", text(numbers, R.id.btn_langue));
        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.code_langue), ""));
    }

    @org.junit.Test
    public void job30_backToPortalClosesEveryChannelScreen() {
        ActivityController<AccueilActivity> home = enter(HOTEL3);
        // Drawer entries are clicked directly, and each covered screen is paused and stopped by
        // hand, building a back stack of home, numbers, discover.
        home.get().findViewById(R.id.menu_left).findViewById(R.id.num_utiles).performClick();
        home.pause().stop();
        ActivityController<NumeroUtilesActivity> numbers = opened(NumeroUtilesActivity.class);
        numbers.get().findViewById(R.id.menu_left).findViewById(R.id.hotel).performClick();
        numbers.pause().stop();
        ActivityController<DecouvrirHotelActivity> discover = opened(DecouvrirHotelActivity.class);

        // The portal button finishes the current screen and marks the channel as fermee in the
        // preferences.
        discover.get().findViewById(R.id.menu_left).findViewById(R.id.btn_portail).performClick();
        assertTrue(discover.get().isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("fermee", prefs.getString(app.getString(R.string.infochannel), ""));
        // Discover is destroyed so the screens beneath can be brought back one by one.
        discover.pause().stop().destroy();
        // Brought back with restart and resume once the channel is marked closed, each covered
        // screen is expected to finish itself.
        numbers.restart().resume();
        assertTrue(numbers.get().isFinishing());
        numbers.pause().stop().destroy();
        home.restart().resume();
        assertTrue(home.get().isFinishing());
    }

    @org.junit.Test
    public void job31_wakeUpBannersDetailAndTestScreens() {
        AccueilActivity home = enter(HOTEL3).get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // AlarmeActivity.alarm is a static field read by each ReveilActivity, so setting it first
        // fixes the time they show.
        Time seven = new Time();
        seven.hour = 6;
        seven.minute = 57;
        AlarmeActivity.alarm.setHeure(seven);
        ReveilActivity wake = Robolectric.buildActivity(ReveilActivity.class).setup().get();
        assertEquals("06:57", text(wake, R.id.timer));
        wake.findViewById(R.id.bar).performClick(); // tomorrow at 06:57
        assertTrue(wake.isFinishing());
        // The expected trigger is the next day at 06:57:00; both sides are divided by 1000 so
        // milliseconds are ignored.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 6);
        tomorrow.set(Calendar.MINUTE, 57);
        tomorrow.set(Calendar.SECOND, 0);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(tomorrow.getTimeInMillis() / 1000, next.getTriggerAtMs() / 1000);
        assertEquals(AlarmManager.RTC_WAKEUP, next.getType());

        // A fresh screen is built because the first one finished.
        ReveilActivity snooze = Robolectric.buildActivity(ReveilActivity.class).setup().get();
        snooze.findViewById(R.id.bar2).performClick(); // five minutes from now; the wake-up time stays
        // Another fresh screen still shows 06:57, so the snooze leaves the stored wake-up time
        // alone.
        assertEquals("06:57", text(Robolectric.buildActivity(ReveilActivity.class).setup().get(), R.id.timer));
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        // Exactly one alarm remains, so the snooze takes the place of the one set above; its
        // trigger must lie within a minute of five minutes from now.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(Math.abs(soon.getTimeInMillis() - shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs()) <= 60000);

        Pager pager = Robolectric.buildActivity(Pager.class).setup().get();
        ViewPager banners = pager.findViewById(R.id.viewpager);
        // Banners count as shown once the pager has an adapter and its pages carry the expected
        // text.
        waitFor(() -> banners.getAdapter() != null && texts(banners).contains("Piscine et plage ouvertes"));
        assertTrue(texts(banners).contains("En ce moment"));

        detail programme = Robolectric.buildActivity(detail.class,
                new Intent(app, detail.class).putExtra("id_programme", "1011")).setup().get();
        waitFor(() -> programme.findViewById(R.id.article).getVisibility() == View.VISIBLE
                && programme.findViewById(R.id.image).getBackground() != null);
        assertEquals("10:00", text(programme, R.id.libelle));
        assertEquals("Aquagym à la grande piscine", text(programme, R.id.contenu));
        waitFor(() -> text(programme, R.id.libelle_lien).equals("Numéros utiles"));
        programme.findViewById(R.id.btn_langue).performClick();
        Dialog langue = ShadowDialog.getLatestDialog();
        assertEquals("Choisissez votre langue", ((TextView) langue.findViewById(R.id.title_langue)).getText().toString());
        clickRow((ListView) langue.findViewById(R.id.list_langue), "English");
        // Switching to English re-texts both the link title and the programme's description.
        waitFor(() -> text(programme, R.id.libelle_lien).equals("Useful numbers")
                && text(programme, R.id.contenu).equals("Aqua aerobics at the main pool"));

        // Test here is this package's own class; the test methods spell out org.junit.Test because
        // importing it would shadow this simple name.
        Test test = Robolectric.buildActivity(Test.class).setup().get();
        // That screen is expected to hide the back button, keep the drawer and stay open.
        assertEquals(View.GONE, test.findViewById(R.id.btn_retour).getVisibility());
        assertNotNull(test.findViewById(R.id.menu_left));
        assertFalse(test.isFinishing());
    }
}
