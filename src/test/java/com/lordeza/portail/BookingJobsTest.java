/*
 * Walks the booking path from the app's launch: search dialog, hotel list, offers per room, guest
 * form, invoice and payment page, checking both screens and the server's recorded state. The
 * helpers build on each other (searchDialog, then search, then rooms, then guestForm), so each
 * later test replays the earlier steps from the start. guestForm also creates and logs in a new
 * account and keeps its token in the token field for myReservation. idle() drains the main looper
 * after clicks that post dialogs, pickers or date listeners, before the test reads the latest
 * dialog.
 */
package com.lordeza.portail;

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
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lordeza.AppRun;
import com.lordeza.infochannel.object.AppController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** Jobs 13-16 (GUIDE §2), each from the app's start: search, rooms, guest form, invoice and payment page. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    /**
     * The gap between the two dates. It also appears in expected texts and prices: three nights at
     * 160 DT give 480 DT.
     */
    static final int NIGHTS = 3;
    final Application app = RuntimeEnvironment.getApplication();
    // The shared server keeps every booking: each run takes its own far-off dates so the rooms stay free.
    final Calendar in = Calendar.getInstance(), out = Calendar.getInstance();
    {
        // Moves arrival 60 plus (nanoTime/1000 mod 3000) days ahead, so between 60 and 3059 days;
        // a remainder of 125 gives 185 days. JUnit makes a new instance for each test method, so
        // each test takes its own dates.
        in.add(Calendar.DATE, 60 + (int) (System.nanoTime() / 1000 % 3000));
        out.setTime(in.getTime());
        out.add(Calendar.DATE, NIGHTS);
    }
    /**
     * These initializers run after the instance block above, so they format the dates it already
     * moved, as dd/MM/yyyy.
     */
    final String checkIn = dmy(in), checkOut = dmy(out);
    /**
     * Set by guestForm to the new account's authorization value.
     */
    String token;

    @Test
    public void job13_searchListsTheHotelsThatFit() {
        Dialog d = searchDialog();
        assertTrue(texts(d.findViewById(R.id.txt_aide)).contains("Appelez-nous"));
        // OK without dates must mark both date icons and the arrival field as errors, and start no
        // activity.
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(R.mipmap.ic_date2, shadowOf(((ImageView) d.findViewById(R.id.ic_arrivee)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_date2, shadowOf(((ImageView) d.findViewById(R.id.ic_depart)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bg_edit_erreur, shadowOf(d.findViewById(R.id.arrivee).getBackground()).getCreatedFromResId());
        assertNull(shadowOf(app).getNextStartedActivity());

        ReservationHotelsActivity found = search(d);
        // Rooms are numbered from 1 in the URL, and each child's age has its own index: room 1
        // carries two adults and a child of 7, room 2 one adult.
        assertTrue(found.getIntent().getStringExtra("url").contains("&adult_count[1]=2&child_count[1]=1&age_enfants[1][0]=7&adult_count[2]=1"));
        ListView list = (ListView) found.findViewById(R.id.list);
        waitFor(() -> row(list, "Azur Marina Sousse") != null);
        String shown = rows(list);
        // The header must give the night count and both dates. Hotels in Sousse are listed; those
        // in Hammamet are not.
        assertTrue(shown, shown.contains(NIGHTS + " nuitées\ndu " + checkIn + " au " + checkOut));
        assertTrue(shown, shown.contains("Palm Beach Sousse\n"));
        assertFalse(shown, shown.contains("Hammamet"));
        // Picking a hotel opens its rooms with that hotel's code and the two rooms searched.
        row(list, "Azur Marina Sousse").performClick();
        ReservationActivity rooms = AppRun.next(ReservationActivity.class);
        assertEquals("SOU02", rooms.getIntent().getStringExtra("selected_hotel"));
        assertEquals(2, rooms.getIntent().getIntExtra("nbr_chambres", 0));

        // From a hotel page the list is skipped and its rooms open, once, even when the list's own search
        // would find that one hotel (only Hammamet's bungalow takes four adults)
        IndexHotelActivity page = Robolectric.buildActivity(IndexHotelActivity.class,
                new Intent(app, IndexHotelActivity.class).putExtra("code", "HAM01")).setup().get();
        page.findViewById(R.id.fab).performClick();
        idle();
        Dialog d2 = ShadowDialog.getLatestDialog();
        // Adult position p means p + 1 adults, so 3 asks for four, as the URL check further down
        // shows with adult_count[1]=4.
        spinner(((LinearLayout) d2.findViewById(R.id.chambres)).getChildAt(0), R.id.SpinnerAdultes).setSelection(3);
        pickDates(d2);
        d2.findViewById(R.id.btn_ok).performClick();
        // The list screen finishes at once and the hotel's rooms open directly.
        assertTrue(AppRun.next(ReservationHotelsActivity.class).isFinishing());
        assertEquals("HAM01", AppRun.next(ReservationActivity.class).getIntent().getStringExtra("selected_hotel"));
        long later = System.currentTimeMillis() + 2000; // the list's search has answered by now
        waitFor(() -> System.currentTimeMillis() > later);
        // No further activity after the wait shows the rooms did not open a second time.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A room limit the splash could not store: the dialog offers no room count, searches one room and keeps the
        // other limits (up to four adults)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.max_num_room), "").commit();
        page.findViewById(R.id.fab).performClick();
        idle();
        Dialog d3 = ShadowDialog.getLatestDialog();
        // The room-count spinner must have no entries at all.
        assertEquals(0, ((Spinner) d3.findViewById(R.id.Spinner_nbr_chambre)).getCount());
        spinner(((LinearLayout) d3.findViewById(R.id.chambres)).getChildAt(0), R.id.SpinnerAdultes).setSelection(3);
        pickDates(d3);
        d3.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.next(ReservationHotelsActivity.class).getIntent().getStringExtra("url")
                .contains("&room_count=1&adult_count[1]=4&child_count[1]=0"));
        assertEquals("HAM01", AppRun.next(ReservationActivity.class).getIntent().getStringExtra("selected_hotel"));
    }

    @Test
    public void job14_oneOfferPerRoomThenLogInFirst() throws Exception {
        // rooms() replays the search from the app's start and picks Palm Beach Sousse.
        ReservationActivity a = rooms();
        ListView list = (ListView) a.findViewById(R.id.list);
        LinearLayout tabs = (LinearLayout) a.findViewById(R.id.tabs);
        waitFor(() -> rows(list).contains("Adulte(s) : 2 / Enfant(s) : 1") && row(list, "Suite familiale") != null);
        // One tab per room, each with its number and label; only the current room's tab has a
        // background.
        assertEquals("1\nChambre 1\n2\nChambre 2\n", texts(tabs));
        assertTrue(tabs.getChildAt(0).getBackground() != null && tabs.getChildAt(1).getBackground() == null);
        String shown = rows(list);
        assertTrue(shown, shown.startsWith("Palm Beach Sousse\n" + NIGHTS + " nuitées\ndu " + checkIn + " au " + checkOut));
        // Each offer shows its stay price and then a second price: for three nights, 480 DT and
        // 540 DT. The single is not offered to room 1, which has two adults and a child.
        assertTrue(shown, shown.contains("Chambre double vue mer\n-15 % early booking\n" + NIGHTS + " nuitées Demi-pension " + NIGHTS * 160 + " DT\n" + NIGHTS * 180 + " DT"));
        assertFalse(shown, shown.contains("Chambre single"));

        // The image opens a popup with the room's details and shows the cache overlay; closing the
        // popup must hide both.
        row(list, "Chambre double vue mer").findViewById(R.id.image).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(texts(popup.getContentView()).startsWith("Chambre double vue mer\n"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cache).getVisibility());
        popup.getContentView().findViewById(R.id.btn_fermer).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.cache).getVisibility());

        // Choosing room 1's offer moves on to room 2: the header changes and the tab background
        // moves.
        row(list, "Chambre double vue mer").findViewById(R.id.btn_ok).performClick();
        waitFor(() -> rows(list).contains("Adulte(s) : 1 / Enfant(s) : 0") && row(list, "Chambre single") != null);
        assertTrue(tabs.getChildAt(0).getBackground() == null && tabs.getChildAt(1).getBackground() != null);
        resume(a); // back from the background before the last room is chosen
        // The log-in that the last room asks for is left: that room's choice is given back
        row(list, "Chambre single").findViewById(R.id.btn_ok).performClick();
        // The last room starts ConnexionActivity for a result, which is checked both as a result
        // request and as a started activity.
        ShadowActivity.IntentForResult logIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ConnexionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A cancelled log-in; room 2's choice must be given back, so after resuming, back returns
        // to room 1 with its tab selected again.
        shadowOf(a).receiveResult(logIn.intent, Activity.RESULT_CANCELED, null);
        resume(a);
        a.findViewById(R.id.btn_retour).performClick();
        waitFor(() -> rows(list).contains("Adulte(s) : 2 / Enfant(s) : 1") && row(list, "Suite familiale") != null);
        assertTrue(tabs.getChildAt(0).getBackground() != null);

        // Now the whole path, with the suite for room 1.
        ReservationConfirmActivity form = guestForm(a, "Suite familiale");
        // One "room,offer" entry per room: room 1 takes the suite (13) and room 2 the single (11),
        // the same single id that job 15 finds stored.
        assertEquals(Arrays.asList("1,13", "2,11"), form.getIntent().getStringArrayListExtra("sr"));
        assertEquals("SOU01", form.getIntent().getStringExtra("key_hotel"));
        // The search URL is passed on unchanged to the guest form.
        assertEquals(a.getIntent().getStringExtra("url"), form.getIntent().getStringExtra("urlParams"));
    }

    @Test
    public void job15_guestFormCreatesTheReservation() throws Exception {
        // Room 1 takes the double with a sea view and room 2 the single.
        ReservationConfirmActivity a = guestForm(rooms(), "Chambre double vue mer");
        LinearLayout rooms = (LinearLayout) a.findViewById(R.id.chambres);
        // The summary has one block per room, with dates, nights, guests and the price for the
        // stay (NIGHTS × 160 DT).
        waitFor(() -> rooms.getChildCount() == 2);
        String shown = texts(rooms);
        assertTrue(shown, shown.contains("Chambre 1 :\nChambre double vue mer\nPalm Beach Sousse\nArrivée :\n" + checkIn + "\nDépart :\n"
                + checkOut + "\nNuitées :\n" + NIGHTS + "\nPersonnes :\n2 Adulte(s) 1 Enfant(s)\n" + NIGHTS * 160 + " DT\n"));
        assertTrue(shown, shown.contains("Chambre 2 :\nChambre single\n"));

        View screen = a.getWindow().getDecorView();
        // Phone, address and ID are still empty, so the generic message appears; only the e-mail
        // comes filled in from the account.
        a.findViewById(R.id.btn_continuer).performClick();
        waitFor(() -> texts(screen).contains(a.getString(R.string.msgErreurSaisirInscri)));
        set(a, R.id.edit_tel, "+216 22 333 444");
        set(a, R.id.edit_adresse, "3 rue de la Libération, Sousse");
        set(a, R.id.edit_cin, "11223344");
        // The account's e-mail is kept so it can be put back after the malformed-address case.
        String email = text(a, R.id.edit_email);
        set(a, R.id.edit_email, "pas-une-adresse");
        a.findViewById(R.id.btn_continuer).performClick();
        waitFor(() -> texts(screen).contains(a.getString(R.string.msgErreurEmail)));
        set(a, R.id.edit_email, email);
        set(a, R.id.edit_email_confirm, "autre" + email);
        a.findViewById(R.id.btn_continuer).performClick();
        waitFor(() -> texts(screen).contains(a.getString(R.string.msgErreurConfirmation)));
        // None of the refused submits may have started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        set(a, R.id.edit_email_confirm, email);
        set(a, R.id.edit_demande, "Lit bébé\nprès de la fenêtre");
        // Ticking the newsletter must be stored as "1".
        a.findViewById(R.id.btn_newsletter).performClick();
        a.findViewById(R.id.btn_continuer).performClick();
        ReservationConfirm2Activity invoice = AppRun.next(ReservationConfirm2Activity.class);
        assertEquals("Palm Beach Sousse", invoice.getIntent().getStringExtra("nom_hotel"));
        String id = invoice.getIntent().getStringExtra("id_commande");

        // The server stores the order under the id the invoice screen received. Rooms keep their
        // order, the child's ages are strings (["7"]), and guest fields use the server's names,
        // such as cin_passeport_ca and adress.
        JSONObject stored = reservation(id);
        assertEquals("SOU01", stored.getString("hotel"));
        assertEquals(checkIn, stored.getString("check_in"));
        assertEquals("12", stored.getJSONArray("rooms").getJSONObject(0).getString("id"));
        assertEquals("[\"7\"]", stored.getJSONArray("rooms").getJSONObject(0).getJSONArray("ages").toString());
        assertEquals("11", stored.getJSONArray("rooms").getJSONObject(1).getString("id"));
        JSONObject guest = stored.getJSONObject("guest");
        assertEquals(email, guest.getString("email"));
        assertEquals("11223344", guest.getString("cin_passeport_ca"));
        assertEquals("1", guest.getString("send_newsletter"));
        assertEquals("Lit bébé\nprès de la fenêtre", guest.getString("demande"));
        assertEquals("3 rue de la Libération, Sousse", guest.getString("adress"));
        // The order must be in the new account's reservations, still with etat "0".
        JSONObject mine = myReservation(token, id);
        assertEquals("Palm Beach Sousse", mine.getString("name_hotel"));
        assertEquals("0", mine.getString("etat"));
    }

    @Test
    public void job16_invoiceInTheChosenCurrencyThenThePaymentPage() throws Exception {
        ReservationConfirmActivity form = guestForm(rooms(), "Chambre double vue mer");
        set(form, R.id.edit_tel, "+216 22 333 444");
        set(form, R.id.edit_adresse, "3 avenue Habib Bourguiba, Sousse");
        set(form, R.id.edit_cin, "11223344");
        set(form, R.id.edit_email_confirm, text(form, R.id.edit_email));
        form.findViewById(R.id.btn_continuer).performClick();
        ReservationConfirm2Activity a = AppRun.next(ReservationConfirm2Activity.class);
        String id = a.getIntent().getStringExtra("id_commande");
        TextView total = (TextView) a.findViewById(R.id.prix_total);
        LinearLayout methods = (LinearLayout) a.findViewById(R.id.linearMethode);
        LinearLayout deposits = (LinearLayout) a.findViewById(R.id.linearModalites);
        // The invoice is complete once both payment-share options are shown.
        waitFor(() -> deposits.getChildCount() == 2);
        long later = System.currentTimeMillis() + 1000; // the currency spinner's own first choice fetches it once more
        waitFor(() -> System.currentTimeMillis() > later);
        // Totals have three decimals: NIGHTS × 240 = 720.000 DT to pay, against 810.000 DT before.
        assertEquals("Total à payer : " + NIGHTS * 240 + ".000 DT", total.getText().toString());
        assertEquals("au lieu de " + NIGHTS * 270 + ".000 DT", texts(a.findViewById(R.id.prix_total_ancien)).trim());

        ((Spinner) a.findViewById(R.id.spinnerDevise)).setSelection(1);
        waitFor(() -> total.getText().toString().endsWith(" EUR"));
        // The expected string is formatted the same way as the screen: 720 × 0.30 gives 216.000
        // EUR.
        assertEquals(String.format("Total à payer : %.3f EUR", NIGHTS * 240 * 0.30f), total.getText().toString());
        String shown = texts(a.findViewById(R.id.chambres));
        // Room lines are converted too: 480 DT gives 144.000 EUR.
        assertTrue(shown, shown.contains("Chambre double vue mer\nPalm Beach Sousse\nAdultes :\n2\nEnfants :\n1\n" + String.format("%.3f EUR", NIGHTS * 160 * 0.30f)));
        assertTrue(texts(deposits), texts(deposits).contains("Paiement total " + String.format("%.3f EUR", NIGHTS * 240 * 0.30f)));
        // The second payment method and the second share, full payment, are chosen; the method's
        // radio icon must turn on.
        methods.getChildAt(1).performClick();
        deposits.getChildAt(1).performClick();
        assertEquals(R.mipmap.ic_radio_on, shadowOf(((ImageView) methods.getChildAt(1).findViewById(R.id.ic_radio)).getDrawable()).getCreatedFromResId());

        // Continuing saves the payment choice on the server and opens the payment page.
        a.findViewById(R.id.btn_continuer).performClick();
        PaiementActivity pay = AppRun.next(PaiementActivity.class);
        // The tracker's screen name is the plain page name, with no e-mail in it.
        assertEquals("Paiement", ((AppController) app).getTracker(AppController.TrackerName.APP_TRACKER).get("&cd")); // no e-mail
        String smt = pay.getIntent().getStringExtra("smt");
        assertEquals("https://www.travel-portal.example/stub-billing/pay?commande=" + id, smt);
        // The web view loads HTML that frames the order's payment URL, not the URL itself.
        assertTrue(shadowOf((WebView) pay.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("<iframe src=\"" + smt + "\""));
        // The stored total stays in dinars (720) while the currency is EUR.
        JSONObject payment = reservation(id).getJSONObject("payment");
        assertEquals("Virement bancaire / Paiement total / EUR / " + NIGHTS * 240, payment.getString("method") + " / "
                + payment.getString("acompte") + " / " + payment.getString("currency") + " / " + payment.getString("montant_total"));
        // Opening the payment page does not mark the order paid.
        assertEquals("0", myReservation(token, id).getString("etat"));
    }

    // ------------------------------------------------------------------ helpers

    static String dmy(Calendar c) {
        // Locale.US keeps the digits plain whatever the device locale is; the pattern matches how
        // the screens show dates.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    /** The home's search dialog, opened from the app's start. */
    Dialog searchDialog() {
        // The package's launch intent starts MainActivity as a user would. The home it opens
        // counts as ready once rel_Contacts is visible.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        IndexActivity home = AppRun.next(IndexActivity.class);
        waitFor(() -> home.findViewById(R.id.rel_Contacts).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.fab).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Sends the dialog for Sousse, room 1 two adults and a child of 7, room 2 one adult; the hotels found. */
    ReservationHotelsActivity search(Dialog d) {
        Spinner city = (Spinner) d.findViewById(R.id.SpinnerHotel);
        // There is no break, so the last "Sousse" entry wins; with none, the selection stays where
        // it was.
        for (int i = 0; i < city.getCount(); i++) if ("Sousse".equals(city.getItemAtPosition(i))) city.setSelection(i);
        ((Spinner) d.findViewById(R.id.Spinner_nbr_chambre)).setSelection(1);
        LinearLayout rooms = (LinearLayout) d.findViewById(R.id.chambres);
        waitFor(() -> rooms.getChildCount() == 2 && spinner(rooms.getChildAt(1), R.id.SpinnerEnfant).getAdapter() != null);
        // Position 1 gives two adults and one child; the child's age spinner then appears, and
        // position 6 sets the age to 7, as the URL checked in job 13 shows.
        spinner(rooms.getChildAt(0), R.id.SpinnerAdultes).setSelection(1);
        spinner(rooms.getChildAt(0), R.id.SpinnerEnfant).setSelection(1);
        LinearLayout ages = (LinearLayout) rooms.getChildAt(0).findViewById(R.id.rel_ages);
        waitFor(() -> ages.getChildCount() == 1);
        ((Spinner) ages.getChildAt(0)).setSelection(6);
        pickDates(d);
        d.findViewById(R.id.btn_ok).performClick();
        return AppRun.next(ReservationHotelsActivity.class);
    }

    /** Palm Beach Sousse's rooms, chosen in the list that the search gives. */
    ReservationActivity rooms() {
        ListView list = (ListView) search(searchDialog()).findViewById(R.id.list);
        waitFor(() -> row(list, "Palm Beach Sousse") != null);
        row(list, "Palm Beach Sousse").performClick();
        return AppRun.next(ReservationActivity.class);
    }

    /** Takes this offer for room 1 and the single for room 2, signs in where the last room asks (a new account): the guest form. */
    ReservationConfirmActivity guestForm(ReservationActivity a, String offer) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.list);
        waitFor(() -> rows(list).contains("Adulte(s) : 2 / Enfant(s) : 1") && row(list, offer) != null);
        row(list, offer).findViewById(R.id.btn_ok).performClick();
        waitFor(() -> rows(list).contains("Adulte(s) : 1 / Enfant(s) : 0") && row(list, "Chambre single") != null);
        row(list, "Chambre single").findViewById(R.id.btn_ok).performClick();
        // The log-in is requested with request code 1.
        ShadowActivity.IntentForResult logIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, logIn.requestCode);
        ConnexionActivity c = AppRun.next(ConnexionActivity.class);
        // Each call makes a new account, so the orders checked belong to it alone.
        AccountJobsTest.login(c, AccountJobsTest.newUser("Secret123"), "Secret123");
        waitFor(c::isFinishing);
        // The token that the log-in saved, read before the result is handed back.
        token = PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.authorization), "");
        // The log-in's real result code and intent are delivered to the rooms screen, which then
        // opens the guest form.
        shadowOf(a).receiveResult(logIn.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        return AppRun.next(ReservationConfirmActivity.class);
    }

    void pickDates(Dialog d) {
        for (Calendar c : new Calendar[]{in, out}) {
            // Arrival is clicked for in and departure for out; each click opens a date picker that
            // becomes the latest dialog.
            d.findViewById(c == in ? R.id.arrivee : R.id.depart).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Calendar.MONTH is zero-based, as updateDate expects.
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the date listener run before the next field is clicked.
            idle();
        }
    }

    static void resume(Activity a) {
        // Pauses and resumes an activity without its controller, as a return from the background
        // would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    static Spinner spinner(View v, int id) {
        return (Spinner) v.findViewById(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the list's header and rows, as its adapter makes them. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Starts at position 0, so header views are included.
        for (int k = 0; k < list.getAdapter().getCount(); k++) sb.append(texts(list.getAdapter().getView(k, null, list)));
        return sb.toString();
    }

    /** The list row that shows this text. */
    static View row(ListView list, String text) {
        // Skips header views. The trailing "\n" makes a name match only when the full name is
        // shown, so "Chambre double" alone would not pick the sea-view room. Returns null when no
        // row matches.
        for (int k = list.getHeaderViewsCount(); k < list.getAdapter().getCount(); k++) {
            View v = list.getAdapter().getView(k, null, list);
            if (texts(v).contains(text + "\n")) return v;
        }
        return null;
    }

    static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static JSONObject reservation(String id) throws Exception {
        JSONObject stored = AccountJobsTest.find(stubState().getJSONArray("reservations"), "commande_id", id);
        // Fails with the id when the server has no such order.
        assertNotNull("not stored: " + id, stored);
        return stored;
    }

    static JSONObject myReservation(String token, String id) throws Exception {
        // Asks the server with this account's token for its reservations and looks for the order
        // in results.
        JSONObject mine = AccountJobsTest.find(new JSONObject(AccountJobsTest.http("GET",
                "https://www.azurstays.example/api_mobile/getUserReservations", token)).getJSONArray("results"), "commande_id", id);
        assertNotNull("not in my reservations: " + id, mine);
        return mine;
    }
}
