/*
 * Runs the app's home screen: a grid of five tiles and a bottom navigation bar, each routing to a
 * contacts, call log or SMS screen, a share sheet, a store page or a policy screen. Every route to
 * a data screen passes the same API-level gate. On API 23 to 28 a missing permission is requested
 * in-app through checkAndRequestPermissions. On 29 and up, permisison_alert sends the user to the
 * app settings page. Below 23 the screen opens at once. A blocked tile or item opens nothing, so
 * after granting the user must tap again, since onRequestPermissionsResult only reacts to a
 * denial.
 */
package com.peldatec.calllogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldatec.calllogs.cover.Simplekeymodall;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate and held by the grid adapter as the same list, so its order is the
     * order of the tiles.
     */
    List<Simplekeymodall> gridItems = new ArrayList<>();

    /**
     * Reads six permission states up front, then asks for the group named by str, matched without
     * case: "Contacts", "sms" or "Call Logs". A group is requested only if one of the permissions
     * checked for it is missing, and any other string requests nothing. The sms group checks
     * READ_SMS and READ_PHONE_STATE but asks for six permissions, adding the call log and contacts
     * ones. Every request uses code 123456, and the answer lands in onRequestPermissionsResult.
     * Callers reach this only on API 23 to 28, in line with the API 23 requirement of
     * requestPermissions.
     */
    @RequiresApi(api = 23)
    private void checkAndRequestPermissions(String str) {
        int readContacts = ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS");
        int writeContacts = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_CONTACTS");
        int readCallLog = ContextCompat.checkSelfPermission(this, "android.permission.READ_CALL_LOG");
        int writeCallLog = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_CALL_LOG");
        int readSms = ContextCompat.checkSelfPermission(this, "android.permission.READ_SMS");
        int readPhoneState = ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");
        if (str.equalsIgnoreCase("Contacts") && (readContacts != PackageManager.PERMISSION_GRANTED || writeContacts != PackageManager.PERMISSION_GRANTED || readPhoneState != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.READ_PHONE_STATE"}, 123456);
        }
        if (str.equalsIgnoreCase("sms") && (readSms != PackageManager.PERMISSION_GRANTED || readPhoneState != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{"android.permission.READ_SMS", "android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}, 123456);
        }
        if (str.equalsIgnoreCase("Call Logs") && (readCallLog != PackageManager.PERMISSION_GRANTED || writeCallLog != PackageManager.PERMISSION_GRANTED || readPhoneState != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.READ_PHONE_STATE"}, 123456);
        }
    }

    /**
     * Opens a Play Store search for the publisher through a market URI, which needs a store app
     * installed. If no activity handles it, the same intent is retried with its data swapped for
     * the web developer page. Only when that also finds no handler does a toast ask the user to
     * install the store app.
     */
    private void more_apps() {
        StringBuilder sb = new StringBuilder();
        sb.append("market://search?q=pub:");
        sb.append("Example Studio");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(sb.toString()));
        if (!MyStartActivity(intent)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("https://play.google.com/store/apps/dev?id=");
            sb2.append("YOUR_DEVELOPER_ID");
            intent.setData(Uri.parse(sb2.toString()));
            if (!MyStartActivity(intent)) {
                Toast.makeText(this, "Could not open Android Google PlayStore, please install the Google play app.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each of these helpers reports whether one permission is granted to this process or to the
     * process calling into it.
     */
    private boolean read_call_logs() {
        return checkCallingOrSelfPermission("android.permission.READ_CALL_LOG") == PackageManager.PERMISSION_GRANTED;
    }

    private boolean read_phone_state() {
        return checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
    }

    private boolean read_sms() {
        return checkCallingOrSelfPermission("android.permission.READ_SMS") == PackageManager.PERMISSION_GRANTED;
    }

    private boolean reda_contacts() {
        return checkCallingOrSelfPermission("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
    }

    private boolean write_call_logs() {
        return checkCallingOrSelfPermission("android.permission.WRITE_CALL_LOG") == PackageManager.PERMISSION_GRANTED;
    }

    private boolean write_contacts() {
        return checkCallingOrSelfPermission("android.permission.WRITE_CONTACTS") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Puts the given fragment into the contaner2 container under the tag "my", replacing what is
     * there. With i equal to 101, the current "my" fragment is first removed in its own
     * transaction, committed before the main one. obj must be a Fragment, because the casts throw
     * ClassCastException, which is not caught. Only IllegalStateException is swallowed, as thrown
     * for example by a commit after the activity has saved its state, and the call then returns
     * without any sign of it.
     */
    public void GenrateFragment(Object obj, int i) {
        try {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            if (i == 101) {
                supportFragmentManager.beginTransaction().remove(supportFragmentManager.findFragmentByTag("my")).commit();
            }
            beginTransaction.detach((Fragment) obj);
            beginTransaction.attach((Fragment) obj);
            beginTransaction.replace(R.id.contaner2, (Fragment) obj, "my");
            beginTransaction.commit();
        } catch (IllegalStateException unused) {
        }
    }

    /**
     * Wraps startActivity so callers can test for a missing handler: true once the intent was
     * started, false on ActivityNotFoundException. Other exceptions still propagate.
     */
    public boolean MyStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException unused) {
            return false;
        }
    }

    /**
     * Opens ContactsActivity from the bottom bar's home item; the grid's Contacts tile goes to a
     * different screen, Contacts, through the same checks. Both READ_CONTACTS and WRITE_CONTACTS
     * must be held. On API 23 to 28 a missing one triggers the "Contacts" request, which also asks
     * for READ_PHONE_STATE, and the method returns without opening anything. On API 29 and up the
     * settings dialog is shown instead. Below API 23 permissions are granted at install, so no
     * check is made.
     */
    void openContactsScreen() {
        Intent intent;
        if (VERSION.SDK_INT >= VERSION_CODES.M && VERSION.SDK_INT < VERSION_CODES.Q) {
            if (!reda_contacts() || !write_contacts()) {
                checkAndRequestPermissions("Contacts");
                return;
            } else {
                intent = new Intent(this, ContactsActivity.class);
            }
        } else if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            if (!reda_contacts() || !write_contacts()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Dear user , this application need some permissions to work. Please allow these permissions for app settings. Go to the apps setting-> Tap on permission-> enable  the permissions . ");
                permisison_alert(sb.toString());
                return;
            } else {
                intent = new Intent(this, ContactsActivity.class);
            }
        } else {
            intent = new Intent(this, ContactsActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Same gate as openContactsScreen, with READ_SMS as the only permission checked and
     * SmsListDisplayer as the target; the grid's Sms tile opens SMSbackup instead. The in-app
     * request goes through the "sms" group, so a user lacking READ_SMS is also asked for call log
     * and contacts access.
     */
    void openSmsScreen() {
        Intent intent;
        if (VERSION.SDK_INT >= VERSION_CODES.M && VERSION.SDK_INT < VERSION_CODES.Q) {
            if (!read_sms()) {
                checkAndRequestPermissions("sms");
                return;
            } else {
                intent = new Intent(this, SmsListDisplayer.class);
            }
        } else if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            if (!read_sms()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Dear user , this application need some permissions to work. Please allow these permissions for app settings. Go to the apps setting-> Tap on permission-> enable  the permissions . ");
                permisison_alert(sb.toString());
                return;
            } else {
                intent = new Intent(this, SmsListDisplayer.class);
            }
        } else {
            intent = new Intent(this, SmsListDisplayer.class);
        }
        startActivity(intent);
    }

    void shareApp() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        StringBuilder sb = new StringBuilder();
        sb.append("https://play.google.com/store/apps/details?id=");
        sb.append(getPackageName());
        intent.putExtra("android.intent.extra.TEXT", sb.toString());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.app_name)));
    }

    /**
     * Routes four bottom bar ids: home to the contacts screen, notifications to CalllogsDisplay,
     * share to the publisher store page and sms to the SMS screen. Handled ids return true, which
     * tells BottomNavigationView to show the item as selected, even when a permission check
     * stopped the screen from opening.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            Intent intent;
            switch (menuItem.getItemId()) {
                case R.id.navigation_home:
                    MainActivity.this.openContactsScreen();
                    return true;
                case R.id.navigation_notifications:
                    // The call log gate needs both READ_CALL_LOG and WRITE_CALL_LOG and is written
                    // out inline here. The grid's Call Logs tile repeats it but opens
                    // CalllogActivity.
                    if (VERSION.SDK_INT >= VERSION_CODES.M && VERSION.SDK_INT < VERSION_CODES.Q) {
                        if (!MainActivity.this.write_call_logs() || !MainActivity.this.read_call_logs()) {
                            MainActivity.this.checkAndRequestPermissions("Call Logs");
                            return true;
                        }
                        intent = new Intent(MainActivity.this, CalllogsDisplay.class);
                    } else if (VERSION.SDK_INT >= VERSION_CODES.Q) {
                        if (!MainActivity.this.write_call_logs() || !MainActivity.this.read_call_logs()) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("Dear user , this application need some permissions to work. Please allow these permissions for app settings. Go to the apps setting-> Tap on permission-> enable  the permissions . ");
                            MainActivity.this.permisison_alert(sb.toString());
                            return true;
                        }
                        intent = new Intent(MainActivity.this, CalllogsDisplay.class);
                    } else {
                        intent = new Intent(MainActivity.this, CalllogsDisplay.class);
                    }
                    MainActivity.this.startActivity(intent);
                    return true;
                case R.id.share:
                    MainActivity.this.more_apps();
                    return true;
                case R.id.sms:
                    MainActivity.this.openSmsScreen();
                    return true;
                default:
                    // Returning false leaves the current selection unchanged for any id not
                    // listed.
                    return false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        ((BottomNavigationView) findViewById(R.id.nav_view)).setOnNavigationItemSelectedListener(this.mOnNavigationItemSelectedListener);
        setTitle("Call log Manager");
        // getExternalFilesDir creates the requested folder under the app's external files area
        // when it is missing. These three calls are made only for that side effect, and their
        // returned paths are ignored. They may return null, for example when external storage is
        // not mounted, which changes nothing here since the result is not read.
        getExternalFilesDir("/Callmanager/contacts");
        getExternalFilesDir("/Callmanager/calllogs");
        getExternalFilesDir("/Callmanager/sms");
        GridView gridView = (GridView) findViewById(R.id.grid);
        // These names must keep matching the equalsIgnoreCase checks in CutomList's click handler.
        this.gridItems.add(new Simplekeymodall("Contacts", R.drawable.ic_outline_perm_contact_calendar_24newsss));
        this.gridItems.add(new Simplekeymodall("Call Logs", R.drawable.ic_outline_call_split_24));
        this.gridItems.add(new Simplekeymodall("Sms", R.drawable.ic_outline_sms_24));
        this.gridItems.add(new Simplekeymodall("Share", R.drawable.ic_menu_share));
        this.gridItems.add(new Simplekeymodall("Privacy Policy", R.drawable.ic_outline_policy_24));
        // The adapter keeps this activity for inflating tiles and starting screens.
        gridView.setAdapter(new CutomList(this, this.gridItems));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated options menu show.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    /**
     * The share id opens the share chooser here, while the same id in the bottom bar opens the
     * publisher's store page. Feedback opens the store page, or its web page when no app handles
     * market URIs, and nothing when no app handles either.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.share) {
            shareApp();
            return true;
        } else if (itemId != R.id.feedback) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()));
            if (!MyStartActivity(intent)) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                MyStartActivity(intent);
            }
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // An interrupted request delivers empty arrays and counts as cancelled
        boolean denied = iArr.length > 0 && iArr[0] != PackageManager.PERMISSION_GRANTED;
        // Neither the request code nor any result past the first is read, so a denial of the first
        // permission in any request opens this app's settings page. For the Contacts group that
        // first permission is READ_CONTACTS, so denying only WRITE_CONTACTS opens nothing. The URI
        // has the form package:com.peldatec.calllogs, which the details settings screen takes.
        if (denied) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
            Toast.makeText(this, "user deny the permissions", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog that back and outside taps cannot dismiss, so the user must choose. Yes opens
     * this app's settings page, and No just closes it. The caller's text is followed by a fixed
     * sentence about storage permission. The dialog grants nothing itself, and the blocked screen
     * is not reopened afterwards.
     */
    public void permisison_alert(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Grant Permissions");
        builder.setCancelable(false);
        builder.setMessage(str + " Please never forgot to enable storage permission. This permission is important to store backup files in your device");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                MainActivity.this.startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Grid adapter over gridItems. getView inflates a fresh tile on every call without reusing the
     * passed view, and getItem returns the position rather than the entry. Clicks are routed by
     * the tile's name, so an entry whose name matches none of the checks gets a tile that does
     * nothing.
     */
    public class CutomList extends BaseAdapter {
        Context context;
        List<Simplekeymodall> items;
        LayoutInflater inflater;

        @Override
        public long getItemId(int i) {
            return i;
        }

        public CutomList(Activity activity, List<Simplekeymodall> list) {
            this.items = list;
            this.context = activity;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // With a null parent, the layout parameters declared on the root of grid_llts are not
            // applied.
            View inflate = this.inflater.inflate(R.layout.grid_llts, null);
            Simplekeymodall simplekeymodall = this.items.get(i);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.imgs);
            TextView textView = (TextView) inflate.findViewById(R.id.txt);
            imageView.setImageResource(simplekeymodall.getImg());
            textView.setText(simplekeymodall.getName());
            // The listener captures the position i and re-reads the name at that position on each
            // click. The five checks are separate ifs, so exactly one matches for each name added
            // in onCreate and none matches for any other.
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // The Sms tile opens SMSbackup, gated like openSmsScreen: on API 23 to 28 a
                    // missing READ_SMS triggers the "sms" request, and on 29 and up the settings
                    // dialog is shown.
                    if (CutomList.this.items.get(i).getName().equalsIgnoreCase("Sms")) {
                        if (VERSION.SDK_INT >= VERSION_CODES.M && VERSION.SDK_INT < VERSION_CODES.Q) {
                            if (!MainActivity.this.read_sms()) {
                                MainActivity.this.checkAndRequestPermissions("sms");
                            } else {
                                intent = new Intent(CutomList.this.context, SMSbackup.class);
                                CutomList.this.context.startActivity(intent);
                            }
                        } else if (VERSION.SDK_INT >= VERSION_CODES.Q) {
                            if (!MainActivity.this.read_sms()) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("Dear user , this application need some permissions to work. Please allow these permissions for app settings. Go to the apps setting-> Tap on permission-> enable  the permissions . ");
                                MainActivity.this.permisison_alert(sb.toString());
                            } else {
                                intent = new Intent(CutomList.this.context, SMSbackup.class);
                                CutomList.this.context.startActivity(intent);
                            }
                        } else {
                            intent = new Intent(CutomList.this.context, SMSbackup.class);
                            CutomList.this.context.startActivity(intent);
                        }
                    }
                    // The Call Logs tile opens CalllogActivity and needs both call log
                    // permissions.
                    if (CutomList.this.items.get(i).getName().equalsIgnoreCase("Call Logs")) {
                        if (VERSION.SDK_INT >= VERSION_CODES.M && VERSION.SDK_INT < VERSION_CODES.Q) {
                            if (!MainActivity.this.write_call_logs() || !MainActivity.this.read_call_logs()) {
                                MainActivity.this.checkAndRequestPermissions("Call Logs");
                            } else {
                                intent = new Intent(CutomList.this.context, CalllogActivity.class);
                                CutomList.this.context.startActivity(intent);
                            }
                        } else if (VERSION.SDK_INT >= VERSION_CODES.Q) {
                            if (!MainActivity.this.write_call_logs() || !MainActivity.this.read_call_logs()) {
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("Dear user , this application need some permissions to work. Please allow these permissions for app settings. Go to the apps setting-> Tap on permission-> enable  the permissions . ");
                                MainActivity.this.permisison_alert(sb2.toString());
                            } else {
                                intent = new Intent(CutomList.this.context, CalllogActivity.class);
                                CutomList.this.context.startActivity(intent);
                            }
                        } else {
                            intent = new Intent(CutomList.this.context, CalllogActivity.class);
                            CutomList.this.context.startActivity(intent);
                        }
                    }
                    // The Contacts tile opens Contacts and needs both contacts permissions.
                    if (CutomList.this.items.get(i).getName().equalsIgnoreCase("Contacts")) {
                        if (VERSION.SDK_INT >= VERSION_CODES.M && VERSION.SDK_INT < VERSION_CODES.Q) {
                            if (!MainActivity.this.reda_contacts() || !MainActivity.this.write_contacts()) {
                                MainActivity.this.checkAndRequestPermissions("Contacts");
                            } else {
                                intent = new Intent(CutomList.this.context, Contacts.class);
                                CutomList.this.context.startActivity(intent);
                            }
                        } else if (VERSION.SDK_INT >= VERSION_CODES.Q) {
                            if (!MainActivity.this.reda_contacts() || !MainActivity.this.write_contacts()) {
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append("Dear user , this application need some permissions to work. Please allow these permissions for app settings. Go to the apps setting-> Tap on permission-> enable  the permissions . ");
                                MainActivity.this.permisison_alert(sb3.toString());
                            } else {
                                intent = new Intent(CutomList.this.context, Contacts.class);
                                CutomList.this.context.startActivity(intent);
                            }
                        } else {
                            intent = new Intent(CutomList.this.context, Contacts.class);
                            CutomList.this.context.startActivity(intent);
                        }
                    }
                    // These tiles need no permission.
                    if (CutomList.this.items.get(i).getName().equalsIgnoreCase("Share")) {
                        MainActivity.this.shareApp();
                    }
                    // Privacy Policy opens Privacypolicy with no check.
                    if (CutomList.this.items.get(i).getName().equalsIgnoreCase("Privacy Policy")) {
                        intent = new Intent(CutomList.this.context, Privacypolicy.class);
                        CutomList.this.context.startActivity(intent);
                    }
                }
            });
            return inflate;
        }
    }
}
