/*
 * Routes GCM broadcasts to GCMIntentService by its fully qualified name, so this string must
 * change if that class is moved or renamed.
 */
package stuffs.gcmutils;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MyGCMBroadcastReceiver  extends GCMBroadcastReceiver{

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "stuffs.gcmutils.GCMIntentService";
	}

}
