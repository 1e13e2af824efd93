/*
 * Inflates the contacts layout and keeps the PhonebookFragment it declares, so subclasses such as
 * Contacts can reach its data after onCreate.
 */
package com.peldatec.calllogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts PhonebookFragment, which its layout holds.
 */
public class ContactsActivity extends AppCompatActivity {
    PhonebookFragment phonebookFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_contacts);
        // Must follow setContentView, since the fragment is created when the layout is inflated.
        this.phonebookFragment = (PhonebookFragment) getSupportFragmentManager().findFragmentById(R.id.phonebook);
    }
}
