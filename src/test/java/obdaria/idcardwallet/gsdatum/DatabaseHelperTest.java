/*
 * Robolectric tests of DatabaseHelper working on aaa.db in the app's files folder. The first test
 * follows cards through insert, lookup by pid and by id, update, delete and count. The second
 * checks that initialize keeps a file whose dbVersion row is current and replaces the file once
 * version_id is set to 0, which drops the stored cards.
 */
package obdaria.idcardwallet.gsdatum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    final Application app = RuntimeEnvironment.getApplication();
    final String folder = app.getFilesDir().getAbsolutePath();

    @Test
    public void copiesTheAssetDatabaseThenInsertsReadsUpdatesDeletesAndCounts() throws Exception {
        DatabaseHelper store = new DatabaseHelper(app, folder);
        store.initialize();
        assertTrue(new File(folder, "aaa.db").exists());
        // The count for pid 3 starts at 0, so the file that initialize leaves holds no cards under
        // that pid.
        assertEquals(0, store.countByPid(3));

        store.insertCard("Ann", new byte[]{1}, new byte[]{2}, 3);
        store.insertCard("Bob", new byte[]{3}, new byte[]{4}, 3);
        store.insertCard("Cy", new byte[]{5}, new byte[]{6}, 4);
        // Only the two pid-3 cards come back, in insertion order: Ann is expected at index 0.
        ArrayList<CardRecord> cards = store.getCardsByPid(3);
        assertEquals(2, cards.size());
        assertEquals("Ann", cards.get(0).getName());
        assertArrayEquals(new byte[]{1}, cards.get(0).getFront());
        assertArrayEquals(new byte[]{2}, cards.get(0).getBack());
        assertEquals(2, store.countByPid(3));

        // The id is read from the stored row rather than assumed, because the test does not fix
        // how ids are assigned.
        int id = cards.get(1).getId();
        store.updateCard("Bea", new byte[]{7}, new byte[]{8}, id);
        CardRecord updated = store.getCardById(id).get(0);
        assertEquals("Bea", updated.getName());
        assertArrayEquals(new byte[]{7}, updated.getFront());
        assertArrayEquals(new byte[]{8}, updated.getBack());
        // The update changes name and images but not the pid, so pid 3 still counts 2.
        assertEquals(2, store.countByPid(3));

        assertTrue(store.deleteCard(id));
        // A second delete of the same id returns false, so deleteCard reports whether a row was
        // actually removed.
        assertFalse(store.deleteCard(id));
        assertTrue(store.getCardById(id).isEmpty());
        assertEquals(1, store.countByPid(3));
        // Cy, stored under pid 4, is untouched by the work on pid 3.
        assertEquals(1, store.countByPid(4));
    }

    @Test
    public void keepsACurrentDatabaseAndReplacesAnOlderOne() throws Exception {
        DatabaseHelper store = new DatabaseHelper(app, folder);
        store.initialize();
        store.insertCard("Kept", new byte[]{1}, new byte[]{2}, 1);
        // Calling initialize again on a current file must not wipe it, which the count of 1 then
        // confirms.
        store.initialize();
        assertEquals(1, store.countByPid(1));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(folder + "/aaa.db", null, SQLiteDatabase.OPEN_READWRITE);
        // Writing version 0 straight into dbVersion makes the file look older than the helper's
        // own version.
        db.execSQL("UPDATE dbVersion SET version_id = ?", new Object[]{0});
        db.close();
        store.initialize();
        // The card is gone, so initialize replaced the older file instead of keeping it.
        assertEquals(0, store.countByPid(1));
    }
}
