/*
 * Drives the account screens end to end under Robolectric. Each test opens activities and clicks
 * their buttons, uses waitFor to wait for answers that arrive asynchronously, and then checks both
 * the screen and the server's recorded state as stubState returns it. The helpers reach into the
 * drawer header, list rows and form fields. signIn and newUser let a test start from a logged-in
 * or newly created account without walking those screens again. The log-in is kept in the default
 * shared preferences, so a home activity built after signIn already shows the account.
 */
package com.lordeza.portail;

import static com.lordeza.AppRun.next;
import static com.lordeza.AppRun.stubState;
import static com.lordeza.AppRun.texts;
import static com.lordeza.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.lordeza.AppRun;
import com.lordeza.infochannel.object.AppController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Account jobs (GUIDE §2, 6-12): sign up, log in, forgot password, log out, profile, password, my reservations. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * E-mail of an account the server already holds; logIn and logOut sign in with it using
     * Secret123, and signUp uses it to reach the e-mail-taken refusal.
     */
    static final String AMIRA = "amira.test@example.com";

    /** Job 6: sign up from the drawer; validation, e-mail taken, then success and automatic log-in. */
    @Test
    public void signUp() throws Exception {
        // setup() runs create, start and resume, so the drawer header is built in its guest state
        // before the sign-up button is clicked.
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        drawer(home.get(), R.id.btn_inscription).performClick();
        InscriptionActivity a = next(InscriptionActivity.class);
        a.findViewById(R.id.btn_condition).performClick();

        // With every field empty, the generic fill-in message must appear somewhere in the
        // window's texts.
        a.findViewById(R.id.btn_valider).performClick();
        snack(a, a.getString(R.string.msgErreurSaisirInscri));

        // The nanoTime suffix gives each run an unused address, so the final submit cannot be
        // refused as taken because of an account made by an earlier run.
        String email = "new" + System.nanoTime() + "@example.com";
        // "amira.test@" has no domain, so it fails the address check and shows the inline
        // email_error view instead of a message; btn_reessayer must hide it again.
        fill(a, "amira.test@", "Nouri", "Salma", "Pass1234", "Pass1234");
        a.findViewById(R.id.btn_valider).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.email_error).getVisibility());
        a.findViewById(R.id.btn_reessayer).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.email_error).getVisibility());

        // Valid fields but a confirmation that differs ("Pass1234" against "Pass9999") must give
        // the confirmation error.
        fill(a, email, "Nouri", "Salma", "Pass1234", "Pass9999");
        a.findViewById(R.id.btn_valider).performClick();
        snack(a, a.getString(R.string.msgErreurConfirmation));

        // A well-formed address that already exists passes the local checks and is refused by the
        // server; the screen stays open so the user can correct it.
        fill(a, AMIRA, "Nouri", "Salma", "Pass1234", "Pass1234");
        a.findViewById(R.id.btn_valider).performClick();
        snack(a, "Cette adresse e-mail est déjà utilisée");
        assertFalse(a.isFinishing());

        fill(a, email, "Nouri", "Salma", "Pass1234", "Pass1234");
        a.findViewById(R.id.btn_valider).performClick();
        // Sign-up answers asynchronously; the activity finishing marks success, after which the
        // latest toast must carry the success string.
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.msgSuccessInscri), ShadowToast.getTextOfLatestToast());
        // The server must store prenom as first_name and nom as last_name, which is the argument
        // order fill uses.
        JSONObject user = find(stubState().getJSONArray("users"), "email", email);
        assertEquals("Salma", user.getString("first_name"));
        assertEquals("Nouri", user.getString("last_name"));

        // Pausing and resuming the home makes it rebuild its drawer header from the saved log-in.
        // Seeing "first name, then last name" and a log-out button proves that sign-up also logged
        // the user in.
        home.pause().resume();
        assertEquals("Salma Nouri", ((TextView) drawer(home.get(), R.id.nom_prenom)).getText().toString());
        assertNotNull(drawer(home.get(), R.id.btn_deconnexion));
    }

    /** Job 7: log in from the drawer (forgot-password link, wrong then right password). */
    @Test
    public void logIn() throws Exception {
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        drawer(home.get(), R.id.btn_connexion).performClick();
        ConnexionActivity c = next(ConnexionActivity.class);
        // The forgot-password link must open its own screen; next returns the activity that this
        // click started.
        c.findViewById(R.id.btn_psw_oublie).performClick();
        next(PswOublieActivity.class);

        // A wrong password keeps the screen open and shows the server's message.
        login(c, AMIRA, "wrong");
        snack(c, "E-mail ou mot de passe incorrect");
        assertFalse(c.isFinishing());
        // With the right password the screen finishes with RESULT_OK, the result that callers
        // which started it for a result receive.
        login(c, AMIRA, "Secret123");
        waitFor(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        home.pause().resume();
        assertEquals("Amira Ben Salah", ((TextView) drawer(home.get(), R.id.nom_prenom)).getText().toString());
    }

    /** Job 8: forgot password: empty, invalid, unknown and known e-mail. */
    @Test
    public void forgotPassword() throws Exception {
        // Built directly rather than from the log-in screen, because logIn already covers the
        // link.
        PswOublieActivity a = Robolectric.buildActivity(PswOublieActivity.class).setup().get();
        EditText email = a.findViewById(R.id.edit_email);
        View error = a.findViewById(R.id.email_error), success = a.findViewById(R.id.success);

        // An empty field gives the e-mail-required message.
        a.findViewById(R.id.btn_envoyer).performClick();
        snack(a, a.getString(R.string.msgErreurSaisirEmail));

        // A malformed address shows the inline error view; btn_reessayer clears it before the next
        // case.
        email.setText("karim.test@example");
        a.findViewById(R.id.btn_envoyer).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        a.findViewById(R.id.btn_reessayer).performClick();

        // A well-formed but unknown address goes to the server and comes back as the error view,
        // while the success view stays hidden.
        email.setText("nobody" + System.nanoTime() + "@example.com");
        a.findViewById(R.id.btn_envoyer).performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, success.getVisibility());
        a.findViewById(R.id.btn_reessayer).performClick();

        // Only the growth of the list is checked, so resets recorded by earlier tests or runs do
        // not matter.
        int before = count("password_resets");
        email.setText("karim.test@example.com");
        a.findViewById(R.id.btn_envoyer).performClick();
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        JSONArray resets = stubState().getJSONArray("password_resets");
        assertTrue(resets.length() > before);
        // find compares case-insensitively, so this matches even if the server stored the address
        // in other case.
        assertNotNull(find(resets, "email", "karim.test@example.com"));
    }

    /** Job 9: log out from the drawer of an account screen: it closes and the guest header comes back. */
    @Test
    public void logOut() throws Exception {
        // The log-in is stored before the home is built, so its drawer shows the account buttons,
        // btn_modifier among them.
        signIn(AMIRA, "Secret123");
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        drawer(home.get(), R.id.btn_modifier).performClick();
        ModifierInfoActivity m = next(ModifierInfoActivity.class);

        int before = count("logouts");
        // Logging out from a screen other than the home finishes that screen at once and switches
        // its own header to the guest buttons, before the server call is checked.
        drawer(m, R.id.btn_deconnexion).performClick();
        assertTrue(m.isFinishing());
        assertNotNull(drawer(m, R.id.btn_connexion));
        assertNull(drawer(m, R.id.btn_deconnexion));
        // The "?" default tells a removed key from one set to empty: log-out must leave both the
        // token and the saved address as empty strings.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(m).getString("authorization", "?"));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(m).getString(m.getString(R.string.adresse), "?"));
        // The revocation request is asynchronous, so the test waits for the logouts list to grow;
        // the last entry is then this test's.
        waitFor(() -> count("logouts") > before);
        JSONArray logouts = stubState().getJSONArray("logouts");
        assertTrue(logouts.getJSONObject(logouts.length() - 1).getBoolean("token_revoked"));

        // The home, resumed, must also show the guest header.
        home.pause().resume();
        assertNotNull(drawer(home.get(), R.id.btn_connexion));
    }

    /** Job 10: edit the profile; the phone, ID and address the server holds are kept; saved values come back. */
    @Test
    public void editProfile() throws Exception {
        signIn("karim.test@example.com", "Karim456");
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        drawer(home.get(), R.id.btn_modifier).performClick();
        ModifierInfoActivity m = next(ModifierInfoActivity.class);
        // The analytics tracker must not carry a user id after the profile screen opens.
        Tracker tracker = ((AppController) m.getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        assertNull(tracker.get("&uid")); // the e-mail is not handed to analytics
        // The form is filled from what the server holds for this account.
        assertEquals("Karim", AppRun.text(m, R.id.edit_prenom));
        assertEquals("+216 20 000 002", AppRun.text(m, R.id.edit_tel));
        assertEquals("01234567", AppRun.text(m, R.id.edit_cin));

        ((EditText) m.findViewById(R.id.edit_prenom)).setText("");
        // Clearing a required field gives the generic fill-in message and does not save.
        m.findViewById(R.id.btn_modif).performClick();
        snack(m, m.getString(R.string.msgErreurSaisirInscri));

        // A unique address lets the later checks fail if the value was not really saved, instead
        // of passing on a value left by an earlier run.
        String address = "Rue " + System.nanoTime() + ", Sousse";
        ((EditText) m.findViewById(R.id.edit_prenom)).setText("Karim");
        ((EditText) m.findViewById(R.id.edit_adresse)).setText(address);
        // For the length of the try block, requests whose scheme is http are passed to
        // AppRun.refuse; the screen must still finish while that holds.
        try (AutoCloseable https = AppRun.refuse(uri -> uri.getScheme().equals("http"))) {
            m.findViewById(R.id.btn_modif).performClick();
            waitFor(m::isFinishing);
        }
        assertEquals("Vos informations ont été mises à jour", ShadowToast.getTextOfLatestToast());
        JSONObject user = find(stubState().getJSONArray("users"), "email", "karim.test@example.com");
        // The three fields are joined into one string so that a failure shows all of them: the
        // phone and ID must be unchanged, and the address must be the new one.
        assertEquals("+216 20 000 002 / 01234567 / " + address, user.getString("phone") + " / " + user.getString("cin") + " / " + user.getString("address"));

        // Reopening the screen from the resumed home must read the saved address back from the
        // server.
        home.pause().resume();
        drawer(home.get(), R.id.btn_modifier).performClick();
        ModifierInfoActivity again = next(ModifierInfoActivity.class);
        assertEquals(address, AppRun.text(again, R.id.edit_adresse));
        assertEquals("+216 20 000 002", AppRun.text(again, R.id.edit_tel));
    }

    /** Job 11: change the password: a wrong old one is refused; the new one logs in. */
    @Test
    public void changePassword() throws Exception {
        // A fresh account, so changing its password cannot disturb the tests that use the accounts
        // the server already holds.
        String email = newUser("Pass1234");
        signIn(email, "Pass1234");
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        drawer(home.get(), R.id.btn_modifier).performClick();
        ModifierInfoActivity m = next(ModifierInfoActivity.class);
        m.findViewById(R.id.btn_modif_psw).performClick();
        ModifierPswActivity p = next(ModifierPswActivity.class);

        // A wrong old password is refused by the server, and the screen stays open.
        passwords(p, "Wrong999", "Nouveau77", "Nouveau77");
        snack(p, "Ancien mot de passe incorrect");
        assertFalse(p.isFinishing());
        // A correct old password with a confirmation that differs gives the confirmation error.
        passwords(p, "Pass1234", "Nouveau77", "Nouveau78");
        snack(p, p.getString(R.string.msgErreurConfirmation));

        try (AutoCloseable https = AppRun.refuse(uri -> uri.getScheme().equals("http"))) {
            passwords(p, "Pass1234", "Nouveau77", "Nouveau77");
            waitFor(p::isFinishing);
        }
        assertEquals("Votre mot de passe a été modifié", ShadowToast.getTextOfLatestToast());
        // The server's user record must now hold the new password.
        assertEquals("Nouveau77", find(stubState().getJSONArray("users"), "email", email).getString("password"));

        // Clearing the preferences drops the saved session, so this signIn performs a real log-in
        // and succeeds only with the new password.
        PreferenceManager.getDefaultSharedPreferences(p).edit().clear().commit();
        signIn(email, "Nouveau77");
    }

    /** Job 12: my reservations as the server holds them, the voucher link; pull to refresh shows a payment made since. */
    @Test
    public void myReservations() throws Exception {
        signIn(AMIRA, "Secret123");
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        drawer(home.get(), R.id.btn_reservation).performClick();
        MesReservationActivity a = next(MesReservationActivity.class);
        ListView list = a.findViewById(R.id.list);
        // The list loads asynchronously; the test waits until both orders it checks, 1001 and
        // 1002, can be in it.
        waitFor(() -> list.getAdapter().getCount() >= 2);
        assertEquals("non payée", text(row(list, "1001"), R.id.txt_payee));
        assertEquals("2025-05-02 10:14", text(row(list, "1001"), R.id.txt_date));

        // The voucher button must open an ACTION_VIEW intent on exactly the link the row shows.
        View row = row(list, "1002");
        row.findViewById(R.id.btn_voucher).performClick();
        Intent voucher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, voucher.getAction());
        assertEquals(text(row, R.id.vocher_link), voucher.getDataString());
        assertTrue(voucher.getDataString().endsWith("commande=1002"));

        // The order is marked paid on the server directly, outside the app, so only a refresh can
        // show the change.
        http("POST", "http://127.0.0.1/stub-billing/mark-paid?commande=1001", null);
        android.support.v4.widget.SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_layout);
        // onRefresh is called as a pull would call it. The indicator must show until the reload
        // ends, and then only order 1001 turns to "payée".
        a.onRefresh();
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("payée", text(row(list, "1001"), R.id.txt_payee));
        assertEquals("non payée", text(row(list, "1002"), R.id.txt_payee));
    }

    // ------------------------------------------------------------------ helpers

    /** A view of the drawer's header (the first header of the drawer's list), or null. */
    static View drawer(Activity a, int id) {
        // getView(0, null, list) builds a new header view from the adapter on each call, so it
        // reflects the state at that moment. It returns null for a button the header lacks, which
        // logOut uses to tell the guest header from the account header.
        ExpandableListView list = a.findViewById(R.id.Expandable_list);
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    static void snack(Activity a, String message) {
        // Waits until any text in the window's view tree, as texts gathers it, contains the
        // message.
        waitFor(() -> texts(a.getWindow().getDecorView()).contains(message));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds each row afresh and matches the end of its voucher link; for "100" the text
     * "commande=100" is not the end of "commande=1001", so no other order matches. Throws when no
     * row matches.
     */
    static View row(ListView list, String commande) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (text(v, R.id.vocher_link).endsWith("commande=" + commande)) {
                return v;
            }
        }
        throw new AssertionError("no row for " + commande);
    }

    /**
     * Fills the sign-up form only; the caller clicks btn_valider. nom is the last name and prenom
     * the first name.
     */
    static void fill(InscriptionActivity a, String email, String nom, String prenom, String psw, String confirm) {
        ((EditText) a.findViewById(R.id.edit_email)).setText(email);
        ((EditText) a.findViewById(R.id.edit_nom)).setText(nom);
        ((EditText) a.findViewById(R.id.edit_prenom)).setText(prenom);
        ((EditText) a.findViewById(R.id.edit_psw)).setText(psw);
        ((EditText) a.findViewById(R.id.edit_psw_confirm)).setText(confirm);
    }

    static void passwords(ModifierPswActivity p, String ancien, String nouveau, String confirm) {
        ((EditText) p.findViewById(R.id.edit_ancien)).setText(ancien);
        ((EditText) p.findViewById(R.id.edit_nouveau)).setText(nouveau);
        ((EditText) p.findViewById(R.id.edit_confirm)).setText(confirm);
        // Submits the password form at once, so each call is one attempt.
        p.findViewById(R.id.btn_modif).performClick();
    }

    static void login(ConnexionActivity c, String email, String password) {
        ((EditText) c.findViewById(R.id.edit_email)).setText(email);
        ((EditText) c.findViewById(R.id.edit_psw)).setText(password);
        // Submits at once; the caller waits for the outcome.
        c.findViewById(R.id.btn_valider).performClick();
    }

    /** Signs in through the log-in screen (job 7's own path is tested above). */
    static void signIn(String email, String password) {
        // Builds the log-in screen on its own and fails the test unless it ends with RESULT_OK.
        ConnexionActivity c = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
        login(c, email, password);
        waitFor(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }

    /** A fresh account, made on the server (the sign-up screen's own path is tested above). */
    static String newUser(String password) throws Exception {
        String email = "user" + System.nanoTime() + "@example.com";
        // Only the e-mail is URL-encoded; the password is put into the query as is, so callers
        // pass passwords without characters that are special in a URL.
        JSONObject res = new JSONObject(http("POST", "http://127.0.0.1/api_mobile/createUser?email="
                + URLEncoder.encode(email, "UTF-8") + "&password=" + password + "&first_name=Test&last_name=User", null));
        // The server reports success in a boolean status field.
        assertTrue(res.getBoolean("status"));
        return email;
    }

    static int count(String list) {
        // The list must exist in the state: optJSONArray gives null for a missing key, and
        // length() would then throw.
        return stubState().optJSONArray(list).length();
    }

    /** The stand-in server's answer, as the user of this token (or no one) asks it. */
    static String http(String method, String url, String token) throws Exception {
        // Sends the token as the authorization header when one is given. getInputStream throws for
        // an error status, so a failed request becomes a test error instead of an empty answer.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("authorization", token);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * optString gives "" for a missing key, which never equals a real value; returns the first
     * match or null.
     */
    static JSONObject find(JSONArray a, String key, String value) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (value.equalsIgnoreCase(a.getJSONObject(i).optString(key))) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }
}
