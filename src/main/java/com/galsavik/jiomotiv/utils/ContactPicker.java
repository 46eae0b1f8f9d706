/*
 * Opens the system picker for a phone contact and returns the chosen name and number to a React
 * Native callback. The two-argument constructor stores the callback and activity in static fields
 * and starts the pick with request code 1000. The host must later route the activity result to
 * onActivityResult, which hands it to handleActivityResult. Because the fields are static, a newer
 * picker replaces an older one's callback, and an instance made with the empty constructor answers
 * with whatever was stored last.
 */
package com.galsavik.jiomotiv.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.galsavik.jiomotiv.fcm.ActivityResultListener;

public class ContactPicker implements ActivityResultListener {
    public static Callback callback;
    public static Activity activity;
    static WritableMap contactMap;

    int resultState = 0;

    public ContactPicker() {
    }

    public ContactPicker(Callback manageImagesCallback, Activity activity) {

        this.activity = activity;
        this.callback = manageImagesCallback;
        Log.d("MODULE", "inside pickContact**&&1000");
        Uri uri = Uri.parse("content://contacts");

        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        // Request code 1000 must match the check in handleActivityResult, or the result is
        // ignored.
        this.activity.startActivityForResult(intent, 1000);
    }

    private WritableMap createMessage(String messageContent) {
        WritableMap message = Arguments.createMap();
        message.putString("message", messageContent);
        return message;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MODULE", "inside handleActivityResultForContact &&&");
        handleActivityResult(requestCode, resultCode, data);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MODULE", "inside handleActivityResult" + requestCode + resultCode);
        // Without a stored activity there is no content resolver to query, so the result is
        // reported as unhandled.
        if (activity == null) {
            return false;
        }
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                Uri result = data.getData();
                // The returned URI points at the picked phone row; its first cursor row supplies
                // both NUMBER and DISPLAY_NAME.
                Cursor cursor = activity.getContentResolver().query(result, null,
                        null, null, null);
                cursor.moveToFirst();
                // column index of the phone number
                int phoneIndex = cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER);
                // column index of the contact name
                int nameIndex = cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                String phone = cursor.getString(phoneIndex);

                String fullname = cursor.getString(nameIndex);
                cursor.close();

                contactMap = Arguments.createMap();
                contactMap.putString("name", fullname);
                contactMap.putString("phoneNumbers", phone);

                resultState = 1;
                if (this.resultState == 1) {
                    // Success passes null as the error and a map with keys name and phoneNumbers,
                    // the same error-first order the cancel branch uses.
                    this.callback.invoke(null, contactMap);
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("MODULE", "inside RESULT_CANCELED");
                this.callback.invoke(createMessage("user canceled"), null);
            }
        }
        // True is returned for any request code once an activity is set, even when the code is not
        // 1000.
        return true;
    }
}
