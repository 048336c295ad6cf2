package com.lordeza.infochannel.magiclife;

import android.app.Activity;
import android.text.format.Time;

/**
 * Holds the shared wake-up alarm read and changed by ReveilActivity. It starts at the current
 * time, so it is never null.
 */
public class AlarmeActivity extends Activity {

	/**
	 * Static, so it lives as long as the process. It starts again at the current time when the
	 * process restarts.
	 */
	public static Alarm alarm = new Alarm(maintenant());

	private static Time maintenant() {
		Time t = new Time();
		t.setToNow();
		return t;
	}
}
