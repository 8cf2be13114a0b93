/*
 * Receives push callbacks from the GCM base service and turns each incoming message into a
 * status-bar notification. onMessage takes the payload from the first matching extra key in a
 * fixed priority order. It maps some keys to type codes in the 900–910 range and passes the text,
 * an optional topic and the type to NotificationHelper.show. A successful registration forwards
 * the new registration id to RegistrationSender; the other callbacks only log.
 */
package stuffs.gcmutils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Uses the same sender id literal that GcmKeyFetcher registers with.
     */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }


    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i("GCMIntentService", "Received deleted messages notification");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i("GCMIntentService", "Received new message");
        // str stays null and type stays -1 unless a branch below matches. Only the first key found
        // is used, so a message carrying both message and report is shown as type 900.
        String str = null;
        int type =-1;
        if(intent.getExtras().containsKey("message")){
            str = intent.getExtras().getString("message");
            type =900;
        }else  if(intent.getExtras().containsKey("message_acq")){
             str = intent.getExtras().getString("message_acq");
            type =901;
        }
        else  if(intent.getExtras().containsKey("report")){
            str = intent.getExtras().getString("report");
            type =902;
        }
        else  if(intent.getExtras().containsKey("attack")){
            str = intent.getExtras().getString("attack");
            type =903;
        }
        else  if(intent.getExtras().containsKey("warehouses")){
            // The warehouses, distribution, news, present_reputation, units, reward,
            // news_alliance, admin and account_info keys set the text but keep type -1.
            // NotificationHelper therefore posts each of them under a fresh id rather than
            // replacing an earlier one.
            str = intent.getExtras().getString("warehouses");

        }
        else  if(intent.getExtras().containsKey("built")){
            str = intent.getExtras().getString("built");
            type =905;
        }
        else  if(intent.getExtras().containsKey("upgraded")){
            str = intent.getExtras().getString("upgraded");
            type =906;
        } else  if(intent.getExtras().containsKey("distribution")){
            str = intent.getExtras().getString("distribution");

        }else  if(intent.getExtras().containsKey("news")){
            str = intent.getExtras().getString("news");

        }else  if(intent.getExtras().containsKey("present_reputation")){
            str = intent.getExtras().getString("present_reputation");

        } else  if(intent.getExtras().containsKey("expedition")){
            str = intent.getExtras().getString("expedition");
            type =910;
        }else  if(intent.getExtras().containsKey("units")){
            str = intent.getExtras().getString("units");

        }else  if(intent.getExtras().containsKey("reward")){
            str = intent.getExtras().getString("reward");

        } else  if(intent.getExtras().containsKey("news_alliance")){
            str = intent.getExtras().getString("news_alliance");

        }
        else  if(intent.getExtras().containsKey("admin")){
            str = intent.getExtras().getString("admin");

        } else  if(intent.getExtras().containsKey("account_info")){
            str = intent.getExtras().getString("account_info");

        }

        // The topic is optional; a null topic makes NotificationHelper use the app name as the
        // title.
        String topic = null;
        if(intent.getExtras().containsKey("topic")){
        topic = intent.getExtras().getString("topic"); }
        // An intent with none of the known keys produces no notification, only a log line.
        if(str!=null)
        {
            NotificationHelper.show(context,topic, str,type);
        }
        else
        {
            Log.v("GCM ERROR", "I DO NOT KNOW THIS KEY");
        }
    }

    @Override
    protected void onError(Context context, String error) {
        Log.i("GCMIntentService", "Received error: " + error);

    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i("GCMIntentService", "Device registered");

        Log.v("now I have GCM key","yeah..");
        // Runs on the intent service's worker thread, so RegistrationSender can sleep while it
        // waits for a connection without blocking the UI.
        RegistrationSender.sendRegistration(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i("GCMIntentService", "Device unregistered");
    }


}
