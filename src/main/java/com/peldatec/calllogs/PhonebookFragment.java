/*
 * Lists the device's phone contacts by name, each row with a button that opens the dialer on that
 * contact's number. onCreateView loads the list straight away when READ_CONTACTS is held.
 * Otherwise it requests the permission and loads later from onRequestPermissionsResult once
 * granted. Loading queries phone rows sorted by name, drops repeated normalized numbers, fills the
 * shared contacts list, mirrors it into contactsJson and sets a new adapter on listView.
 */
package com.peldatec.calllogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhonebookFragment extends Fragment {
    ListView listView;
    /**
     * Cleared and refilled on each load; the adapter holds this same list.
     */
    List<ContactsModal> contacts = new ArrayList<>();
    /**
     * The code of the contacts request that getcontactpermissions makes and
     * onRequestPermissionsResult answers.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Each load overwrites its "contacts" key with an array of objects holding name and
     * contact_number, in list order.
     */
    JSONObject contactsJson = new JSONObject();

    /**
     * Row adapter that recycles views through ViewHolder; getItem returns the position, not the
     * contact.
     */
    public class CutomList extends BaseAdapter {
        Context context;
        List<ContactsModal> items = new ArrayList<>();
        LayoutInflater inflater;

        @Override
        public long getItemId(int i) {
            return i;
        }

        public CutomList(Activity activity, List<ContactsModal> list) {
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.nbyu_cust_row, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                viewHolder.call = (Button) view.findViewById(R.id.callbtn);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final ContactsModal contactsModal = this.items.get(i);
            viewHolder.name.setText(contactsModal.getName());
            // The listener is set on every bind, not only when the row is created. A recycled row
            // therefore dials its current contact rather than the one it first showed.
            viewHolder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhonebookFragment.this.dialContactPhone(contactsModal.getNumber());
                }
            });
            return view;
        }
    }

    private static class ViewHolder {
        public Button call;
        public TextView name;
    }

    /**
     * Needs the fragment to be attached, since getActivity is dereferenced.
     */
    private boolean checkREAD_CONTACTSPermission() {
        return getActivity().checkCallingOrSelfPermission("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * ACTION_DIAL only fills the number into the dialer and leaves placing the call to the user,
     * so no call permission is needed.
     */
    private void dialContactPhone(String str) {
        startActivity(new Intent("android.intent.action.DIAL", Uri.fromParts("tel", str, null)));
    }

    private void doSomethingForEachUniquePhoneNumber(Context context) {
        this.contacts.clear();
        JSONArray contactsArray = new JSONArray();
        String[] projection = {"display_name", "data1", "data4"};
        Cursor cursor = null;
        try {
            // A SecurityException leaves cursor null. The list then gets an empty adapter.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "display_name ASC");
        } catch (SecurityException e) {
        }
        if (cursor != null) {
            try {
                // data4 holds the normalized number; keep one entry per number
                HashSet<String> numbers = new HashSet<>();
                // The three indexes are looked up once before the loop, and all three columns are
                // in the projection. For example, rows for Ann with 555 0100 and Bob with (555)
                // 0100 that share the normalized value +15550100 give one entry, Ann's, because
                // the query sorts by display name.
                int normalizedColumn = cursor.getColumnIndex("data4");
                int nameColumn = cursor.getColumnIndex("display_name");
                int numberColumn = cursor.getColumnIndex("data1");
                while (cursor.moveToNext()) {
                    String normalizedNumber = cursor.getString(normalizedColumn);
                    // The first row per normalized number wins in name order. Rows without a
                    // normalized number are all kept.
                    if (normalizedNumber == null || numbers.add(normalizedNumber)) {
                        this.contacts.add(new ContactsModal(cursor.getString(nameColumn), cursor.getString(numberColumn), 0));
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
        }
        // Building the JSON and setting the adapter share one try. A JSONException therefore
        // leaves listView without a new adapter, although contacts has already been refilled.
        try {
            for (ContactsModal contact : this.contacts) {
                JSONObject contactObject = new JSONObject();
                contactObject.put("name", contact.getName());
                contactObject.put("contact_number", contact.getNumber());
                contactsArray.put(contactObject);
            }
            this.contactsJson.put("contacts", contactsArray);
            this.listView.setAdapter(new CutomList(getActivity(), this.contacts));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getcontactpermissions() {
        // Asks only when READ_CONTACTS is missing, using REQUEST_CODE_ASK_PERMISSIONS so
        // onRequestPermissionsResult can tell this request apart.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_phonebook, viewGroup, false);
        this.listView = (ListView) inflate.findViewById(R.id.list);
        // The query runs on the main thread while the view is being created.
        if (checkREAD_CONTACTSPermission()) {
            doSomethingForEachUniquePhoneNumber(getActivity());
        } else {
            getcontactpermissions();
        }
        return inflate;
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // Results for other request codes go to the default handling.
        if (i != REQUEST_CODE_ASK_PERMISSIONS) {
            super.onRequestPermissionsResult(i, strArr, iArr);
            return;
        }
        // An interrupted request delivers empty arrays and counts as not granted
        boolean granted = iArr.length > 0 && iArr[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            doSomethingForEachUniquePhoneNumber(getActivity());
        } else {
            Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }
}
