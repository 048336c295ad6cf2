/*
 * Drives the channel part of the app through Robolectric the way a guest would: each test starts
 * MainActivity with an "adresse_ip" extra, gets through the information and language dialogs
 * (directly or through enter()), then clicks through the screens. Assertions read what is on
 * screen with AppRun.text and AppRun.texts, the saved programme through ProgrammeBDD, the server
 * answers the app cached through CacheResult, and the scheduled alarms through the AlarmManager
 * shadow. Screens fill in from network answers, so steps poll with waitFor, which turns the main
 * looper until a condition holds. Offline cases delete cached answers with forget and run inside
 * AppRun.refuse for the hotel's host, which restores the default proxy selector when closed.
 */
package com.lordeza.infochannel;

import static com.lordeza.AppRun.text;
import static com.lordeza.AppRun.texts;
import static com.lordeza.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.AppRun;
import com.lordeza.infochannel.magiclife.AccueilActivity;
import com.lordeza.infochannel.magiclife.EnquetActivity;
import com.lordeza.infochannel.magiclife.MainActivity;
import com.lordeza.infochannel.magiclife.MonProgrammeActivity;
import com.lordeza.infochannel.magiclife.ProgrammeFragment;
import com.lordeza.infochannel.magiclife.Programme_pager_Activity;
import com.lordeza.infochannel.object.AlarmReceiver;
import com.lordeza.infochannel.object.CacheResult;
import com.lordeza.infochannel.object.Const;
import com.lordeza.infochannel.object.InfromationDialog;
import com.lordeza.infochannel.object.Programme;
import com.lordeza.infochannel.object.ProgrammeBDD;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Infochannel jobs 18-22 (GUIDE §2): start, home, weekly programme, my programme, alarms. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    /**
     * Base address handed to MainActivity as "adresse_ip"; job 18 checks that Const.URL_WEB ends
     * up holding this exact text.
     */
    static final String HOTEL3 = "http://hotel3.example/infochannel/api/";
    /**
     * Day codes, Monday first, that the app uses as each day fragment's "jour" argument and as
     * Programme.getJour(); the today field indexes this array.
     */
    static final String[] DAYS = {"lu", "ma", "me", "je", "ve", "sa", "di"};
    /**
     * Day tab ids in the same Monday-first order as DAYS, so TABS[i] and DAYS[i] name the same
     * day.
     */
    static final int[] TABS = {R.id.lundi, R.id.mardi, R.id.mercredi, R.id.jeudi, R.id.vendredi, R.id.samdie, R.id.dimanche};
    /**
     * Format of the dates the information dialog writes into its fields and preferences; Locale.US
     * keeps the digits ASCII whatever the default locale.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Format of programme start dates (Programme.getDate, heure_debut) and of the survey alarm's
     * expected trigger time.
     */
    static final SimpleDateFormat FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    final Application app = RuntimeEnvironment.getApplication();
    final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Maps Calendar's Sunday-first 1..7 onto the Monday-first index of DAYS: Monday 2 gives
     * (2+5)%7 = 0 ("lu"), Sunday 1 gives 6 ("di").
     */
    final int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;

    @Test
    public void job18_startAsksInformationThenLanguageThenOpensHome() throws Exception {
        // A first start with nothing stored in preferences opens the information dialog before
        // anything else.
        MainActivity main = start(HOTEL3);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof InfromationDialog && info.isShowing());
        View send = info.findViewById(R.id.envoyer_enquete);
        send.performClick();
        // An empty address and, on the next click, an address without "@" are both refused with
        // the same toast, and the dialog stays open.
        assertEquals("Merci de saisir une adresse email valide", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.edit_email)).setText("guest-at-example");
        send.performClick();
        assertEquals("Merci de saisir une adresse email valide", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.edit_email)).setText("guest@example.com");
        // Arrival in two days and departure tomorrow puts the departure first, which must be
        // refused.
        String arrive = pickDate(info, R.id.edit_arrive, 2), depart = pickDate(info, R.id.edit_depart, 1);
        send.performClick();
        assertEquals("La date de départ doit être supérieure à la date d'arrivée", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isShowing());
        depart = pickDate(info, R.id.edit_depart, 3);
        send.performClick();
        assertFalse(info.isShowing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("guest@example.com", prefs.getString(app.getString(R.string.pref_email), ""));
        assertEquals(arrive, prefs.getString(app.getString(R.string.pref_arrive), ""));
        assertEquals(depart, prefs.getString(app.getString(R.string.pref_depart), ""));
        // Saving the form schedules the survey alarm: at 10:00 on the departure day, aimed at
        // AlarmReceiver with the extra "enquete" set to "oui".
        ScheduledAlarm survey = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(depart + " 10:00:00", FULL.format(new Date(survey.triggerAtTime)));
        assertEquals("oui", shadowOf(survey.operation).getSavedIntent().getStringExtra("enquete"));
        assertEquals(AlarmReceiver.class.getName(), shadowOf(survey.operation).getSavedIntent().getComponent().getClassName());

        // The language dialog appears only after the information dialog has closed, so the test
        // polls for a dialog that contains the language list.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_langue) != null);
        Dialog langue = ShadowDialog.getLatestDialog();
        assertEquals("Choisissez votre langue\nFrançais\nEnglish\n", texts(langue.getWindow().getDecorView()));
        // Position 1 is English, so the home screen greets in English and "en" is stored as the
        // language code.
        pickLanguage(langue, 1);
        AccueilActivity home = AppRun.next(AccueilActivity.class);
        assertTrue(main.isFinishing());
        waitFor(() -> text(home, R.id.txt_bienvenue).equals("Welcome"));
        assertEquals("en", prefs.getString(app.getString(R.string.code_langue), ""));
        long later = System.currentTimeMillis() + 4000; // longer than the splash delay: one home only
        waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // A second start skips what is stored, and shows the hotel's splash image
        MainActivity again = start(HOTEL3);
        AppRun.next(AccueilActivity.class);
        // No dialog is shown on the second start: the latest dialog is still the language dialog
        // from the first run, because the stored email and language are reused.
        assertSame(langue, ShadowDialog.getLatestDialog());
        waitFor(() -> ((ImageView) again.findViewById(R.id.splash_screen_img)).getDrawable() != null);

        // The probe dialog's OK opens it with no extras: the address already set is kept (threw before the mend)
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        AccueilActivity third = AppRun.next(AccueilActivity.class);
        assertEquals(HOTEL3, Const.URL_WEB);
        waitFor(() -> text(third, R.id.libelle_hotel).equals("Palm Beach Sousse"));
    }

    @Test
    public void job19_homeShowsHotelBannersAndUpcomingActivities() throws Exception {
        AccueilActivity home = enter(HOTEL3);
        ViewPager banners = home.findViewById(R.id.viewpager), upcoming = home.findViewById(R.id.viewpager_animation);
        // The weather, the hotel name, the banners and the upcoming pages come from separate
        // answers, so the test waits until all four have arrived.
        waitFor(() -> text(home, R.id.degree_meteo).length() > 0 && text(home, R.id.libelle_hotel).length() > 0
                && banners.getAdapter() != null && upcoming.getChildCount() > 0);
        assertEquals("Bienvenue", text(home, R.id.txt_bienvenue));
        assertEquals("Palm Beach Sousse", text(home, R.id.libelle_hotel));
        assertTrue(text(home, R.id.libelle_ville).startsWith("Bienvenue au Palm Beach Sousse."));
        assertEquals("24°", text(home, R.id.degree_meteo));
        assertEquals("Ensoleillé", text(home, R.id.txt_meteo));
        assertEquals("Définir mon programme", text(home, R.id.je_defini));

        // The cached "prognext" answer in French is the data the home screen drew, so its "now"
        // array matches the banners and its "next" array matches the upcoming pager.
        JSONObject prognext = new JSONObject(new CacheResult().getCache("prognext/langue/fr"));
        JSONArray now = prognext.getJSONArray("now"), next = prognext.getJSONArray("next");
        assertEquals(now.length(), banners.getAdapter().getCount());
        // The page indicator keeps its pager in the private field mViewPager, read by reflection
        // to prove it is bound to the banner pager.
        java.lang.reflect.Field bound = home.findViewById(R.id.indicator).getClass().getDeclaredField("mViewPager");
        bound.setAccessible(true);
        assertSame(banners, bound.get(home.findViewById(R.id.indicator)));
        assertEquals(next.length(), upcoming.getAdapter().getCount());

        // "intéressé" on an upcoming activity at half past (one is always among the next five): saved in my
        // programme, then its alarm dialog offers the hour it starts in, and sets an alarm
        int at = 0;
        while (!next.getJSONObject(at).getString("time").endsWith(":30")) at++;
        // The loop stops at the first upcoming activity whose time ends in ":30"; if the server
        // sent none, getJSONObject would throw past the end of the array.
        JSONObject first = next.getJSONObject(at);
        // Moving to that page without animation and then idling the looper lets the pager create
        // its view, so page() can find it among the pager's children.
        upcoming.setCurrentItem(at, false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(upcoming, first.getString("titre"));
        assertEquals("À venir\n" + first.getString("time") + "\n" + first.getString("titre") + "\nÇa m'intéresse\n", texts(page));
        page.findViewById(R.id.ajout_programme).performClick();
        assertEquals("Activité ajoutée à votre programme", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.ajout_programme).getVisibility());
        // The saved programme is looked up by the activity's code and must carry its heure_debut
        // as date and today's day code.
        Programme saved = new ProgrammeBDD(app).getProduitWithID(first.getInt("code_programme"));
        assertEquals(first.getString("heure_debut"), saved.getDate());
        assertEquals(DAYS[today], saved.getJour());
        String hour = first.getString("time").substring(0, 2);
        // For a start at half past, the alarm dialog proposes that hour with minute 0: a "14:30"
        // start shows "14" and "0".
        assertEquals(hour + ":0", field(R.id.heure) + ":" + field(R.id.minute));
        ShadowDialog.getLatestDialog().findViewById(R.id.flech4).performClick(); // minute down from 0
        // Taking the minute below 0 borrows from the hour, and the hour field is compared
        // unpadded: "14:0" becomes "13:59".
        assertEquals(String.valueOf(Integer.parseInt(hour) - 1) + ":59", field(R.id.heure) + ":" + field(R.id.minute));
        // Saving with the dialog's time must set an alarm on the start's date at that hour and
        // minute.
        setAlarm(first.getString("heure_debut"), "Alarme programmée le ");

        // A banner's "voir programme" opens the weekly programme on that activity
        View banner = banners.getChildAt(0);
        String code = null;
        for (int i = 0; i < now.length(); i++) {
            if (now.getJSONObject(i).getString("titre").equals(((TextView) banner.findViewById(R.id.titre)).getText().toString())) {
                code = now.getJSONObject(i).getString("code_programme");
            }
        }
        assertTrue(texts(banner).startsWith("En ce moment\n"));
        banner.findViewById(R.id.voir_programme).performClick();
        Programme_pager_Activity week = AppRun.next(Programme_pager_Activity.class);
        assertEquals(code, week.getIntent().getStringExtra("code_programme"));
        // The code travels from the banner, through the weekly screen's Intent, into today's day
        // fragment's arguments.
        assertEquals(code, day(week, DAYS[today]).getArguments().getString("code_programme"));
        waitFor(() -> ((ViewPager) week.findViewById(R.id.viewpager)).getCurrentItem() == today);
    }

    @Test
    public void job20_weeklyProgrammeByDayAddsWithAlarmAndRefusesPast() throws Exception {
        enter(HOTEL3).findViewById(R.id.je_defini).performClick();
        Programme_pager_Activity week = AppRun.next(Programme_pager_Activity.class);
        ViewPager pager = week.findViewById(R.id.viewpager);
        // The weekly screen opens on today's tab, and the day's list is only there once the day's
        // answer has loaded, so both are polled.
        waitFor(() -> pager.getCurrentItem() == today && rows(week, DAYS[today]) > 0);
        String shown = texts(week.findViewById(R.id.content));
        assertTrue(shown, shown.contains("Programme de la semaine\n")
                && shown.contains("Lundi\nMardi\nMercredi\nJeudi\nVendredi\nSamedi\nDimanche\n"));

        // Today's 00:00 activity is already past: refused
        View past = row(week, DAYS[today], "00:00");
        // Today's 00:00 activity has already started, so adding it is refused and the database
        // stays empty.
        past.findViewById(R.id.ajout_programme).performClick();
        assertEquals("Cette activité est déjà passée", ShadowToast.getTextOfLatestToast());
        assertTrue(new ProgrammeBDD(app).getAllProduit().isEmpty());

        // Tomorrow's tab switches the day; the week ahead dates it tomorrow, so its 10:00 is upcoming
        int other = (today + 1) % 7;
        week.findViewById(TABS[other]).performClick();
        assertEquals(other, pager.getCurrentItem());
        // The selected tab takes this colour from the cached colour settings.
        assertEquals(0xff00897b, ((ColorDrawable) week.findViewById(TABS[other]).getBackground()).getColor());
        waitFor(() -> rows(week, DAYS[other]) > 0);
        // The expected title follows the day index: Sunday (6) has the buffet, other even indexes
        // the pétanque tournament, odd ones the couscous; a Monday test checks Tuesday (1), so the
        // couscous.
        assertNotNull(row(week, DAYS[other], other == 6 ? "Buffet et musique orientale"
                : other % 2 == 0 ? "Tournoi de pétanque près du bar de la plage" : "Préparez un couscous avec notre chef"));

        row(week, DAYS[other], "10:00").findViewById(R.id.ajout_programme).performClick();
        assertEquals("Activité ajoutée à votre programme", ShadowToast.getTextOfLatestToast());
        // Only one programme is saved at this point, so index 0 is tomorrow's 10:00 activity.
        Programme saved = new ProgrammeBDD(app).getAllProduit().get(0);
        assertEquals("10:00", saved.getTime());
        assertEquals(DAYS[other], saved.getJour());
        setAlarm(saved.getDate(), "Alarme programmée le ");

        // Tomorrow at midnight: a quarter to, the evening before. The arrows go round the clock and carry the
        // minutes into the hour; a field left with no number counts as 0 and is not saved.
        row(week, DAYS[other], "00:00").findViewById(R.id.ajout_programme).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog proposes a reminder 15 minutes before the start, so a 00:00 start shows
        // 23:45.
        assertEquals("23:45", field(R.id.heure) + ":" + field(R.id.minute));
        String steps = "";
        // flech1 raises and flech3 lowers the hour, wrapping at midnight: 23 up gives 00, down
        // gives 23 and 22, up again gives 23.
        for (int arrow : new int[]{R.id.flech1, R.id.flech3, R.id.flech3, R.id.flech1}) {
            d.findViewById(arrow).performClick();
            steps += field(R.id.heure) + " ";
        }
        assertEquals("00 23 22 23 ", steps);
        ((EditText) d.findViewById(R.id.minute)).setText("00");
        // flech4 lowers the minute and flech2 raises it, borrowing from or carrying into the hour:
        // 23:00 down gives 22:59, and back up gives 23:00.
        d.findViewById(R.id.flech4).performClick();
        assertEquals("22:59", field(R.id.heure) + ":" + field(R.id.minute));
        d.findViewById(R.id.flech2).performClick();
        assertEquals("23:00", field(R.id.heure) + ":" + field(R.id.minute));
        ((EditText) d.findViewById(R.id.heure)).setText("");
        // An empty hour counts as 0, so one step up shows "01", padded to two digits.
        d.findViewById(R.id.flech1).performClick();
        assertEquals("01", field(R.id.heure));
        ((EditText) d.findViewById(R.id.heure)).setText("");
        // With the hour empty, OK keeps the dialog open and saves nothing.
        d.findViewById(R.id.btn_ok).performClick();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.heure)).setText("23");
        ((EditText) d.findViewById(R.id.minute)).setText("45");
        d.findViewById(R.id.btn_ok).performClick();
        Calendar eve = Calendar.getInstance();
        // Expects an alarm 15 minutes before the start of the first programme the database
        // returns.
        eve.setTime(FULL.parse(new ProgrammeBDD(app).getAllProduit().get(0).getDate()));
        eve.add(Calendar.MINUTE, -15);
        assertEquals(2, programmeAlarms().size()); // each programme keeps its own alarm
        assertTrue(programmeAlarms().contains(eve.getTimeInMillis() / 1000));

        // The new language's colours come with its texts
        forget("params/langue/en");
        // Switching to English must load the English colour settings again, which refills the
        // cache file deleted just above.
        week.findViewById(R.id.btn_langue).performClick();
        pickLanguage(ShadowDialog.getLatestDialog(), 1);
        waitFor(() -> new CacheResult().getCache("params/langue/en") != null);

        // Offline, before any colours were cached: a day's tab still stands out, in the tabs' own colour
        forget("params/langue/en");
        // Inside this block, connections to the hotel's host are refused; closing it restores the
        // previous proxy selector.
        try (AutoCloseable offline = AppRun.refuse(uri -> uri.getHost().equals("hotel3.example"))) {
            // Built with no Intent, the weekly screen can reach neither the server nor cached
            // colours for the language in use.
            Programme_pager_Activity off = Robolectric.buildActivity(Programme_pager_Activity.class).setup().get();
            ((ViewPager) off.findViewById(R.id.viewpager)).setCurrentItem(other);
            // Without colours, the selected tab falls back to this colour.
            assertEquals(0xff5d4037, ((ColorDrawable) off.findViewById(TABS[other]).getBackground()).getColor());
        }
    }

    /** A day with nothing planned shows the channel's message (hotel4 plans nothing); it read the wrong level before. */
    @Test
    public void emptyDayShowsItsMessage() throws Exception {
        // This address's days hold no activities, so the day lists come back empty.
        enter("http://hotel4.example/infochannel/api/").findViewById(R.id.je_defini).performClick();
        Programme_pager_Activity week = AppRun.next(Programme_pager_Activity.class);
        // The empty day's message from the server is shown as a toast, which the test polls for.
        waitFor(() -> "Aucun élément pour le moment".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(week, DAYS[today]).getCount());

        // Offline, from the cached week, with no texts cached: the empty day still loads
        forget("motcles/langue/fr");
        ProgrammeFragment day = (ProgrammeFragment) day(week, DAYS[today]);
        SwipeRefreshLayout swipe = day.getView().findViewById(R.id.swipe_refresh_layout);
        try (AutoCloseable offline = AppRun.refuse(uri -> uri.getHost().equals("hotel4.example"))) {
            // Refreshing by hand while the host is refused makes the day reload from what is
            // cached; the spinner must stop, which waitFor polls.
            day.onRefresh();
            waitFor(() -> !swipe.isRefreshing());
        }
    }

    @Test
    public void job21_myProgrammeListsTodayAndRemovesByTapAndSwipe() throws Exception {
        AccueilActivity home = enter(HOTEL3);
        ViewPager upcoming = home.findViewById(R.id.viewpager_animation);
        // Two upcoming pages must exist so that page() can find the first two "next" activities.
        waitFor(() -> upcoming.getChildCount() > 1);
        JSONArray next = new JSONObject(new CacheResult().getCache("prognext/langue/fr")).getJSONArray("next");
        for (int i = 0; i < 2; i++) {
            page(upcoming, next.getJSONObject(i).getString("titre")).findViewById(R.id.ajout_programme).performClick();
            // Each add opens the alarm dialog; OK keeps its proposed time.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        assertEquals(2, programmeAlarms().size()); // the second did not replace the first
        // one for tomorrow, from the weekly programme: not listed today
        home.findViewById(R.id.je_defini).performClick();
        Programme_pager_Activity week = AppRun.next(Programme_pager_Activity.class);
        week.findViewById(TABS[(today + 1) % 7]).performClick();
        waitFor(() -> rows(week, DAYS[(today + 1) % 7]) > 0);
        // Tomorrow's 17:00 activity is added as well, so the database holds three programmes while
        // only today's two should be listed.
        row(week, DAYS[(today + 1) % 7], "17:00").findViewById(R.id.ajout_programme).performClick();
        ProgrammeBDD bdd = new ProgrammeBDD(app);
        assertEquals(3, bdd.getAllProduit().size());

        home.findViewById(R.id.mon_prog_footer).performClick();
        MonProgrammeActivity mine = AppRun.next(MonProgrammeActivity.class);
        ListView list = mine.findViewById(R.id.list_monprogramme);
        // My programme lists only today's entries, so two rows are expected.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Mon programme", text(mine, R.id.libelle_lien));
        for (int i = 0; i < 2; i++) {
            // Each row shows the delete button's text, then the activity's time and title.
            String entry = "Supprimer\n" + next.getJSONObject(i).getString("time") + "\n" + next.getJSONObject(i).getString("titre") + "\n";
            assertTrue(texts(list), texts(list).contains(entry));
        }

        // Tapping the delete button removes the entry from the list and the database.
        list.getChildAt(0).findViewById(R.id.supp_programme).performClick();
        assertEquals("Activité retirée de votre programme", ShadowToast.getTextOfLatestToast());
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(2, bdd.getAllProduit().size());

        // A horizontal drag from x 20 to 300 over 80 ms on the row's layout is read as a swipe
        // that removes the entry.
        View swiped = list.getChildAt(0).findViewById(R.id.relativemon_prog);
        long t = SystemClock.uptimeMillis();
        swiped.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 150, 32, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 300, 34, 0));
        waitFor(() -> list.getChildCount() == 0);
        assertEquals(1, bdd.getAllProduit().size());
        // Only tomorrow's programme remains in the database.
        assertEquals(DAYS[(today + 1) % 7], bdd.getAllProduit().get(0).getJour());

        // Offline, with no colours cached: my programme still opens and says what it could not load
        forget("params/langue/fr");
        // Clearing earlier toasts makes sure the error toast polled for below comes from this
        // screen.
        ShadowToast.reset();
        try (AutoCloseable offline = AppRun.refuse(uri -> uri.getHost().equals("hotel3.example"))) {
            Robolectric.buildActivity(MonProgrammeActivity.class).setup();
            waitFor(() -> app.getString(R.string.message_erreur).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void job22_alarmsPlaySoundOpenMyProgrammeAndNotifySurvey() throws Exception {
        // Every source the app plays reports a 1000 ms duration and prepares at once, so a start
        // call reaches the STARTED state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] played = new MediaPlayer[1];
        // Keeps the last MediaPlayer the app creates, to check which sound it plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
        AccueilActivity home = enter(HOTEL3);
        ViewPager upcoming = home.findViewById(R.id.viewpager_animation);
        waitFor(() -> upcoming.getChildCount() > 0);
        JSONObject first = new JSONObject(new CacheResult().getCache("prognext/langue/fr")).getJSONArray("next").getJSONObject(0);
        page(upcoming, first.getString("titre")).findViewById(R.id.ajout_programme).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        ScheduledAlarm survey = null, programme = null;
        // The survey alarm carries the "enquete" extra; any other alarm is taken as the programme
        // alarm, the last one if there are several.
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().hasExtra("enquete")) survey = a; else programme = a;
        }
        // Firing the programme alarm must play the raw sound sound1 and open my programme, which
        // lists the activity just added.
        programme.operation.send();
        MonProgrammeActivity mine = AppRun.next(MonProgrammeActivity.class);
        assertEquals(R.raw.sound1, shadowOf(played[0]).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(played[0]).getState());
        String titre = first.getString("titre");
        waitFor(() -> texts(mine.findViewById(R.id.list_monprogramme)).contains(titre));

        // Firing the survey alarm posts a single notification whose tap opens the survey screen.
        survey.operation.send();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Magic Life", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Merci de remplir l'enquête de satisfaction", n.extras.getString(Notification.EXTRA_TEXT));
        n.contentIntent.send();
        assertNotNull(AppRun.next(EnquetActivity.class));
    }

    // ------------------------------------------------------------------ helpers

    MainActivity start(String ip) {
        // The new-task flag goes with the extra as when the screen is started from outside an
        // activity; setup() runs the screen's create, start and resume.
        Intent i = new Intent(app, MainActivity.class).putExtra("adresse_ip", ip).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    /** Job 18's first run, the way every channel screen is reached: information, language, home. */
    AccueilActivity enter(String ip) {
        // Arrival today and departure in two days pass the date check; language 0 is French, which
        // is why the tests read the French cached answers.
        start(ip);
        Dialog info = ShadowDialog.getLatestDialog();
        ((EditText) info.findViewById(R.id.edit_email)).setText("guest@example.com");
        pickDate(info, R.id.edit_arrive, 0);
        pickDate(info, R.id.edit_depart, 2);
        info.findViewById(R.id.envoyer_enquete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_langue) != null);
        pickLanguage(ShadowDialog.getLatestDialog(), 0);
        return AppRun.next(AccueilActivity.class);
    }

    String pickDate(Dialog form, int field, int daysFromNow) {
        // Clicking a date field opens a DatePickerDialog, which becomes the latest dialog.
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromNow);
        // Calendar's zero-based month goes straight to the picker, which also counts months from
        // 0.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, so the chosen date has reached the field
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DAY.format(c.getTime()), ((EditText) form.findViewById(field)).getText().toString());
        return DAY.format(c.getTime());
    }

    void pickLanguage(Dialog langue, int position) {
        ListView l = langue.findViewById(R.id.list_langue);
        // The row view is built afresh from the adapter rather than taken from the list, so the
        // click works even when the list has not laid out its rows.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
    }

    /** Saves the alarm dialog's time and checks the alarm it set (the start's date, the dialog's hour). */
    void setAlarm(String start, String toast) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Me rappeler à", ((TextView) d.findViewById(R.id.txt1)).getText().toString());
        // The dialog's hour and minute are read before OK, while the dialog still shows them.
        int h = Integer.parseInt(field(R.id.heure));
        int m = Integer.parseInt(field(R.id.minute));
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        // The expected alarm keeps the start's date and seconds and takes the dialog's hour and
        // minute; dividing by 1000 compares whole seconds.
        Calendar at = Calendar.getInstance();
        at.setTime(FULL.parse(start));
        at.set(Calendar.HOUR_OF_DAY, h);
        at.set(Calendar.MINUTE, m);
        assertTrue(programmeAlarms().contains(at.getTimeInMillis() / 1000));
        // The toast shows the day of month, hour and minute unpadded: a start on the 7th with a
        // 9:05 reminder reads "7 a 9:5".
        assertEquals(toast + at.get(Calendar.DATE) + " a " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE),
                ShadowToast.getTextOfLatestToast());
    }

    /** The programme alarms set (not the survey's), as trigger times in seconds. */
    List<Long> programmeAlarms() {
        List<Long> at = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Survey alarms are left out by their "enquete" extra; the rest are kept in schedule
            // order, in seconds.
            if (!shadowOf(a.operation).getSavedIntent().hasExtra("enquete")) at.add(a.triggerAtTime / 1000);
        }
        return at;
    }

    /** A field of the alarm dialog. */
    static String field(int id) {
        // Always reads the latest dialog, so it is only meaningful while the alarm dialog is the
        // one last shown.
        return ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Drops one of the app's cached answers, as on a device that never loaded it. */
    static void forget(String key) {
        // The cache file is named by CacheResult's MD5 of the key, inside the application's cache
        // directory.
        new File("/data/data/com.lordeza.magichotels/cache/" + new CacheResult().MD5(key)).delete();
    }

    static View page(ViewPager pager, String titre) {
        // Only pages the pager has already created are searched, matched by the text of their
        // description view.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.description)).getText().toString().equals(titre)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + titre);
    }

    static Fragment day(Programme_pager_Activity week, String jour) {
        // Day fragments are told apart by their "jour" argument.
        for (Fragment f : week.getSupportFragmentManager().getFragments()) {
            if (jour.equals(f.getArguments().getString("jour"))) return f;
        }
        throw new AssertionError("no fragment " + jour);
    }

    static ListView list(Programme_pager_Activity week, String jour) {
        return day(week, jour).getView().findViewById(R.id.liste_programme);
    }

    static int rows(Programme_pager_Activity week, String jour) {
        // Returns 0 while the day's fragment or its list does not exist yet, so waitFor can keep
        // polling instead of failing.
        try {
            return list(week, jour).getChildCount();
        } catch (AssertionError | NullPointerException e) {
            return 0;
        }
    }

    /** The row of the day's list (on screen or not) that shows this text, as its adapter draws it. */
    static View row(Programme_pager_Activity week, String jour, String text) {
        ListView l = list(week, jour);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Each row is built from the adapter, so rows scrolled off screen are found too;
            // matching text followed by a newline means the text must end one of the row's lines.
            View v = l.getAdapter().getView(i, null, l);
            if (texts(v).contains(text + "\n")) return v;
        }
        throw new AssertionError("no row " + text + " on " + jour);
    }
}
