package com.lordeza.portail;

import static com.lordeza.AppRun.stubState;
import static com.lordeza.AppRun.text;
import static com.lordeza.AppRun.texts;
import static com.lordeza.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.lordeza.AppRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** Jobs 13-16: search, rooms, guest form, invoice and payment page (GUIDE §2), and the booking slips (§5). */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    static final int NIGHTS = 3;
    final Application app = RuntimeEnvironment.getApplication();
    // The shared server keeps every booking: each run takes its own far-off dates so the rooms stay free.
    final Calendar in = Calendar.getInstance(), out = Calendar.getInstance();
    {
        in.add(Calendar.DATE, 60 + (int) (System.nanoTime() / 1000 % 3000));
        out.setTime(in.getTime());
        out.add(Calendar.DATE, NIGHTS);
    }
    final String checkIn = dmy(in), checkOut = dmy(out);

    @Test
    public void job13_searchListsTheHotelsThatFit() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        IndexActivity home = AppRun.next(IndexActivity.class);
        waitFor(() -> home.findViewById(R.id.rel_Contacts).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.fab).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.findViewById(R.id.txt_aide)).contains("Appelez-nous"));

        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(R.mipmap.ic_date2, shadowOf(((ImageView) d.findViewById(R.id.ic_arrivee)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_date2, shadowOf(((ImageView) d.findViewById(R.id.ic_depart)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bg_edit_erreur, shadowOf(d.findViewById(R.id.arrivee).getBackground()).getCreatedFromResId());
        assertNull(shadowOf(app).getNextStartedActivity());

        Spinner city = (Spinner) d.findViewById(R.id.SpinnerHotel);
        for (int i = 0; i < city.getCount(); i++) if ("Sousse".equals(city.getItemAtPosition(i))) city.setSelection(i);
        ((Spinner) d.findViewById(R.id.Spinner_nbr_chambre)).setSelection(1);
        LinearLayout rooms = (LinearLayout) d.findViewById(R.id.chambres);
        waitFor(() -> rooms.getChildCount() == 2 && spinner(rooms.getChildAt(1), R.id.SpinnerEnfant).getAdapter() != null);
        spinner(rooms.getChildAt(0), R.id.SpinnerAdultes).setSelection(1);
        spinner(rooms.getChildAt(0), R.id.SpinnerEnfant).setSelection(1);
        LinearLayout ages = (LinearLayout) rooms.getChildAt(0).findViewById(R.id.rel_ages);
        waitFor(() -> ages.getChildCount() == 1);
        ((Spinner) ages.getChildAt(0)).setSelection(6);
        pickDates(d);
        assertEquals(checkIn, ((TextView) d.findViewById(R.id.txt_date_arrivee)).getText().toString());
        d.findViewById(R.id.btn_ok).performClick();

        ReservationHotelsActivity found = AppRun.next(ReservationHotelsActivity.class);
        assertTrue(found.getIntent().getStringExtra("url").contains("&adult_count[1]=2&child_count[1]=1&age_enfants[1][0]=7&adult_count[2]=1"));
        ListView list = (ListView) found.findViewById(R.id.list);
        waitFor(() -> row(list, "Azur Marina Sousse") != null);
        String shown = rows(list);
        assertTrue(shown, shown.contains(NIGHTS + " nuitées\ndu " + checkIn + " au " + checkOut));
        assertTrue(shown, shown.contains("Palm Beach Sousse\nà partir de " + NIGHTS * 160 + " DT"));
        assertFalse(shown, shown.contains("Hammamet"));
        row(list, "Azur Marina Sousse").performClick();
        Intent rooms1 = shadowOf(app).getNextStartedActivity();
        assertEquals(ReservationActivity.class.getName(), rooms1.getComponent().getClassName());
        assertEquals("SOU02", rooms1.getStringExtra("selected_hotel"));
        assertEquals(2, rooms1.getIntExtra("nbr_chambres", 0));

        // From a hotel page the search is for that hotel: the list is skipped and its rooms open, once.
        IndexHotelActivity page = Robolectric.buildActivity(IndexHotelActivity.class,
                new Intent(app, IndexHotelActivity.class).putExtra("code", "MAR01")).setup().get();
        page.findViewById(R.id.fab).performClick();
        idle();
        Dialog d2 = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d2.findViewById(R.id.txt_ville).getVisibility());
        pickDates(d2);
        d2.findViewById(R.id.btn_ok).performClick();
        ReservationHotelsActivity skipped = AppRun.next(ReservationHotelsActivity.class);
        assertTrue(skipped.isFinishing());
        Intent rooms2 = shadowOf(app).getNextStartedActivity();
        assertEquals("MAR01", rooms2.getStringExtra("selected_hotel"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void job14_oneOfferPerRoomThenLogInFirst() throws Exception {
        ReservationActivity a = rooms(query(2), "SOU01");
        ListView list = (ListView) a.findViewById(R.id.list);
        LinearLayout tabs = (LinearLayout) a.findViewById(R.id.tabs);
        waitFor(() -> rows(list).contains("Adulte(s) : 2 / Enfant(s) : 1") && row(list, "Suite familiale") != null);
        assertEquals("1\nChambre 1\n2\nChambre 2\n", texts(tabs));
        assertTrue(tabs.getChildAt(0).getBackground() != null && tabs.getChildAt(1).getBackground() == null);
        String shown = rows(list);
        assertTrue(shown, shown.startsWith("Palm Beach Sousse\n" + NIGHTS + " nuitées\ndu " + checkIn + " au " + checkOut));
        assertTrue(shown, shown.contains("Chambre double vue mer\n-15 % early booking\n" + NIGHTS + " nuitées Demi-pension " + NIGHTS * 160 + " DT\n" + NIGHTS * 180 + " DT"));
        assertFalse(shown, shown.contains("Chambre single"));

        row(list, "Chambre double vue mer").findViewById(R.id.image).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(texts(popup.getContentView()).startsWith("Chambre double vue mer\n"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cache).getVisibility());
        popup.getContentView().findViewById(R.id.btn_fermer).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.cache).getVisibility());

        row(list, "Chambre double vue mer").findViewById(R.id.btn_ok).performClick();
        waitFor(() -> rows(list).contains("Adulte(s) : 1 / Enfant(s) : 0") && row(list, "Chambre single") != null);
        assertTrue(tabs.getChildAt(0).getBackground() == null && tabs.getChildAt(1).getBackground() != null);
        a.findViewById(R.id.btn_retour).performClick();
        waitFor(() -> rows(list).contains("Adulte(s) : 2 / Enfant(s) : 1") && row(list, "Suite familiale") != null);
        assertTrue(tabs.getChildAt(0).getBackground() != null);

        row(list, "Suite familiale").findViewById(R.id.btn_ok).performClick();
        waitFor(() -> rows(list).contains("Adulte(s) : 1 / Enfant(s) : 0") && row(list, "Chambre single") != null);
        row(list, "Chambre single").findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult logIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ConnexionActivity.class.getName(), logIn.intent.getComponent().getClassName());
        assertEquals(1, logIn.requestCode);
        assertTrue(logIn.intent.filterEquals(shadowOf(app).getNextStartedActivity()));
        assertNull(shadowOf(app).getNextStartedActivity());

        signIn();
        shadowOf(a).receiveResult(logIn.intent, Activity.RESULT_OK, null);
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(ReservationConfirmActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(Arrays.asList("1,13", "2,11"), form.getStringArrayListExtra("sr"));
        assertEquals("SOU01", form.getStringExtra("key_hotel"));
        assertEquals(query(2), form.getStringExtra("urlParams"));
    }

    @Test
    public void job15_guestFormCreatesTheReservation() throws Exception {
        String token = signIn();
        Intent i = new Intent(app, ReservationConfirmActivity.class).putStringArrayListExtra("sr", new ArrayList<>(Arrays.asList("1,12", "2,11")))
                .putExtra("key_hotel", "SOU01").putExtra("urlParams", query(2));
        ReservationConfirmActivity a = Robolectric.buildActivity(ReservationConfirmActivity.class, i).setup().get();
        LinearLayout rooms = (LinearLayout) a.findViewById(R.id.chambres);
        waitFor(() -> rooms.getChildCount() == 2);
        String shown = texts(rooms);
        assertTrue(shown, shown.contains("Chambre 1 :\nChambre double vue mer\nPalm Beach Sousse\nArrivée :\n" + checkIn + "\nDépart :\n"
                + checkOut + "\nNuitées :\n" + NIGHTS + "\nPersonnes :\n2 Adulte(s) 1 Enfant(s)\n" + NIGHTS * 160 + " DT\n"));
        assertTrue(shown, shown.contains("Chambre 2 :\nChambre single\n"));

        View screen = a.getWindow().getDecorView();
        a.findViewById(R.id.btn_continuer).performClick();
        waitFor(() -> texts(screen).contains(a.getString(R.string.msgErreurSaisirInscri)));
        set(a, R.id.edit_tel, "+216 22 333 444");
        set(a, R.id.edit_adresse, "3 avenue Habib Bourguiba, Sousse");
        set(a, R.id.edit_cin, "11223344");
        String email = text(a, R.id.edit_email);
        set(a, R.id.edit_email, "pas-une-adresse");
        a.findViewById(R.id.btn_continuer).performClick();
        waitFor(() -> texts(screen).contains(a.getString(R.string.msgErreurEmail)));
        set(a, R.id.edit_email, email);
        set(a, R.id.edit_email_confirm, "autre" + email);
        a.findViewById(R.id.btn_continuer).performClick();
        waitFor(() -> texts(screen).contains(a.getString(R.string.msgErreurConfirmation)));
        assertNull(shadowOf(app).getNextStartedActivity());

        set(a, R.id.edit_email_confirm, email);
        set(a, R.id.edit_demande, "Lit bebe");
        a.findViewById(R.id.btn_newsletter).performClick();
        a.findViewById(R.id.btn_continuer).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ReservationConfirm2Activity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Palm Beach Sousse", next[0].getStringExtra("nom_hotel"));
        String id = next[0].getStringExtra("id_commande");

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
        assertEquals("Lit bebe", guest.getString("demande"));
        JSONObject mine = myReservation(token, id);
        assertEquals("Palm Beach Sousse", mine.getString("name_hotel"));
        assertEquals("0", mine.getString("etat"));
    }

    @Test
    public void job16_invoiceInTheChosenCurrencyThenThePaymentPage() throws Exception {
        String token = signIn();
        String id = new JSONObject(http("GET", "https://www.booking-api.example/api_mobile/createReservation" + query(2) + "&sr[1]=1,12&sr[2]=2,11",
                token, null, "key_hotel", "SOU01", "guest_email", "guest@example.com", "guest_first_name", "Sami",
                "guest_last_name", "Trabelsi")).getJSONObject("results").getString("commande_id");
        Intent i = new Intent(app, ReservationConfirm2Activity.class).putExtra("id_commande", id).putExtra("key_hotel", "SOU01")
                .putExtra("nom_hotel", "Palm Beach Sousse");
        ReservationConfirm2Activity a = Robolectric.buildActivity(ReservationConfirm2Activity.class, i).setup().get();
        TextView total = (TextView) a.findViewById(R.id.prix_total);
        LinearLayout methods = (LinearLayout) a.findViewById(R.id.linearMethode);
        LinearLayout deposits = (LinearLayout) a.findViewById(R.id.linearModalites);
        waitFor(() -> deposits.getChildCount() == 2);
        View first = deposits.getChildAt(0);
        waitFor(() -> deposits.getChildAt(0) != first); // the currency spinner's own first choice fetches it once more
        assertEquals("Total à payer : " + NIGHTS * 240 + ".000 DT", total.getText().toString());
        assertEquals("au lieu de " + NIGHTS * 270 + ".000 DT", texts(a.findViewById(R.id.prix_total_ancien)).trim());

        ((Spinner) a.findViewById(R.id.spinnerDevise)).setSelection(1);
        waitFor(() -> total.getText().toString().endsWith(" EUR"));
        assertEquals(String.format("Total à payer : %.3f EUR", NIGHTS * 240 * 0.30f), total.getText().toString());
        String shown = texts(a.findViewById(R.id.chambres));
        assertTrue(shown, shown.contains("Chambre double vue mer\nPalm Beach Sousse\nAdultes :\n2\nEnfants :\n1\n" + String.format("%.3f EUR", NIGHTS * 160 * 0.30f)));
        assertTrue(texts(deposits), texts(deposits).contains("Paiement total " + String.format("%.3f EUR", NIGHTS * 240 * 0.30f)));
        methods.getChildAt(1).performClick();
        deposits.getChildAt(1).performClick();
        assertEquals(R.mipmap.ic_radio_on, shadowOf(((ImageView) methods.getChildAt(1).findViewById(R.id.ic_radio)).getDrawable()).getCreatedFromResId());

        a.findViewById(R.id.btn_continuer).performClick();
        PaiementActivity pay = AppRun.next(PaiementActivity.class);
        String smt = pay.getIntent().getStringExtra("smt");
        assertEquals("https://www.travel-portal.example/stub-billing/pay?commande=" + id, smt);
        assertTrue(shadowOf((WebView) pay.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("<iframe src=\"" + smt + "\""));
        JSONObject payment = reservation(id).getJSONObject("payment");
        assertEquals("Virement bancaire / Paiement total / EUR / " + NIGHTS * 240, payment.getString("method") + " / "
                + payment.getString("acompte") + " / " + payment.getString("currency") + " / " + payment.getString("montant_total"));

        assertTrue(http("GET", smt, null, null).contains("Stand-in payment page"));
        assertEquals("0", myReservation(token, id).getString("etat"));
        http("POST", "http://localhost/stub-billing/mark-paid?commande=" + id, null, "");
        assertEquals("1", myReservation(token, id).getString("etat"));
    }

    /** GUIDE §5 slips: the hotel-code shortcut opens the rooms once; a new booking sends only its own rooms. */
    @Test
    public void mendedSlips() throws Exception {
        Intent i = new Intent(app, ReservationHotelsActivity.class).putExtra("code_hotel", "MAR01").putExtra("nbr_chambres", 1)
                .putExtra("url", query(1).replace("Sousse", "Marrakech")).putExtra("str_arrivee", checkIn).putExtra("str_depart", checkOut);
        ReservationHotelsActivity hotels = Robolectric.buildActivity(ReservationHotelsActivity.class, i).setup().get();
        android.support.v4.widget.SwipeRefreshLayout refresh = (android.support.v4.widget.SwipeRefreshLayout) hotels.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals("MAR01", shadowOf(app).getNextStartedActivity().getStringExtra("selected_hotel"));
        assertNull(shadowOf(app).getNextStartedActivity());

        signIn();
        ReservationActivity first = rooms(query(1), "SOU01");
        ListView list1 = (ListView) first.findViewById(R.id.list);
        waitFor(() -> row(list1, "Suite familiale") != null);
        row(list1, "Suite familiale").findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList("1,13"), shadowOf(app).getNextStartedActivity().getStringArrayListExtra("sr"));
        ReservationActivity second = rooms(query(2), "SOU01");
        ListView list2 = (ListView) second.findViewById(R.id.list);
        waitFor(() -> row(list2, "Chambre double vue mer") != null);
        row(list2, "Chambre double vue mer").findViewById(R.id.btn_ok).performClick();
        waitFor(() -> rows(list2).contains("Adulte(s) : 1 / Enfant(s) : 0") && row(list2, "Chambre single") != null);
        row(list2, "Chambre single").findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList("1,12", "2,11"), shadowOf(app).getNextStartedActivity().getStringArrayListExtra("sr"));
    }

    // ------------------------------------------------------------------ helpers

    static String dmy(Calendar c) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    /** The query ReservationDialog builds: Sousse, room 1 two adults and a child of 7, room 2 one adult. */
    String query(int rooms) {
        return "?city=Sousse&check_in=" + checkIn + "&check_out=" + checkOut + "&room_count=" + rooms
                + "&adult_count[1]=2&child_count[1]=1&age_enfants[1][0]=7" + (rooms > 1 ? "&adult_count[2]=1&child_count[2]=0" : "");
    }

    /** The room step as the hotel list opens it. */
    ReservationActivity rooms(String url, String hotel) {
        Intent i = new Intent(app, ReservationActivity.class).putExtra("nbr_chambres", url.contains("room_count=2") ? 2 : 1)
                .putExtra("url", url).putExtra("str_arrivee", checkIn).putExtra("str_depart", checkOut)
                .putExtra("selected_hotel", hotel).putExtra("libelle_hotel", "");
        return Robolectric.buildActivity(ReservationActivity.class, i).setup().get();
    }

    void pickDates(Dialog d) {
        for (Calendar c : new Calendar[]{in, out}) {
            d.findViewById(c == in ? R.id.arrivee : R.id.depart).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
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
        for (int k = 0; k < list.getAdapter().getCount(); k++) sb.append(texts(list.getAdapter().getView(k, null, list)));
        return sb.toString();
    }

    /** The list row that shows this text. */
    static View row(ListView list, String text) {
        for (int k = list.getHeaderViewsCount(); k < list.getAdapter().getCount(); k++) {
            View v = list.getAdapter().getView(k, null, list);
            if (texts(v).contains(text + "\n")) return v;
        }
        return null;
    }

    static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** A new account, signed in through the server's login, stored the way the app's log-in stores it. */
    String signIn() throws Exception {
        String email = "booking." + System.nanoTime() + "@example.com";
        http("POST", "https://www.resort-app.example/api_mobile/createUser", null,
                "email=" + URLEncoder.encode(email, "UTF-8") + "&first_name=Sami&last_name=Trabelsi&password=Secret123");
        JSONObject res = new JSONObject(http("POST", "https://www.resort-app.example/api_mobile/login", null,
                "email=" + URLEncoder.encode(email, "UTF-8") + "&password=Secret123")).getJSONObject("results");
        JSONObject user = res.getJSONObject("infoUser");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.authorization), res.getString("jwt"))
                .putString(app.getString(R.string.first_name), user.getString("first_name"))
                .putString(app.getString(R.string.last_name), user.getString("last_name"))
                .putString(app.getString(R.string.email), user.getString("email")).commit();
        return res.getString("jwt");
    }

    static JSONObject reservation(String id) throws Exception {
        JSONArray all = stubState().getJSONArray("reservations");
        for (int k = 0; k < all.length(); k++) if (id.equals(all.getJSONObject(k).getString("commande_id"))) return all.getJSONObject(k);
        throw new AssertionError("not stored: " + id);
    }

    static JSONObject myReservation(String token, String id) throws Exception {
        JSONArray mine = new JSONObject(http("GET", "https://www.azurstays.example/api_mobile/getUserReservations", token, null)).getJSONArray("results");
        for (int k = 0; k < mine.length(); k++) if (id.equals(mine.getJSONObject(k).getString("commande_id"))) return mine.getJSONObject(k);
        throw new AssertionError("not in my reservations: " + id);
    }

    static String http(String method, String url, String token, String form, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("authorization", token);
        for (int k = 0; k < headers.length; k += 2) c.setRequestProperty(headers[k], headers[k + 1]);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream s = c.getInputStream()) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
