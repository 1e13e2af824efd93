package com.peldatec.calllogs;

import android.os.Bundle;

/**
 * The call-log list with a Backup button that writes Callmanager/calllogs/calllogs.json.
 */
public class CalllogActivity extends CalllogsDisplay {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showBackup(this, "calllogs", this.json);
    }
}
