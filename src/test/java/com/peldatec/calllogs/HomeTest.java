/*
 * Robolectric tests of MainActivity: its tiles, bottom bar and menu, the backup folders it
 * creates, the permission dialog leading to app settings, the store and web fallbacks, the share
 * chooser, permission results and GenrateFragment. home builds a set-up MainActivity, and next
 * idles the main looper before taking the next started intent, so posted work runs first. Taps go
 * through Phone.tap, which presses a dialog button, a view showing the text, or a "bar:" or
 * "menu:" item.
 */
package com.peldatec.calllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Application app = RuntimeEnvironment.getApplication();

    MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    Intent next() {
        // Idling first lets clicks and dialogs posted to the main looper record their intents;
        // null means nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void homeShowsTilesAndBarAndMakesTheBackupFolders() {
        MainActivity home = home();
        List<String> texts = new ArrayList<>();
        // true limits the texts to views actually shown, grid rows and bottom-bar items included.
        Phone.texts(home.getWindow().getDecorView(), true, texts);
        assertEquals("Call log Manager", home.getTitle().toString());
        assertTrue(texts.containsAll(Arrays.asList("row: Contacts", "row: Call Logs", "row: Sms", "row: Share",
                "row: Privacy Policy", "bar: Contacts", "bar: Call Logs", "bar: More Apps", "bar: SMS")));
        GridView grid = home.findViewById(R.id.grid);
        // Each of the five tiles must bind an icon drawable.
        for (int i = 0; i < 5; i++) {
            assertNotNull(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.imgs)).getDrawable());
        }
        for (String dir : new String[]{"contacts", "calllogs", "sms"}) {
            // Opening home alone must create the three backup folders under the external files
            // dir.
            assertTrue(new File(home.getExternalFilesDir(null), "Callmanager/" + dir).isDirectory());
        }
    }

    @Test
    public void tilesAndBarOpenTheirScreensOncePermitted() throws Exception {
        Phone.grantAll();
        MainActivity home = home();
        // Each pair is a label to tap and the class it must open. "bar:" picks the bottom-bar item
        // even where a tile shows the same text; tiles open the screens with a Backup button, the
        // bar the plain lists.
        String[][] cases = {{"Contacts", "Contacts"}, {"Call Logs", "CalllogActivity"}, {"Sms", "SMSbackup"},
                {"Privacy Policy", "Privacypolicy"}, {"bar:Contacts", "ContactsActivity"},
                {"bar:Call Logs", "CalllogsDisplay"}, {"bar:SMS", "SmsListDisplayer"}};
        for (String[] tapOpens : cases) {
            Phone.tap(home, tapOpens[0]);
            // The label is the failure message, naming which tap went wrong.
            assertEquals(tapOpens[0], "com.peldatec.calllogs." + tapOpens[1], next().getComponent().getClassName());
        }
    }

    @Test
    public void withoutPermissionsADialogLeadsToTheAppSettings() {
        MainActivity home = home();
        Phone.tap(home, "Contacts");
        // Without grants a tile starts nothing and shows the Grant Permissions dialog instead.
        assertNull(next());
        assertEquals("Grant Permissions", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Phone.tap(home, "Yes");
        Intent settings = next();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // Yes must open this app's details page in the system settings.
        assertEquals("package:com.peldatec.calllogs", settings.getDataString());
        Phone.tap(home, "bar:Call Logs");
        // No dismisses the dialog raised from the bar without starting anything.
        Phone.tap(home, "No");
        assertNull(next());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void moreAppsFallsBackToTheWebPageThenToAToast() {
        opensTheStoreThenTheWebPageThenNothing(home(), "More Apps", "market://search?q=pub:Example Studio",
                "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not open"));
    }

    @Test
    public void shareOpensTheChooserAndFeedbackTheStorePage() {
        MainActivity home = home();
        // The Share tile and the options-menu Share item must build the same chooser.
        for (String share : new String[]{"Share", "menu:Share"}) {
            Phone.tap(home, share);
            Intent chooser = next();
            // The chooser wraps the send intent in EXTRA_INTENT, whose text is the app's store
            // page.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Call log Manager", chooser.getStringExtra(Intent.EXTRA_TITLE));
            assertEquals("text/plain", send.getType());
            assertEquals("https://play.google.com/store/apps/details?id=com.peldatec.calllogs", send.getStringExtra(Intent.EXTRA_TEXT));
        }
        opensTheStoreThenTheWebPageThenNothing(home, "Feedback", "market://details?id=com.peldatec.calllogs",
                "https://play.google.com/store/apps/details?id=com.peldatec.calllogs");
    }

    /**
     * Taps tap three times: with every intent resolving, then with only a browser for url, then
     * with nothing.
     */
    void opensTheStoreThenTheWebPageThenNothing(MainActivity home, String tap, String market, String url) {
        Phone.tap(home, tap);
        assertEquals(market, next().getDataString());
        // From here on an intent that no activity resolves, such as the market link, throws
        // instead of being recorded.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for this exact VIEW intent only, so the fallback to the web page
        // resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        Phone.tap(home, tap);
        assertEquals(web.getData(), next().getData());
        // With the browser gone both targets fail and nothing starts.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(web, "browser");
        Phone.tap(home, tap);
        assertNull(next());
    }

    @Test
    public void aDeniedPermissionResultOpensTheSettingsAndAnEmptyOneNothing() {
        MainActivity home = home();
        // An empty result, as when the request is cancelled, must do nothing; 0,
        // PERMISSION_GRANTED, must start nothing either.
        home.onRequestPermissionsResult(123456, new String[0], new int[0]);
        home.onRequestPermissionsResult(123456, new String[]{"android.permission.READ_SMS"}, new int[]{0});
        assertNull(next());
        // -1, PERMISSION_DENIED, must open app settings and toast.
        home.onRequestPermissionsResult(123456, new String[]{"android.permission.READ_SMS"}, new int[]{-1});
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", next().getAction());
        assertEquals("user deny the permissions", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void genrateFragmentShowsTheFragmentAndReplacesItWith101() {
        MainActivity home = home();
        PhonebookFragment first = new PhonebookFragment();
        PhonebookFragment second = new PhonebookFragment();
        // 0 shows the fragment in contaner2; 101 then replaces it under the tag "my" and removes
        // the first.
        home.GenrateFragment(first, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, home.getSupportFragmentManager().findFragmentById(R.id.contaner2));
        home.GenrateFragment(second, 101);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, home.getSupportFragmentManager().findFragmentByTag("my"));
        assertFalse(first.isAdded());
    }
}
