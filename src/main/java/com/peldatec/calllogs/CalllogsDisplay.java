package com.peldatec.calllogs;

import android.os.Bundle;
import android.provider.CallLog;

import org.json.JSONObject;

/**
 * The phone's call log, newest first: the number or its cached name, the type, date and duration.
 */
public class CalllogsDisplay extends ProviderListActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        load("calllogs", CallLog.Calls.CONTENT_URI, "number", "name", "type", "date", "duration");
    }

    @Override
    String rowText(JSONObject row) {
        String type = row.optString("type");
        // CallLog.Calls types: 1 incoming, 2 outgoing, 3 missed.
        String word = "1".equals(type) ? "Incoming" : "2".equals(type) ? "Outgoing" : "3".equals(type) ? "Missed" : type;
        String who = row.isNull("name") ? row.optString("number") : row.optString("name");
        return who + "\n" + word + ", " + date(row) + ", " + row.optString("duration") + " s";
    }
}
