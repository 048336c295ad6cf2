package com.lordeza.infochannel.magiclife;

import static com.lordeza.infochannel.magiclife.AlarmeActivity.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lordeza.infochannel.R;
import com.lordeza.infochannel.object.AlarmReceiver;

import java.util.Calendar;

/**
 * Wake-up screen: shows the time held by AlarmeActivity.alarm and schedules a broadcast to
 * AlarmReceiver, either for tomorrow or as a five-minute snooze.
 */
public class ReveilActivity extends Activity implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    /**
     * The request code together with the same intent identifies the PendingIntent. This lets
     * cancel drop the previous alarm before a new one is set.
     */
    public static final int ALARM_ID = 566333266;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reveil_info_channel);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.drawable.ic_launcher, R.string.hello_world,
                R.string.hello_world);
        drawerLayout.setDrawerListener(drawerToggle);
        this.affichage();

    }

    private void affichage() {

        String heureReveil = "", minuteReveil = "";
        // Zero-pads to two digits, for example 7 becomes "07" and 12 stays "12".
        heureReveil += alarm.getHeure().hour >= 10 ? alarm.getHeure().hour : ("0" + alarm.getHeure().hour);
        minuteReveil += alarm.getHeure().minute >= 10 ? alarm.getHeure().minute : ("0" + alarm.getHeure().minute);

        ((TextView) this.findViewById(R.id.timer)).setText(heureReveil + ":" + minuteReveil);

    }

    /**
     * status 1 sets the alarm for tomorrow at the alarm time. Any other value snoozes: the alarm
     * rings five minutes from now, and the shared alarm time stays as it is.
     */
    private void planifierAlarm(int status) {
        // recuperer le gestionnaire d'alarme
        AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);

        // preparer l'intent (la methode onReceive dans BroadcastReceiver)
        Intent intent = new Intent(this, AlarmReceiver.class);

        // envoyer l'intent vers le broadcast
        PendingIntent pendingintent = PendingIntent.getBroadcast(this, ALARM_ID, intent, 0);

        // annuler l'alarme precedente
        am.cancel(pendingintent);

        // récupérer un objet calendrier
        Calendar reveil = Calendar.getInstance();

        // reglage de l'horloge a l'heure du reveil
        reveil.set(Calendar.HOUR_OF_DAY, alarm.getHeure().hour);
        // With status 1 a day is always added, even when the time has not yet come today.
        reveil.set(Calendar.MINUTE, alarm.getHeure().minute);
        // 1 : demain a l'heure du reveil, sinon : 5 minutes plus tard
        if (status == 1) {
            // 1 jours a ajouter ( demain a l'heure du reveil )
            reveil.add(Calendar.DAY_OF_YEAR, 1);
        } else {

            // 5 minutes plus tard, a partir de maintenant : l'heure du reveil ne change pas
            reveil = Calendar.getInstance();
            reveil.add(Calendar.MINUTE, 5);

        }

        // récupérer un objet calendrier pour l'heure du systeme android
        Calendar cal = Calendar.getInstance();

        // reglage des secondes a 0
        reveil.set(Calendar.SECOND, 0);
        // Both calendars drop their seconds, so diff is a whole number of minutes and cal plus
        // diff equals the reveil time.
        cal.set(Calendar.SECOND, 0);

        // recuperer la difference en millisecondes entre le reveil et
        // l'heure actuelle
        long diff = reveil.getTimeInMillis() - cal.getTimeInMillis();

        // alarme => type réveil, temps => temps du reveil, intent => intent
        // preparé | pendingintent
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + diff, pendingintent);

        // afficher un message d'information
        Toast.makeText(this,
                "Alarme programmé le " + reveil.get(Calendar.DAY_OF_MONTH) + " a " + reveil.get(Calendar.HOUR_OF_DAY)
                        + ":" + reveil.get(Calendar.MINUTE), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String infochannel = settings.getString(getString(R.string.infochannel), "");
        // Any non-empty infochannel preference closes this screen on every resume.
        if (infochannel.length() > 0) {
            this.finish();
        }

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Time t = new Time();
        t.hour = hourOfDay;
        t.minute = minute;
        alarm.setHeure(t);
        affichage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bar:

                // The activity closes right after scheduling. The alarm lives on in AlarmManager.
                this.planifierAlarm(1);

                this.finish();
                break;

            case R.id.bar2:

                this.planifierAlarm(2);
                Bundle b = new Bundle();

                b.putString("o", "fermer");

                this.finish();
                break;

        }
    }
}
