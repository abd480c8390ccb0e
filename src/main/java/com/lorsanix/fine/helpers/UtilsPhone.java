/*
 * Reads the device's phone book through the content resolver. getPhoneContacts turns every phone
 * row into an unsaved ContactsModel that carries its number and display name, and getContactName
 * looks up one number through the PhoneLookup filter URI. Both close their cursor with
 * try-with-resources and treat a null cursor as no rows.
 */
package com.lorsanix.fine.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.models.users.contacts.ContactsModel;

import java.util.ArrayList;
import java.util.List;

public class UtilsPhone {

    /**
     * The phone book's numbers, each with its name.
     */
    public static List<ContactsModel> getPhoneContacts() {
        List<ContactsModel> contacts = new ArrayList<>();
        // The application context is used, so no caller context is needed; there is one row per
        // phone number, so a person with two numbers yields two contacts.
        try (Cursor cursor = WhatsCloneApplication.getContext().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.NUMBER, Phone.DISPLAY_NAME}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ContactsModel contact = new ContactsModel();
                // Columns are read by position in projection order: the number at 0, the name at
                // 1.
                contact.setPhone(cursor.getString(0));
                contact.setUsername(cursor.getString(1));
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * The phone book's name for that number, or null.
     */
    public static String getContactName(Context context, String phone) {
        // The number is URI-encoded so characters such as + or spaces stay inside one path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // Only the first match is used; no match or a null cursor gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
