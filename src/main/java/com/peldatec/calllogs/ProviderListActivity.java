/*
 * Reads one provider table into a list and into json, and can add a Backup button that saves that
 * json. Subclasses call load after super.onCreate, which has set listView, and load calls their
 * rowText once per row. showBackup reads json only on click, so the file holds whatever the latest
 * load left there.
 */
package com.peldatec.calllogs;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one table of the phone's providers, newest first. Like PhonebookFragment's contactsJson,
 * json holds {key: [{column: value, ...}, ...]} after each load.
 */
public abstract class ProviderListActivity extends AppCompatActivity {
    ListView listView;
    JSONObject json = new JSONObject();

    /**
     * The text that the list shows for one row.
     */
    abstract String rowText(JSONObject row);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_list);
        this.listView = (ListView) findViewById(R.id.list);
    }

    /**
     * A SecurityException or a null cursor leaves the list and the key's array empty.
     */
    void load(String key, Uri uri, String... columns) {
        JSONArray array = new JSONArray();
        List<String> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorts on a date column, which load assumes every queried table has. A missing
            // permission throws here and is swallowed, leaving cursor null.
            cursor = getContentResolver().query(uri, columns, null, null, "date DESC");
        } catch (SecurityException e) {
        }
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < columns.length; i++) {
                        // Cursor index i matches columns[i] because the same array is the
                        // projection. SQL nulls become JSONObject.NULL so rowText can test isNull;
                        // every other value is stored as a string, such as date "1765886400000".
                        row.put(columns[i], cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
                    }
                    array.put(row);
                    rows.add(rowText(row));
                }
            }
            // Runs even with a null cursor, so the key maps to an array, empty at worst, and a
            // later Backup still writes it.
            this.json.put(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Set after the try, so a failed query leaves an empty list rather than the old one.
        this.listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    static String date(JSONObject row) {
        // optLong parses the stored string of epoch milliseconds; a missing or unparsable date
        // gives 0, the epoch itself.
        return DateFormat.getDateTimeInstance().format(new Date(row.optLong("date")));
    }

    /**
     * Shows the Backup button, which writes json to Callmanager/key/key.json in the external
     * files dir and says where in a toast.
     */
    static void showBackup(final Activity activity, final String key, final JSONObject json) {
        Button button = (Button) activity.findViewById(R.id.backup);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getExternalFilesDir creates the Callmanager/key folder when needed, giving for
                // key sms a file files/Callmanager/sms/sms.json.
                File file = new File(activity.getExternalFilesDir("/Callmanager/" + key), key + ".json");
                try (FileWriter writer = new FileWriter(file)) {
                    writer.write(json.toString());
                    Toast.makeText(activity, "Backup saved to " + file.getPath(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(activity, "Backup failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
