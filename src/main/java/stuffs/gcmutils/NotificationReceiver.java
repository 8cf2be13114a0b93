/*
 * Handles the tap and dismiss broadcasts set up by NotificationHelper. It cancels that type's
 * MainActivity PendingIntent, so the next message of the type restarts its count. On a tap it also
 * launches MainActivity in a new task.
 */
package stuffs.gcmutils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import start.MainActivity;

public class NotificationReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e("NOTIFICATION -","n-");
            int id = -1;
            if (intent.getExtras().containsKey("type")) {
                id = intent.getExtras().getInt("type");
                intent.getExtras().remove("type");
            }


            Intent autoStartIntent = new Intent(context, MainActivity.class);

            // Uses the same intent and request code as NotificationHelper.show, so FLAG_NO_CREATE
            // finds that exact PendingIntent; when the type extra is missing, id -1 is probed.
            PendingIntent pendingAutoStartIntent = PendingIntent.getActivity(context, id, autoStartIntent, PendingIntent.FLAG_NO_CREATE);


            if(pendingAutoStartIntent!=null)
                pendingAutoStartIntent.cancel();


            if(!intent.getAction().equals("delete") && intent.getAction().equals("start_twwk"))
            {
                // A receiver has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed
                // to start the activity.
                autoStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(autoStartIntent);
            }

        }catch (Exception e) {
            e.printStackTrace();

        }
    }
}
