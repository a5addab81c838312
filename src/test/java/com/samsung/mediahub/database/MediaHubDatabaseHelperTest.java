/*
 * Opens MediaHubDatabaseHelper on Robolectric's application and inspects SQLite directly. It
 * checks that creation makes the six tables, seeds exactly one tb_mediahub_info row and sets
 * version 23. It also checks that calling onUpgrade from 22 to 23 empties tb_mediahub_data while
 * tb_mediahub_info again holds one row.
 */
package com.samsung.mediahub.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaHubDatabaseHelperTest {

    @Test
    public void createsItsTablesAndSeedsTheInfoRow() {
        SQLiteDatabase db = new MediaHubDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> tables = new HashSet<String>();
        // sqlite_master holds a row for each schema object; the type filter keeps only the tables.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        for (String t : new String[] {"tb_mediahub_info", "tb_mediahub_data", "tb_mediahub_card",
                "tb_mediahub_hd_support_devices", "tb_mediahub_first_play", "tb_mediahub_mymedia_list"}) {
            // The table's name is the failure message, so a missing table is named in the report.
            assertTrue(t, tables.contains(t));
        }
        c = db.rawQuery("SELECT COUNT(*) FROM tb_mediahub_info", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        // getVersion reads SQLite's user_version, which the open helper sets to its own version
        // when it creates the database.
        assertEquals(23, db.getVersion());
    }

    @Test
    public void upgradeRebuildsEveryTableEmpty() {
        MediaHubDatabaseHelper helper = new MediaHubDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // This positional insert gives tb_mediahub_data a row, so the upgrade has something to
        // drop.
        db.execSQL("INSERT INTO tb_mediahub_data VALUES ('store_url', 'http://127.0.0.1/')");
        // Called directly on the open database, onUpgrade runs without the helper's version check.
        helper.onUpgrade(db, 22, 23);
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM tb_mediahub_data", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
        c = db.rawQuery("SELECT COUNT(*) FROM tb_mediahub_info", null);
        c.moveToFirst();
        // The upgrade rebuilds the tables and seeds the info row again.
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
