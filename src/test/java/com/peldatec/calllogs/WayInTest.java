/*
 * Robolectric tests of the way into the app: the launcher showing the policy page, Accept storing
 * pol_status in the prefs file and passing through Splash to MainActivity, a stored acceptance
 * going straight to Splash, and the Privacypolicy screen loading the bundled page.
 */
package com.peldatec.calllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WayInTest {
    Application app = RuntimeEnvironment.getApplication();

    static View content(Activity activity) {
        // The first child of android.R.id.content is the view passed to setContentView, here a
        // TextView or a WebView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void acceptingThePolicyStoresItAndLeadsThroughSplashHome() throws Exception {
        // launch starts the manifest's launcher activity and follows the app's own started
        // activities; it must end on Policy.
        Activity policy = Phone.launch(new ArrayList<String>());
        assertTrue(policy instanceof Policy);
        assertEquals("file:///android_asset/privicy.html", ((WebView) policy.findViewById(R.id.webs)).getUrl());
        Phone.tap(policy, "Accept");
        assertTrue(policy.isFinishing());
        // Only the key's presence is checked, not its value.
        assertTrue(app.getSharedPreferences("prefs", 0).contains("pol_status"));
        Activity splash = Phone.start(shadowOf(app).getNextStartedActivity());
        assertEquals("Call log Manager", ((TextView) content(splash)).getText().toString());
        // Two seconds covers Splash's 1.5-second delay, so the posted switch to MainActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aStoredAcceptanceGoesStraightToSplash() throws Exception {
        app.getSharedPreferences("prefs", 0).edit().putString("pol_status", "1").commit();
        Activity policy = Robolectric.buildActivity(Policy.class).setup().get();
        // With pol_status already stored, Policy must finish during setup and start Splash.
        assertTrue(policy.isFinishing());
        assertEquals(Splash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePrivacyPolicyScreenShowsTheBundledPage() throws Exception {
        Activity privacy = Robolectric.buildActivity(Privacypolicy.class).setup().get();
        assertEquals("file:///android_asset/privicy.html", ((WebView) content(privacy)).getUrl());
        // Checks that the asset exists and holds the app's page, by a phrase it contains.
        assertTrue(new String(app.getAssets().open("privicy.html").readAllBytes(), "UTF-8").contains("call log"));
    }
}
