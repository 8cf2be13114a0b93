/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), which is not served by
 * any package registry. Only the member the app calls is here: register hands the registration to the
 * push service stand-in (PushService) in the app's process, as the real library hands it to the
 * device's Google services.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    /**
     * Asks the push service for a registration id for this application and the given senders. The
     * answer arrives later as a REGISTRATION broadcast to the app's GCMBroadcastReceiver.
     */
    public static void register(Context context, String... senderIds) {
        // With no sender this sends an error broadcast; the library throws instead.
        PushService.register(context, senderIds);
    }
}
