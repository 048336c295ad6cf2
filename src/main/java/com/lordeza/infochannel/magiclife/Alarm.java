package com.lordeza.infochannel.magiclife;

import android.text.format.Time;

/**
 * Holds the wake-up time shown and rescheduled by ReveilActivity.
 */
public class Alarm {

	/**
	 * setHeure replaces the Time object; readers share this Alarm through AlarmeActivity.alarm.
	 */
	private Time heure;

	public Alarm(Time heure) {
		this.heure = heure;
	}

	public Time getHeure() {
		return heure;
	}

	public void setHeure(Time heure) {
		this.heure = heure;
	}
}
