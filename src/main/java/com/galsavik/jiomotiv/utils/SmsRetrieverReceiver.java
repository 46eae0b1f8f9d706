/*
 * Receives SMS Retriever broadcasts and passes the outcome to the listener stored in the public
 * field. On success the listener gets the consent intent to show the user; on timeout it gets a
 * bare callback. Other actions and status codes produce no callback.
 */
package com.galsavik.jiomotiv.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsRetrieverReceiver extends BroadcastReceiver {
    /**
     * Must be set before a broadcast arrives; a null listener throws on either handled status.
     */
    public SmsRetrieverListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status =
                    (Status) extras.get(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_STATUS);

            switch(status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get consent intent
                    Intent consentIntent = extras.getParcelable(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_CONSENT_INTENT);
                    listener.onConsentIntent(consentIntent);
                    break;
                case CommonStatusCodes.TIMEOUT:
                    listener.onTimeout();
                    break;
            }
        }
    }

    public interface SmsRetrieverListener {
        void onConsentIntent(Intent intent);
        void onTimeout();
    }
}
