// Stand-in for iFlytek MSC's ContactManager (not on Maven Central): reads the device contacts' names
// (ContactsContract) on a worker thread and reports them one a line, with whether they changed since
// the last query (kept in preferences), on the main thread.
package com.iflytek.cloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

public class ContactManager {
    private final Context context;
    private final ContactListener listener;

    private ContactManager(Context context, ContactListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public static ContactManager createManager(Context context, ContactListener listener) {
        return new ContactManager(context, listener);
    }

    public void asyncQueryAllContactsName() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                Cursor c = null;
                try {
                    c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                            new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                    while (c != null && c.moveToNext()) {
                        String name = c.getString(0);
                        if (name != null && !name.trim().isEmpty()) sb.append(name.trim()).append('\n');
                    }
                } catch (RuntimeException e) {
                    android.util.Log.w("ContactManager", "contacts not read: " + e);
                } finally {
                    if (c != null) c.close();
                }
                final String names = sb.toString();
                SharedPreferences sp = context.getSharedPreferences("iflytek_contacts", Context.MODE_PRIVATE);
                final boolean changed = !names.equals(sp.getString("names", null));
                sp.edit().putString("names", names).apply();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onContactQueryFinish(names, changed);
                    }
                });
            }
        }, "ContactManager").start();
    }

    public interface ContactListener {
        void onContactQueryFinish(String contactInfos, boolean changeFlag);
    }
}
