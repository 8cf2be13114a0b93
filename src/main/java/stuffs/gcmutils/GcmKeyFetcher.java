/*
 * Starts GCM registration on a new thread as soon as it is constructed, then records the current
 * app version code.
 */
package stuffs.gcmutils;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class GcmKeyFetcher implements Runnable {

	private Context context;
    public GcmKeyFetcher(Context context){
        try {
            this.context = context;

            // The thread starts inside the constructor, so run() can begin before the constructor
            // returns; context is assigned first so that run() sees it.
            new Thread(this).start();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
        	Log.v("GCM", "get key");
            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            AppVersionUtils.saveVersionCode(this.context);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
