package com.peldatec.calllogs;

import android.os.Bundle;
import android.provider.Telephony;

import org.json.JSONObject;

/**
 * The phone's SMS messages, newest first: the address, the body and the date.
 */
public class SmsListDisplayer extends ProviderListActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        load("sms", Telephony.Sms.CONTENT_URI, "address", "body", "date", "type");
    }

    @Override
    String rowText(JSONObject row) {
        return row.optString("address") + "\n" + row.optString("body") + "\n" + date(row);
    }
}
