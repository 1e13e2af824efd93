/*
 * Drives the app under Robolectric in a single JUnit test. run fills the providers from the data
 * file, grants permissions unless denied and launches the app. For each tap label it calls tap,
 * then follow to open any activity the tap started, then print. The toasts field carries the
 * shown-toast count from one print to the next, so each step reports only a toast that is new.
 */
package com.peldatec.calllogs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start harness (a stand-in for a phone running the app): it registers PhoneProvider for the
 * contacts, call-log and SMS authorities, inserts the rows of a data file (stubs/phone.json, or
 * -Dphone.data=FILE: an object keyed by content URI, each an array of column-to-value rows),
 * grants the manifest's permissions (unless -Dphone.deny=true), starts the launcher activity and
 * taps each label of -Dtaps in turn, following the app's own activities. "bar:X" and "menu:X" pick
 * the bottom-bar or options-menu item where a view shows the same text. After each step it prints
 * the screen, an open dialog, a new toast, intents sent outside the app and the files under the
 * external files dir, and saves the screen as target/phone/N.png.
 * Its name keeps surefire's default run from picking it up: mvn -q test -Dtest=Phone -Dtaps=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    static final int[] BUTTONS = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
    int toasts;

    /** Registers the stand-in providers and inserts the rows of the data file at path. */
    static void fill(String path) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String authority : new String[]{"com.android.contacts", "call_log", "sms"}) {
            Robolectric.setupContentProvider(PhoneProvider.class, authority);
        }
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        for (Iterator<String> uris = data.keys(); uris.hasNext(); ) {
            String uri = uris.next();
            JSONArray rows = data.getJSONArray(uri);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = row.get(key);
                    if (value instanceof Number) {
                        // longValue cuts a fractional JSON number to its whole part, and booleans
                        // and nested values are stored as their text.
                        values.put(key, ((Number) value).longValue());
                    } else {
                        values.put(key, value.toString());
                    }
                }
                app.getContentResolver().insert(Uri.parse(uri), values);
            }
        }
    }

    /** Grants every permission that the manifest asks for, as a user who allowed them in settings. */
    static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Each activity is built and resumed fresh, and the one before it is neither paused nor
        // stopped, unlike on a phone, where starting an activity pauses the one below it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the manifest's launcher activity as the phone's home screen does, and follows it. */
    static Activity launch(List<String> outside) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), outside);
    }

    /** Runs what the main looper holds, then starts each activity of this app that was started. */
    static Activity follow(Activity current, List<String> outside) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                return current;
            }
            // An intent with no component always counts as outside here, even one that a phone
            // would resolve to an activity of this app; outside intents are recorded, not started.
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                current = start(next);
            } else {
                outside.add(describe(next));
            }
        }
    }

    static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            sb.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            sb.append(" type=").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                sb.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return sb.toString();
    }

    /** Taps what shows label: a dialog button, a view, a bottom-bar item or an options-menu item. */
    static void tap(Activity activity, String label) {
        String where = label.contains(":") ? label.substring(0, label.indexOf(':')) : "";
        String text = label.substring(label.indexOf(':') + 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (where.isEmpty() && dialog != null && dialog.isShowing()) {
            for (int which : BUTTONS) {
                if (dialog.getButton(which) != null && text.contentEquals(dialog.getButton(which).getText())) {
                    dialog.getButton(which).performClick();
                    return;
                }
            }
        }
        View view = where.isEmpty() ? find(activity.getWindow().getDecorView(), text) : null;
        if (view != null) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
            return;
        }
        View bar = activity.findViewById(R.id.nav_view);
        if (!where.equals("menu") && bar instanceof BottomNavigationView) {
            MenuItem item = item(((BottomNavigationView) bar).getMenu(), text);
            if (item != null) {
                ((BottomNavigationView) bar).setSelectedItemId(item.getItemId());
                return;
            }
        }
        // Only onCreateOptionsMenu fills this menu. Unlike on a phone, onPrepareOptionsMenu is
        // never called, so items that it hides or changes still show as first created.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        MenuItem item = item(menu, text);
        if (item == null) {
            throw new AssertionError("nothing on " + activity.getClass().getSimpleName() + " shows " + label);
        }
        activity.onOptionsItemSelected(item);
    }

    static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The first shown TextView with the text, outside the bottom bar; grid and list rows count. */
    static View find(View view, String text) {
        if (!view.isShown() || view instanceof BottomNavigationView) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that show, a line per list row; rows are built from the adapter. */
    static void texts(View view, boolean attached, List<String> out) {
        if (attached ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof WebView) {
            out.add("page " + ((WebView) view).getUrl());
        } else if (view instanceof BottomNavigationView) {
            Menu menu = ((BottomNavigationView) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                out.add("bar: " + menu.getItem(i).getTitle());
            }
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> row = new ArrayList<>();
                texts(adapter.getView(i, null, (ViewGroup) view), false, row);
                out.add("row: " + String.join(" | ", row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), attached, out);
            }
        }
    }

    void print(int step, Activity activity, List<String> outside) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> out = new ArrayList<>();
        texts(decor, true, out);
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        for (String line : out) {
            System.out.println("  " + line);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            for (int which : BUTTONS) {
                if (dialog.getButton(which) != null && dialog.getButton(which).getText().length() > 0) {
                    System.out.println("  dialog button: " + dialog.getButton(which).getText());
                }
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String intent : outside) {
            System.out.println("  intent out: " + intent);
        }
        files(activity.getExternalFilesDir(null));
        new File("target/phone").mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/phone/" + step + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    static void files(File dir) throws Exception {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                files(file);
            } else {
                System.out.println("  file " + file + ": " + new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        }
    }

    @Test
    public void run() throws Exception {
        fill(System.getProperty("phone.data", "stubs/phone.json"));
        if (!Boolean.getBoolean("phone.deny")) {
            grantAll();
        }
        List<String> outside = new ArrayList<>();
        Activity activity = launch(outside);
        print(0, activity, outside);
        int step = 0;
        for (String label : System.getProperty("taps", "").split(",")) {
            if (!label.trim().isEmpty()) {
                outside.clear();
                tap(activity, label.trim());
                activity = follow(activity, outside);
                print(++step, activity, outside);
            }
        }
    }
}
