package com.peldatec.calllogs;

import android.os.Bundle;

/**
 * The SMS list with a Backup button that writes Callmanager/sms/sms.json.
 */
public class SMSbackup extends SmsListDisplayer {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showBackup(this, "sms", this.json);
    }
}
