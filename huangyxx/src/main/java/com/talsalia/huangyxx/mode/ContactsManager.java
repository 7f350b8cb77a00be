/*
 * Wraps a ContentResolver to look up and remove device contacts. DialActivity uses it to find the
 * called person's name, and DialMode uses it to find and delete earlier contacts with a fixed name
 * before adding a new one.
 */
package com.talsalia.huangyxx.mode;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

/**
 * 通讯录管理
 */
public class ContactsManager {
    private ContentResolver contentResolver;

    public ContactsManager(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * 通过号码获取联系人姓名, 没有时返回 ""
     */
    public String getContactName(String number) {
        String name = "";
        // Matches the stored number string exactly, so a number stored in a different format gives
        // no match. With several matches, the first row's name is used.
        Cursor cursor = contentResolver.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME},
                Phone.NUMBER + "=?", new String[]{number}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * 获取该名字的所有联系人id
     */
    public ArrayList<String> getContactIDs(String name) {
        ArrayList<String> ids = new ArrayList<>();
        // Each raw contact with exactly that primary display name contributes one id. The list is
        // empty when none match or when the query returns no cursor.
        Cursor cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[]{name}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * 删除联系人
     */
    public void deleteContact(String id) {
        contentResolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[]{id});
    }
}
