/*
 * Robolectric tests that drive the portal app from launch through the home screen, the side
 * drawer, a hotel page, a concept page and the hotel-probing dialog. Each test builds activities
 * with Robolectric and presses views directly. It waits with AppRun.waitFor wherever a server
 * answer has to arrive first. It then checks either the text on screen or the Intent the app
 * started, read through the shadow application's queue of started activities. Because started()
 * removes one Intent per call, each call is paired with the click just before it. A click that
 * started nothing therefore shows up as null.
 */
package com.lordeza.portail;

import static com.lordeza.AppRun.stubState;
import static com.lordeza.AppRun.text;
import static com.lordeza.AppRun.texts;
import static com.lordeza.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.lordeza.AppRun;
import com.lordeza.object.JeSuisALhotelDialog;
import com.lordeza.object.ReservationDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Portail jobs 1-5 and 17: splash, home, drawer, hotel page, concept page, "je suis à l'hôtel". */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The application's shadow holds the started-activity queue and the latest popup window, and
     * its default preferences carry state between activities within a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through create, start and resume. The coordinator layout stays
     * GONE until the index page has loaded (the retry test shows it hidden on failure), so waiting
     * for it means the page data is on screen.
     */
    private static IndexActivity home() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.CoordinatorLayout).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Clicks the row at a flat position of a list, as a tap on it does. */
    private static void clickRow(AbsListView list, int position) {
        // Running pending main-looper tasks lets the list lay out its rows; before that,
        // getChildAt can return null for a row that is not yet built.
        shadowOf(Looper.getMainLooper()).idle();
        // Children are indexed from the first visible row, not from the adapter. For example, flat
        // position 3 with first visible position 1 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // performItemClick goes through the list's own click handling, so on an ExpandableListView
        // a group row expands or collapses and a child row reaches the child-click listener.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Robolectric's getNextStartedActivity removes and returns the oldest started Intent not yet
     * read, or null when there is none.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    // Job 1
    @Test
    public void splashRegistersPushIdThenOpensHome() throws Exception {
        // A per-run id keeps the later substring check from matching an entry left in the server
        // state by an earlier run.
        String regId = "reg-" + System.nanoTime();
        // The launcher Intent has to resolve to the splash activity, as the next line checks; the
        // push id travels as the regId extra.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("regId", regId);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        // The splash hands over to the home screen. By then it has stored the largest room count
        // as a string preference, which is "3" with this test data.
        AppRun.next(IndexActivity.class);
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.max_num_room), ""));
        String key = app.getString(com.lordeza.infochannel.R.string.id_notif);
        // Registration can finish after the home screen opens, so this polls rather than asserting
        // once.
        waitFor(() -> regId.equals(PreferenceManager.getDefaultSharedPreferences(app).getString(key, "")));
        // The check is a plain substring of the state's JSON, so it relies on mobile_id being
        // written directly before type and on type being the string "1".
        assertTrue(stubState().toString().contains("\"mobile_id\":\"" + regId + "\",\"type\":\"1\""));
    }

    // Job 2
    @Test
    public void homeShowsIndexPageCallMapAndRetry() throws Exception {
        // The home page's server refuses connections.
        List<Request<?>> index = AppRun.answered("/indexPage");
        IndexActivity home;
        // Only while this block is open are connections to the portal host refused. Closing it
        // before the retry click is what lets the retry succeed.
        try (AutoCloseable refused = AppRun.refuse(uri -> uri.getHost().equals("www.hotel-portal.example"))) {
            home = Robolectric.buildActivity(IndexActivity.class).setup().get();
            waitFor(() -> home.findViewById(R.id.btn_reessayer).getVisibility() == View.VISIBLE);
        }
        // On a failed load the content stays hidden and only the error text and the retry button
        // are shown.
        assertEquals(View.GONE, home.findViewById(R.id.CoordinatorLayout).getVisibility());
        assertTrue(texts(home.getWindow().getDecorView()).contains(home.getString(R.string.msgErreur)));

        home.findViewById(R.id.btn_reessayer).performClick();
        waitFor(() -> home.findViewById(R.id.CoordinatorLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.btn_reessayer).getVisibility());

        // The banner, promotion count and address fields are filled from the index answer, and the
        // hotel, offer and price fields show the current promotion page.
        assertEquals("Vos vacances au soleil avec Palm Resorts", text(home, R.id.txt));
        assertEquals("3 promotions", text(home, R.id.nbPromotions));
        assertEquals("Palm Beach Sousse", text(home, R.id.nom_hotel));
        assertEquals("Early booking : -20 % jusqu'au 30 avril", text(home, R.id.chambre));
        assertEquals("96 DT", text(home, R.id.prix));
        assertEquals("120 DT", text(home, R.id.prix_ancien));
        ViewPager promotions = home.findViewById(R.id.pager_promotions);
        assertEquals(3, promotions.getAdapter().getCount());
        // Turning to page 1 rewrites the shared promotion fields with the second offer. That offer
        // has an "à partir de" label and no old price, so prix_ancien becomes empty.
        promotions.setCurrentItem(1);
        assertEquals("Azur Djerba Lagoon", text(home, R.id.nom_hotel));
        assertEquals("Séjour 7 nuits au prix de 6", text(home, R.id.chambre));
        assertEquals("à partir de", text(home, R.id.a_partir));
        assertEquals("110 DT", text(home, R.id.prix));
        assertEquals("", text(home, R.id.prix_ancien));
        assertEquals("3 hot\u00eals", text(home, R.id.nb_hotels));
        assertEquals("12 avenue de la Liberté, 1002 Tunis", text(home, R.id.adresse_magic));
        assertEquals("contact@palm-resorts.example", text(home, R.id.mail));
        assertTrue(text(home, R.id.aide).endsWith("Appelez-nous +216 71 000 100"));

        // In dry-run mode the analytics library builds hits without sending them, so the
        // call-button tracking makes no network traffic.
        GoogleAnalytics.getInstance(app).setDryRun(true);
        home.findViewById(R.id.btnTel).performClick();
        // Without CALL_PHONE the button only requests the permission, and Robolectric records that
        // request as a started activity with the permission-request action.
        PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction()); // no call yet
        // Robolectric does not call back by itself, so the test grants the permission and then
        // delivers the result with the recorded request code.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel URI keeps the number exactly as the page gives it, spaces included.
        assertEquals("tel:+216 71 000 100", call.getDataString());

        home.findViewById(R.id.btnMap).performClick();
        Intent map = started();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI carries the head office's latitude and longitude twice, as the position and
        // as the query point, followed by a label in parentheses.
        assertEquals("geo:36.8065,10.1815?q=36.8065,10.1815(Demo Resort)", map.getDataString());

        // An answer without promotions lets the user retry; a head office with no coordinates has no map button.
        JSONObject page = new JSONObject(AccountJobsTest.http("GET", "https://www.hotel-portal.example/api_mobile/indexPage", null));
        JSONObject results = page.getJSONObject("results");
        JSONArray offers = results.getJSONArray("promotions");
        // An answer with an empty promotions array is treated like a failed load, with the content
        // hidden and the retry button shown again.
        results.put("promotions", new JSONArray());
        AppRun.answer(index.get(index.size() - 1), page);
        assertEquals(View.GONE, home.findViewById(R.id.CoordinatorLayout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_reessayer).getVisibility());
        results.put("promotions", offers);
        // Putting the offers back restores the content. Empty lat and lng strings then hide the
        // map button rather than producing a geo URI.
        results.getJSONObject("infoMagic").put("lat", "").put("lng", "");
        AppRun.answer(index.get(index.size() - 1), page);
        assertEquals(View.VISIBLE, home.findViewById(R.id.CoordinatorLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnMap).getVisibility());
    }

    // Job 3
    @Test
    public void drawerListsHotelsHeadersLanguagesAndLinks() {
        // The controller is kept so the test can later pause and resume the same activity.
        ActivityController<IndexActivity> ctl = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity home = ctl.get();
        home.findViewById(R.id.btn_menu).performClick();
        ExpandableListView list = home.findViewById(R.id.Expandable_list);
        // The hotel menu loads after the drawer opens; two groups means both countries have
        // arrived.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // The drawer's list: header, countries, footer (its slide-in animation does not run here).
        View drawer = home.findViewById(R.id.lay_menu);
        // Signed out, the drawer offers sign-in and sign-up but not sign-out.
        String guest = texts(list);
        assertTrue(guest, guest.contains("Tunisie") && guest.contains("Maroc") && guest.contains("Connexion")
                && guest.contains("Inscription") && !guest.contains("Déconnexion"));

        // Flat positions count header rows first, so position h (h = header count) is the first
        // group row.
        clickRow(list, list.getHeaderViewsCount());            // "Tunisie" opens
        waitFor(() -> texts(list).contains("Azur Marina Sousse"));
        // Once the first group is expanded, h+1 is its first hotel and h+2 its second. For
        // example, with one header these are positions 2 and 3.
        clickRow(list, list.getHeaderViewsCount() + 2);        // its second hotel
        IndexHotelActivity hotel = AppRun.next(IndexHotelActivity.class);
        assertEquals("SOU02", hotel.getIntent().getStringExtra("code"));
        waitFor(() -> text(hotel, R.id.txt).length() > 0);

        // Signed in: the prefs log-in writes, then back on the home screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.authorization), "jwt-" + System.nanoTime())
                .putString(app.getString(R.string.first_name), "Amira")
                .putString(app.getString(R.string.last_name), "Ben Salah")
                .putString(app.getString(R.string.email), "amira.test@example.com").commit();
        ctl.pause().resume();
        // After the rebuild the header shows the user's name and e-mail, and the links switch from
        // sign-up to sign-out and bookings.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        String user = texts(list);
        assertTrue(user, user.contains("Amira Ben Salah") && user.contains("amira.test@example.com")
                && user.contains("Déconnexion") && user.contains("Mes réservations") && !user.contains("Inscription"));

        home.findViewById(R.id.btn_menu_langue).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The language popup lists three choices.
        assertEquals(3, ((ListView) popup.getContentView().findViewById(R.id.list)).getAdapter().getCount());

        // This lets the drawer's footer buttons finish layout before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        drawer.findViewById(R.id.btn_contact).performClick();
        Intent mail = started();
        // The contact button wraps an ACTION_SENDTO mailto Intent in a chooser, so the real Intent
        // is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        assertEquals("mailto", sendTo.getScheme());
        assertEquals("reservation@azurstays.example", sendTo.getData().getSchemeSpecificPart());
        drawer.findViewById(R.id.btn_facebook).performClick();
        assertEquals("https://www.facebook.com/AzurStays", started().getDataString());
        drawer.findViewById(R.id.btn_instagram).performClick();
        assertEquals("https://www.instagram.com/_u/azurstays/", started().getDataString());
        drawer.findViewById(R.id.btn_youtube).performClick();
        assertEquals("https://www.youtube.com/channel/UC0000000000000000000000", started().getDataString());
        drawer.findViewById(R.id.btn_twitter).performClick();
        // Every earlier Intent has already been consumed, so null means this last button started
        // nothing.
        assertNull(started());
    }

    // Job 4
    @Test
    public void hotelPageDetailsGalleryZoomAndBooking() {
        // The splash runs first because it stores the search's city list in preferences, which the
        // reservation dialog opened later reads.
        Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        AppRun.next(IndexActivity.class); // the splash stores the search's cities
        Intent open = new Intent(app, IndexHotelActivity.class).putExtra("code", "HAM01").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IndexHotelActivity hotel = Robolectric.buildActivity(IndexHotelActivity.class, open).setup().get();
        waitFor(() -> hotel.findViewById(R.id.CoordinatorLayout).getVisibility() == View.VISIBLE);
        assertTrue(text(hotel, R.id.txt).contains("Yasmine Hammamet"));
        assertEquals("110 DT", text(hotel, R.id.prix_nuitee));
        assertEquals("Enfant de moins de 6 ans gratuit", text(hotel, R.id.txt_offre));
        assertEquals("Zone touristique Yasmine, 8050 Hammamet", text(hotel, R.id.adresse_magic));
        assertEquals("hammamet@palm-resorts.example", text(hotel, R.id.mail));
        // Temperature, photo count and the lowest nightly price all come from the hotel detail
        // answer.
        assertEquals("23°", text(hotel, R.id.txt_temperature));
        assertEquals("3 photos", text(hotel, R.id.nbr_photo));
        hotel.findViewById(R.id.btnMap).performClick();
        assertEquals("geo:36.37,10.54?q=36.37,10.54(Palm Resorts)", started().getDataString());
        ViewPager gallery = hotel.findViewById(R.id.pager_galerie);
        assertEquals(3, gallery.getAdapter().getCount());

        // The gallery pages are only instantiated as children after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a photo shows the popup2 overlay, with a progress view that is hidden once the
        // image has loaded.
        gallery.getChildAt(0).findViewById(R.id.image).performClick();
        View overlay = hotel.findViewById(R.id.popup2);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        waitFor(() -> hotel.findViewById(R.id.progress_popup).getVisibility() == View.GONE);
        // Back closes the overlay first and leaves the activity running.
        hotel.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(hotel.isFinishing());
        gallery.getChildAt(0).findViewById(R.id.image).performClick();
        View photo = hotel.findViewById(R.id.zoom_image);
        // A 60 ms touch that moves 1 px on the zoomed photo also closes the overlay and, again,
        // does not finish the activity.
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 51, 50, 0));
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(hotel.isFinishing());

        // On a hotel page the booking button opens the reservation dialog with its city and
        // hotel-name fields hidden.
        hotel.findViewById(R.id.fab).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search instanceof ReservationDialog && search.isShowing());
        assertEquals(View.GONE, search.findViewById(R.id.txt_ville).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.nom_hotel).getVisibility());

        // A hotel whose coordinates the server leaves empty: no map button.
        IndexHotelActivity nowhere = Robolectric.buildActivity(IndexHotelActivity.class,
                new Intent(app, IndexHotelActivity.class).putExtra("code", "SOU02")).setup().get();
        waitFor(() -> nowhere.findViewById(R.id.CoordinatorLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, nowhere.findViewById(R.id.btnMap).getVisibility());

        // An unknown code produces an error message that names the code, together with the retry
        // button, and the content stays hidden.
        Intent unknown = new Intent(app, IndexHotelActivity.class).putExtra("code", "XYZ99");
        IndexHotelActivity missing = Robolectric.buildActivity(IndexHotelActivity.class, unknown).setup().get();
        waitFor(() -> missing.findViewById(R.id.btn_reessayer).getVisibility() == View.VISIBLE);
        assertTrue(texts(missing.getWindow().getDecorView()).contains("Hôtel introuvable : XYZ99"));
        assertEquals(View.GONE, missing.findViewById(R.id.CoordinatorLayout).getVisibility());
    }

    // Job 5
    @Test
    public void conceptPageListsItsHotels() {
        IndexActivity home = home();
        ViewGroup pager = home.findViewById(R.id.pager_concepts);
        View page = null;
        // The concept page is found by its title because pager children are not guaranteed to be
        // in adapter order. If no page matches, page stays null and the click below fails the
        // test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("Vacances en famille".equals(((TextView) pager.getChildAt(i).findViewById(R.id.txt)).getText().toString())) {
                page = pager.getChildAt(i);
            }
        }
        page.findViewById(R.id.image).performClick();
        ConceptsActivity concept = AppRun.next(ConceptsActivity.class);
        // The concept activity receives the concept's slug, not its title.
        assertEquals("famille", concept.getIntent().getStringExtra("slug"));
        ListView list = concept.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Vacances en famille", text(concept, R.id.txt_header));
        shadowOf(Looper.getMainLooper()).idle();
        // texts joins each row's hotel name and button label with newlines, so the rows and their
        // order are checked in one go.
        assertEquals("Palm Beach Sousse\nDécouvrir\nPalm Garden Hammamet\nDécouvrir\nAzur Djerba Lagoon\nDécouvrir\n", texts(list));

        // Child 1 is the second row, whose Découvrir button opens that hotel by its code.
        list.getChildAt(1).findViewById(R.id.btn_decouvrir).performClick();
        IndexHotelActivity hotel = AppRun.next(IndexHotelActivity.class);
        assertEquals("HAM01", hotel.getIntent().getStringExtra("code"));
        waitFor(() -> text(hotel, R.id.txt).contains("Yasmine Hammamet"));
    }

    // Job 17
    @Test
    public void atTheHotelProbesUntilOneAnswersAndCancelStops() {
        IndexActivity home = home();
        home.findViewById(R.id.btn_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View drawer = home.findViewById(R.id.lay_menu);

        // The button opens the probing dialog, which starts trying hotel servers in turn straight
        // away.
        drawer.findViewById(R.id.btn_a_lhotel).performClick();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertTrue(cancelled instanceof JeSuisALhotelDialog && cancelled.isShowing());
        cancelled.findViewById(R.id.btn_annuler).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.isShowing());
        // Cancelled, the probe went no further than the request it had in flight (hotel1, or hotel2 if
        // hotel1's failure came back before the click).
        int cancelledProbe = probed().size();
        assertTrue(probed().toString(), cancelledProbe == 1 || cancelledProbe == 2);

        // The second attempt runs until a server answers, then closes its dialog and opens the
        // info channel activity with that server's API base as adresse_ip.
        drawer.findViewById(R.id.btn_a_lhotel).performClick();
        Dialog probe = ShadowDialog.getLatestDialog();
        com.lordeza.infochannel.magiclife.MainActivity channel = AppRun.next(com.lordeza.infochannel.magiclife.MainActivity.class);
        assertEquals("http://hotel3.example/infochannel/api/", channel.getIntent().getStringExtra("adresse_ip"));
        assertFalse(probe.isShowing());
        // Opening the channel was the only Intent started, so the queue is now empty.
        assertNull(started());

        // The other went hotel1 (not in the hosts file), hotel2 (neither), hotel3 (answers), and nothing more.
        String api = ".example/infochannel/api/params";
        // The log entries before cancelledProbe belong to the cancelled attempt. Each entry is the
        // probe index, then "url=" and the URL tried.
        assertEquals(List.of("0 url=http://hotel1" + api, "1 url=http://hotel2" + api, "2 url=http://hotel3" + api),
                probed().subList(cancelledProbe, probed().size()));
    }

    /** The servers "je suis à l'hôtel" has probed so far, as it logs them. */
    private static List<String> probed() {
        // ShadowLog keeps every message logged under the "url" tag in logging order, across both
        // attempts of the test.
        List<String> probed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("url")) {
            probed.add(item.msg);
        }
        return probed;
    }
}
