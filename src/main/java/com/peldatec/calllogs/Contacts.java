package com.peldatec.calllogs;

import android.os.Bundle;

/**
 * The phonebook with a Backup button that writes the fragment's contactsJson to
 * Callmanager/contacts/contacts.json.
 */
public class Contacts extends ContactsActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ProviderListActivity.showBackup(this, "contacts", this.phonebookFragment.contactsJson);
    }
}
