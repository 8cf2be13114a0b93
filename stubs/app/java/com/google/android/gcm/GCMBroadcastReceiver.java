/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm), which is not
 * served by any package registry. It hands each REGISTRATION or RECEIVE broadcast of the push service
 * to the app's intent service, named by getGCMIntentServiceClassName.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, getGCMIntentServiceClassName(context));
        // The service starts without the wake lock the library's receiver holds.
        context.startService(intent);
        // Only an ordered broadcast carries a result; setting one on any other throws.
        if (isOrderedBroadcast()) {
            setResult(Activity.RESULT_OK, null, null);
        }
    }

    /** Fully qualified name of the GCMBaseIntentService subclass that handles the intents. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
