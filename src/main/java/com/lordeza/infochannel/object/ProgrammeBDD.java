/*
 * Stores programme entries in the SQLite table "programme", with one row per Programme (id, time,
 * description, image, date and day), and reads them back. Every public data method opens a
 * writable database through the BaseSQLiteProgramme helper, runs one statement and closes the
 * connection before returning, so callers never need to call open or close around them. The bdd
 * field is the only shared state; it is usable only between open and close, and getBDD returns
 * whatever handle it holds at that moment. Rows become Programme objects through cursor column
 * positions.
 */
package com.lordeza.infochannel.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

public class ProgrammeBDD {

    private static final int VERSION_BDD = 1;
    private static final String NOM_BDD = "Magiclife.db";

    private static final String TABLE_ARTICLE = "programme";
    private static final String COL_ID = "prod_id";
    /**
     * These positions index the projection arrays passed to query, which list the columns in this
     * same order, not the table's own column layout.
     */
    private static final int NUM_COL_ID = 0;
    private static final String COL_TIME = "time";
    private static final int NUM_COL_TIME = 1;
    private static final String COL_DESC = "desc";
    private static final int NUM_COL_DESC = 2;
    private static final String COL_IMAGE = "image";
    private static final int NUM_COL_IMAGE = 3;
    private static final String COL_DATE = "date";
    private static final int NUM_COL_DATE = 4;
    private static final String COL_JOUR = "jour";
    private static final int NUM_COL_JOUR = 5;


    /**
     * Null until open is first called; after close it still refers to the closed database.
     */
    private SQLiteDatabase bdd;

    private BaseSQLiteProgramme maBaseSQLite;

    public ProgrammeBDD(Context context) {
        maBaseSQLite = new BaseSQLiteProgramme(context, NOM_BDD, null, VERSION_BDD);
    }

    public void open() {
        bdd = maBaseSQLite.getWritableDatabase();
    }

    public void close() {
        bdd.close();
    }

    public SQLiteDatabase getBDD() {
        return bdd;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long insertProduit(Programme produit) {
        open();
        ContentValues values = new ContentValues();

        values.put(COL_ID, produit.getProd_id());
        values.put(COL_TIME, produit.getTime());
        values.put(COL_DESC, produit.getDesc());
        values.put(COL_IMAGE, produit.getImage());
        values.put(COL_DATE, produit.getDate());
        values.put(COL_JOUR, produit.getJour());
        Log.e ("wwwwwwwww", produit.getDate());
        Log.e ("wwwwwwwwwjour", produit.getJour());

        long retour = bdd.insert(TABLE_ARTICLE, null, values);
        close();
        return retour;
    }

    public int updateProduit(Programme produit) {
        open();
        ContentValues values = new ContentValues();
        values.put(COL_ID, produit.getProd_id());
        values.put(COL_TIME, produit.getTime());
        values.put(COL_DESC, produit.getDesc());
        values.put(COL_IMAGE, produit.getImage());
        values.put(COL_DATE, produit.getDate());
        values.put(COL_JOUR, produit.getJour());

        // The where clause is built by joining the id onto the text, so every row with that id is
        // rewritten; the result is the number of rows changed, 0 when none match.
        int retour = bdd.update(TABLE_ARTICLE, values, COL_ID + " = " + produit.getProd_id(), null);
        close();
        return retour;
    }

    public int removeProduitWithID(int prod_id) {
        open();
        // Returns how many rows were deleted, 0 when no row has that id.
        int retour = bdd.delete(TABLE_ARTICLE, COL_ID + " = " + prod_id, null);
        close();
        return retour;
    }
	
	public int removeAllProduit() {
        open();
        // A null where clause deletes every row, and the count of deleted rows is returned.
        int retour = bdd.delete(TABLE_ARTICLE, null, null);
        close();
        return retour;
    }

    /**
     * Returns null when no row matches; if several rows share the id, only the first one read is
     * returned.
     */
    public Programme getProduitWithID(int prod_id) {
        Programme programme = null;
        open();
        Cursor c = bdd.query(TABLE_ARTICLE, new String[]{COL_ID, COL_TIME, COL_DESC, COL_IMAGE, COL_DATE, COL_JOUR}, COL_ID + " = " + prod_id, null, null, null, null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            programme = new Programme(c.getInt(NUM_COL_ID), c.getString(NUM_COL_TIME), c.getString(NUM_COL_DESC), c.getString(NUM_COL_IMAGE), c.getString(NUM_COL_DATE),c.getString(NUM_COL_JOUR));
        }
        // closed whether a row was found or not
        c.close();
        close();
        return programme;
    }

    public Vector<Programme> getAllProduit_parjour(String jour) {
        open();
        // The day is passed as a bound argument rather than joined into the text, and rows come
        // back sorted by the date column's stored values.
        Cursor c = bdd.query(TABLE_ARTICLE, new String[]{COL_ID, COL_TIME, COL_DESC, COL_IMAGE, COL_DATE, COL_JOUR}, COL_JOUR + " = ?", new String[]{String.valueOf(jour)}, null, null, COL_DATE);
        Vector<Programme> v = new Vector<Programme>();
        if (null != c) {
            // The cursor starts before the first row, so moveToNext visits every row; an empty
            // result leaves the Vector empty rather than null.
            while (c.moveToNext()) {
                v.add(new Programme(c.getInt(NUM_COL_ID), c.getString(NUM_COL_TIME), c.getString(NUM_COL_DESC), c.getString(NUM_COL_IMAGE), c.getString(NUM_COL_DATE),c.getString(NUM_COL_JOUR)));
            }

        }
        c.close();
        close();
        return (v);
    }
    /**
     * Same as the per-day query but with no filter, so every entry is returned, ordered by date.
     */
    public Vector<Programme> getAllProduit() {
        open();
            Cursor c = bdd.query(TABLE_ARTICLE, new String[]{COL_ID, COL_TIME, COL_DESC, COL_IMAGE, COL_DATE, COL_JOUR}, null, null, null, null, COL_DATE);
            Vector<Programme> v = new Vector<Programme>();
            if (null != c) {
                while (c.moveToNext()) {
                        v.add(new Programme(c.getInt(NUM_COL_ID), c.getString(NUM_COL_TIME), c.getString(NUM_COL_DESC), c.getString(NUM_COL_IMAGE), c.getString(NUM_COL_DATE),c.getString(NUM_COL_JOUR)));


                }
    }
        c.close();
        close();
        return (v);
    }

}
