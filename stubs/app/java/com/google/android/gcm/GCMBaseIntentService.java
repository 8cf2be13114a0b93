/*
 * Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm), which is not
 * served by any package registry. An IntentService that dispatches the push service's REGISTRATION and
 * RECEIVE intents to the protected callbacks the app overrides.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

    private static final String TAG = "GCMBaseIntentService";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + Arrays.toString(senderIds));
    }

    /** A push message arrived; its payload is in the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** The push service dropped messages it could not deliver (the stand-in push service drops none). */
    protected void onDeletedMessages(Context context, int total) {
    }

    /** Registration failed; the error is one of the push service's error ids. */
    protected abstract void onError(Context context, String errorId);

    /** The push service issued a registration id for this application. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** The registration id is no longer valid (the stand-in push service never withdraws one). */
    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        // Unlike the library, this stub never calls onUnregistered for an unregistered
        // REGISTRATION, nor onDeletedMessages for a deleted-messages RECEIVE.
        if (PushService.ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(PushService.EXTRA_REGISTRATION_ID);
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else {
                onError(context, intent.getStringExtra(PushService.EXTRA_ERROR));
            }
        } else if (PushService.ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        } else {
            Log.e(TAG, "unexpected intent: " + intent);
        }
    }
}
