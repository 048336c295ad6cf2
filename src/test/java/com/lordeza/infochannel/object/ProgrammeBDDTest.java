package com.lordeza.infochannel.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeBDDTest {

    @Test
    public void savesListsByDayAndRemovesProgrammes() {
        ProgrammeBDD bdd = new ProgrammeBDD(RuntimeEnvironment.getApplication());
        bdd.insertProduit(new Programme(7, "10:00", "Aquagym", "http://x/a.png", "2026-12-14 10:00:00", "lu"));
        bdd.insertProduit(new Programme(9, "21:00", "Soirée", "http://x/b.png", "2026-12-14 21:00:00", "lu"));
        bdd.insertProduit(new Programme(4, "09:00", "Yoga", "http://x/c.png", "2026-12-15 09:00:00", "ma"));

        Vector<Programme> lundi = bdd.getAllProduit_parjour("lu");
        assertEquals(2, lundi.size());
        assertEquals(7, lundi.get(0).getProd_id());
        assertEquals("Soirée", lundi.get(1).getDesc());

        assertEquals(1, bdd.removeProduitWithID(7));
        assertNull(bdd.getProduitWithID(7));
        assertEquals(1, bdd.getAllProduit_parjour("lu").size());
        assertEquals("Yoga", bdd.getProduitWithID(4).getDesc());
    }
}
