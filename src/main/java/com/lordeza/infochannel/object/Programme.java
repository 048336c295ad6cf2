/*
 * Immutable value for one saved programme entry. Its six fields match the columns of the programme
 * table and are set only through the constructor.
 */
package com.lordeza.infochannel.object;

/**
 * An activity saved in "my programme" (a row of the programme table).
 */
public class Programme {

	private int prod_id;
	private String time;
	private String desc;
	private String image;
	private String date;
	private String jour;

	/**
	 * The arguments follow the table's column order: prod_id, time, desc, image, date, jour.
	 */
	public Programme(int prod_id, String time, String desc, String image, String date, String jour) {
		this.prod_id = prod_id;
		this.time = time;
		this.desc = desc;
		this.image = image;
		this.date = date;
		this.jour = jour;
	}

	public int getProd_id() {
		return prod_id;
	}

	public String getTime() {
		return time;
	}

	public String getDesc() {
		return desc;
	}

	public String getImage() {
		return image;
	}

	public String getDate() {
		return date;
	}

	public String getJour() {
		return jour;
	}
}
