/*
 * Stand-in for Google's push service (the GCM connection server together with the device's Google
 * services), which can't be had here. It is not part of the GCM client library: GCMRegistrar reaches
 * it inside the app's process. It issues a registration id to each application and sender list and
 * answers with the REGISTRATION broadcast; a message given to deliver goes to the application that
 * holds the id as the RECEIVE broadcast, both as the real service sends them.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PushService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_ERROR = "error";
    public static final String ERROR_INVALID_SENDER = "INVALID_SENDER";

    /** Issued ids by application package and sender list, and the package each id belongs to. */
    private static final Map<String, String> idsByRegistration = new HashMap<String, String>();
    private static final Map<String, String> packagesById = new HashMap<String, String>();

    private PushService() {
    }

    /**
     * Registers the calling application for the given senders and broadcasts the answer: the id
     * (the same one again for the same application and senders), or an error for no sender.
     */
    public static synchronized void register(Context context, String... senderIds) {
        String packageName = context.getPackageName();
        Intent answer = new Intent(ACTION_REGISTRATION);
        if (senderIds == null || senderIds.length == 0) {
            answer.putExtra(EXTRA_ERROR, ERROR_INVALID_SENDER);
        } else {
            String key = packageName + Arrays.toString(senderIds);
            String registrationId = idsByRegistration.get(key);
            if (registrationId == null) {
                registrationId = "APA91" + UUID.randomUUID().toString().replace("-", "");
                idsByRegistration.put(key, registrationId);
                packagesById.put(registrationId, packageName);
            }
            answer.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        }
        send(context, packageName, answer);
    }

    /**
     * Delivers a message with the given data to the application that holds the registration id.
     * Returns false, delivering nothing, for an id this service did not issue.
     */
    public static synchronized boolean deliver(Context context, String registrationId, Bundle data) {
        String packageName = packagesById.get(registrationId);
        if (packageName == null) {
            return false;
        }
        Intent message = new Intent(ACTION_RECEIVE);
        // Only the given data goes into the extras; the real service also adds the sender's id as
        // "from".
        message.putExtras(data);
        send(context, packageName, message);
        return true;
    }

    private static void send(Context context, String packageName, Intent intent) {
        intent.setPackage(packageName);
        intent.addCategory(packageName);
        context.sendBroadcast(intent);
    }
}
