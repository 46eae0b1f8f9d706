// Stand-in for Play services' com.google.android.gms.auth.api.phone.SmsRetrieverClient. Play services
// would now wait for an SMS and broadcast SMS_RETRIEVED_ACTION; here the start succeeds at once and
// the senders asked for are kept in consentRequests (null = any sender).
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class SmsRetrieverClient {
    public static final List<String> consentRequests = new ArrayList<>();

    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        consentRequests.add(senderPhoneNumber);
        return new Task<>(null, null);
    }
}
