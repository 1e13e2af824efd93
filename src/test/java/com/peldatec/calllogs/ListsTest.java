/*
 * Robolectric tests of the call-log and SMS screens built on ProviderListActivity, with rows that
 * Phone.fill inserts and every requested permission granted. They check rows shown newest first,
 * the JSON that Backup writes, and an empty list and backup when no provider is registered.
 * ContactsTest reuses the static helper backup.
 */
package com.peldatec.calllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    static <T extends ProviderListActivity> T open(Class<T> screen) throws Exception {
        Phone.fill("stubs/phone.json");
        Phone.grantAll();
        return Robolectric.buildActivity(screen).setup().get();
    }

    static List<String> rows(ProviderListActivity screen) {
        List<String> rows = new ArrayList<>();
        Phone.texts(screen.listView, false, rows);
        return rows;
    }

    static JSONArray backup(Activity screen, String key) throws Exception {
        Phone.tap(screen, "Backup");
        // Matches the folder showBackup asks getExternalFilesDir for, Callmanager/key, plus
        // key.json, read from the external files root.
        File file = new File(screen.getExternalFilesDir(null), "Callmanager/" + key + "/" + key + ".json");
        // The file holds one object keyed by key; only that array is returned.
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray(key);
    }

    @Test
    public void theCallLogListsCallsNewestFirst() throws Exception {
        List<String> rows = rows(open(CalllogsDisplay.class));
        assertEquals(3, rows.size());
        // The newest call has no cached name, so it shows the number, type 3 as Missed, and
        // duration 0.
        assertTrue(rows.get(0), rows.get(0).matches("row: \\+33700000001 Missed, .*, 0 s"));
        assertTrue(rows.get(1), rows.get(1).matches("row: Bob Lenoir Outgoing, .*, 42 s"));
        assertTrue(rows.get(2), rows.get(2).startsWith("row: Alice Moreau Incoming"));
    }

    @Test
    public void theCallLogBackupHoldsEveryCallWithItsFields() throws Exception {
        JSONArray calls = backup(open(CalllogActivity.class), "calllogs");
        assertEquals(3, calls.length());
        // Exact JSON: every column stored as a string, in projection order, date included.
        assertEquals("{\"number\":\"+33698765432\",\"name\":\"Bob Lenoir\",\"type\":\"2\",\"date\":\"1765886400000\",\"duration\":\"42\"}",
                calls.getJSONObject(1).toString());
        // A null name stays JSON null, which rowText tests to fall back to the number.
        assertTrue(calls.getJSONObject(0).isNull("name"));
    }

    @Test
    public void theSmsListShowsMessagesNewestFirst() throws Exception {
        List<String> rows = rows(open(SmsListDisplayer.class));
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("row: +33144556677 Your parcel is ready "));
        assertTrue(rows.get(2), rows.get(2).startsWith("row: +33612345678 See you at noon "));
    }

    @Test
    public void theSmsBackupHoldsEveryMessageWithItsFields() throws Exception {
        JSONArray messages = backup(open(SMSbackup.class), "sms");
        assertEquals(3, messages.length());
        assertEquals("{\"address\":\"+33698765432\",\"body\":\"On my way\",\"date\":\"1765896400000\",\"type\":\"2\"}",
                messages.getJSONObject(1).toString());
    }

    @Test
    public void aMissingProviderLeavesAnEmptyListAndBackup() throws Exception {
        // Neither fill nor grantAll runs, so load gets no rows: the list is empty and Backup
        // writes an empty array.
        CalllogActivity screen = Robolectric.buildActivity(CalllogActivity.class).setup().get();
        assertTrue(rows(screen).isEmpty());
        assertEquals(0, backup(screen, "calllogs").length());
    }
}
