/*
 * Robolectric tests of the phonebook screens against rows that Phone.fill inserts from
 * stubs/phone.json before each test. They check the listed rows and the dial intent, the contacts
 * backup file, the READ_CONTACTS request with its denial and grant, and that showing the fragment
 * twice does not duplicate rows. Rows come from Phone.texts, one "row: ..." string per adapter
 * item with its texts joined by " | ".
 */
package com.peldatec.calllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Expected rows for the five contacts of the data file in name order; the grant and rebuild
     * tests reuse the list.
     */
    static final List<String> ROWS = Arrays.asList("row: Alice Moreau | Call", "row: Bob Lenoir | Call", "row: Chloe Martin | Call",
            "row: Dan Roux | Call", "row: Eve Petit | Call");
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() throws Exception {
        Phone.fill("stubs/phone.json");
    }

    static List<String> rows(PhonebookFragment fragment) {
        List<String> rows = new ArrayList<>();
        // false checks only the list's own visibility, not whether it is on screen.
        Phone.texts(fragment.listView, false, rows);
        return rows;
    }

    @Test
    public void thePhonebookListsEachNumberOnceInNameOrderAndDialsIt() throws Exception {
        Phone.grantAll();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView list = contacts.phonebookFragment.listView;
        assertEquals(ROWS, rows(contacts.phonebookFragment));
        // Clicks the call button of row 1, Bob Lenoir, whose number the dial intent must carry.
        list.getAdapter().getView(1, null, list).findViewById(R.id.callbtn).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        // The same string, spaces included, that the backup test expects as Bob's contact_number.
        assertEquals("06 98 76 54 32", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void backupWritesTheListedContacts() throws Exception {
        Phone.grantAll();
        Contacts contacts = Robolectric.buildActivity(Contacts.class).setup().get();
        JSONArray saved = ListsTest.backup(contacts, "contacts");
        File file = new File(contacts.getExternalFilesDir(null), "Callmanager/contacts/contacts.json");
        assertEquals(5, saved.length());
        assertEquals("Bob Lenoir", saved.getJSONObject(1).getString("name"));
        // The fragment's JSON names the field contact_number, not number.
        assertEquals("06 98 76 54 32", saved.getJSONObject(1).getString("contact_number"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(file.getPath()));
    }

    @Test
    public void withoutReadContactsTheFragmentAsksAndLoadsOnlyOnAGrant() throws Exception {
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        PhonebookFragment fragment = contacts.phonebookFragment;
        // With nothing granted, opening the screen must request READ_CONTACTS and show no rows.
        assertEquals("android.permission.READ_CONTACTS", shadowOf(contacts).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(rows(fragment).isEmpty());
        // -1 is PERMISSION_DENIED: the fragment must toast and still load nothing.
        fragment.onRequestPermissionsResult(123, new String[]{"android.permission.READ_CONTACTS"}, new int[]{-1});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(fragment).isEmpty());
        // The grant is applied before reporting 0, PERMISSION_GRANTED, so the fragment's query can
        // succeed.
        Phone.grantAll();
        fragment.onRequestPermissionsResult(123, new String[]{"android.permission.READ_CONTACTS"}, new int[]{0});
        assertEquals(ROWS, rows(fragment));
    }

    @Test
    public void rebuildingTheFragmentsViewLoadsEachNumberOnce() throws Exception {
        Phone.grantAll();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhonebookFragment fragment = new PhonebookFragment();
        // Showing the same fragment twice, idling the looper after each, must leave five rows and
        // five JSON entries, not ten.
        home.GenrateFragment(fragment, 0);
        shadowOf(Looper.getMainLooper()).idle();
        home.GenrateFragment(fragment, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ROWS, rows(fragment));
        assertEquals(5, fragment.contactsJson.getJSONArray("contacts").length());
    }
}
