/*
 * Runs `FCMModule.pickContact` through MainActivity's result handling and a test ContentProvider
 * registered under the contacts authority. Before each test the activity is started, queued
 * main-thread work runs, and `pickContact` is called with a recording callback; the ACTION_PICK
 * intent it starts is then captured. Each test delivers a result to the activity. An OK result
 * with a row URI must reach the callback with a null error and a map of name and number. A
 * cancelled result must give an error map reading "user canceled" and a null second argument.
 */
package com.galsavik.jiomotiv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.WritableMap;
import com.galsavik.jiomotiv.fcm.FCMModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** FCMModule.pickContact through MainActivity's results and the contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {
    /** The device's contacts provider: phone rows, each queried by its own URI. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Rows are kept in insert order; row n gets id n, and a query looks the row up by that id.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the list size after adding, so the first insert gets 1 and the second gets
            // 2.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the URI's id selects the row, and projection, selection and order are ignored.
            // Each query therefore returns exactly one row with id, name and number, and an id
            // with no row throws.
            ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{ContentUris.parseId(uri), row.get(Phone.DISPLAY_NAME), row.get(Phone.NUMBER)});
            return cursor;
        }

        @Override public String getType(Uri uri) { return Phone.CONTENT_ITEM_TYPE; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final CallbackImpl callback = new CallbackImpl();
    private MainActivity activity;
    private ShadowActivity.IntentForResult picker;

    @Before
    public void pick() {
        // Registering under the contacts authority makes contact URIs resolve to this provider.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Runs queued main-thread work before the current React context is read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                .getNativeModule(FCMModule.class).pickContact(callback);
        picker = shadowOf(activity).getNextStartedActivityForResult();
        // `pickContact` starts an ACTION_PICK over the phone content type for result code 1000.
        assertEquals(1000, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(Phone.CONTENT_TYPE, picker.intent.getType());
    }

    private Uri contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        return app.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    @Test
    public void pickedContactRowReachesCallback() {
        contact("Asha Rao", "+91 98200 11111");
        // The second contact is the one picked, so the code must read row 2 rather than just the
        // first row.
        Uri picked = contact("Vikram Singh", "+91 98200 22222");
        // Sending the result against the picker's intent routes it to the request the activity
        // started.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(1, callback.calls.size());
        // The first callback argument is the error, null here; the second is a map of name and
        // phoneNumbers.
        assertNull(callback.calls.get(0)[0]);
        assertEquals("{name=Vikram Singh, phoneNumbers=+91 98200 22222}",
                String.valueOf(((WritableMap) callback.calls.get(0)[1]).toHashMap()));
    }

    @Test
    public void cancelledPickReportsUserCanceled() {
        // A cancelled pick arrives with no data intent.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        assertEquals(1, callback.calls.size());
        // Cancelling fills only the error argument, with the message "user canceled".
        assertEquals("user canceled", ((WritableMap) callback.calls.get(0)[0]).getString("message"));
        assertNull(callback.calls.get(0)[1]);
    }
}
