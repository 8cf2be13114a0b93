/*
 * Builds and posts a notification for each pushed message and collapses repeats of the same known
 * type into one entry whose text becomes a running count. Each type code has a static counter that
 * lives as long as the process. describeCount resets or increments it, depending on whether
 * isNotificationActive finds that type's pending intent still registered. show chooses the icon,
 * settles the text, adds launch and delete broadcasts to NotificationReceiver, then notifies under
 * the type as id, or under a rising counter for type -1.
 */
package stuffs.gcmutils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import start.MainActivity;
import com.advert.app.R;

public class NotificationHelper {

    /**
     * Next notification id for untyped (-1) messages; each such message gets its own id, so none
     * replaces another.
     */
    private static int notificationCounter = 0;
    /**
     * Counters start at 1, so the first increment shows 2: the count for a second message arriving
     * while the first notification is still active.
     */
    private static int expeditionCount = 1; //--(910)
    private static int upgradedCount = 1;//---(906)
    private static int builtCount = 1;//----(905)
    private static int attackCount = 1; //---(903)
    private static int reportCount = 1;//---(902)
    private static int messageAcqCount  =1; // (901)
    private static int messageCount =1; //(900)

    /**
     * Only type 0 has an icon; every other type returns -1, which show replaces with the type 0
     * icon.
     */
    private static int iconForType(int type) {
        int iconId =-1;

        switch (type) {
            case 0:
                iconId = R.drawable.icon;
                break;

        }

        return iconId;
    }

    /**
     * With counterToinit true, resets the type's counter to 1 and returns null; otherwise
     * increments it and returns a fixed text ending in the new count. Types without a case, such
     * as 904 or 907 to 909, return null and leave every counter unchanged.
     */
    private static String describeCount(int type, boolean counterToinit) {
        String str = null;

        try {
            switch (type) {
                case 900:
                    if(counterToinit)
                    {
                        messageCount =1;
                    }
                    else
                    {
                        messageCount++;
                        str = "\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:  "+ messageCount;
                    }

                    break;
                case 901:
                    if(counterToinit)
                    {
                        messageAcqCount =1;
                    }
                    else
                    {
                        messageAcqCount++;
                        str = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:  "+ messageAcqCount;
                    }

                    break;
                case 902:
                    if(counterToinit)
                    {
                        reportCount =1;
                    }
                    else
                    {
                        reportCount++;
                        str = "\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd: "+reportCount;
                    }

                    break;
                case 903:
                    if(counterToinit)
                    {
                        attackCount =1;
                    }
                    else
                    {
                        attackCount++;
                        str = "\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd: "+attackCount;
                    }

                    break;



            case 905:
                if(counterToinit) {
                    builtCount = 1;
                }
                else {
                    builtCount++;
                    str = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd: "+builtCount;
                }

                break;
            case 906:
                if(counterToinit) {
                    upgradedCount =1;
                }
                else {
                    upgradedCount++;
                    str = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd: "+upgradedCount;
                }

                break;
            case 910:
                if(counterToinit) {
                    expeditionCount =1;
                }
                else {
                    expeditionCount++;
                    str = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd: "+expeditionCount;
                }

                break;
        }}
        catch (Exception e) {

            e.printStackTrace();
        }
        return str;
    }




    public static void show(Context context, String title, String message, int type) {
        try {



            int icon = iconForType(type);
            if (icon == -1) {
                icon = iconForType(0);
            }
            long when = System.currentTimeMillis();

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // For a known type, if one is already active, the counter text replaces the incoming
            // text; if not, the counter is reset. Example with attacks: the first resets
            // attackCount to 1 and keeps its own text, the second makes it 2 and the third 3, each
            // replacing the last under id 903.
            if (type != -1) {
                boolean notificationActive = isNotificationActive(context, type);
                if (notificationActive) {
                    String str = describeCount(type, false);
                    if (str != null)
                    {
                        message = str;
                        Log.e("MESSAGE","==> "+message);
                    }
                } else {
                    describeCount(type, true);
                    Log.e("MESSAGE","==> "+message);
                }
            } else {
                Log.e("TYPE -1","==> "+message);


            }

            Notification notification = new Notification(icon, message, when);

            if (title == null) {
                title = context.getString(R.string.app_name);
            }

            // This activity PendingIntent uses the type as its request code; isNotificationActive
            // probes for it later, and NotificationReceiver cancels it.
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent =
                    PendingIntent.getActivity(context, type, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, title, message, intent);

            // Auto cancel when activated
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // play default notification sound
            notification.defaults |= Notification.DEFAULT_SOUND;

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification.sound = uri;

        //This setting is for on the fly cancelletion of the notification.
            Intent deleteIntent = new Intent(context, NotificationReceiver.class);
            // The request code equals the type, so all notifications of one type share one delete
            // broadcast; flags 0 reuse an existing matching PendingIntent unchanged.
            deleteIntent.putExtra("type",type);
            deleteIntent.setAction("delete");
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, type, deleteIntent, 0);
            notification.deleteIntent = deletePendingIntent;

            // A tap sends a start_twwk broadcast instead of opening the activity directly, so
            // NotificationReceiver can cancel the probe intent before it launches MainActivity.
            Intent resultIntent = new Intent(context, NotificationReceiver.class);
            resultIntent.putExtra("type",type);
            resultIntent.setAction("start_twwk");
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, type, resultIntent, 0);
            notification.contentIntent = resultPendingIntent;

            // Untyped messages stack under increasing ids; typed ones reuse the type as id, so a
            // newer message of a type replaces the older one.
            if(type == -1)
            {
                notificationManager.notify(notificationCounter++, notification);
            }
            else
            {
                notificationManager.notify(type, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns true while a MainActivity PendingIntent with this type as request code exists; with
     * FLAG_NO_CREATE, getActivity returns null instead of creating one.
     */
    private static boolean isNotificationActive (Context context, int type) {
        boolean active = false;
        try {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            PendingIntent pI = PendingIntent.getActivity(context, type, notificationIntent, PendingIntent.FLAG_NO_CREATE);
            if (pI != null) {
                active = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return active;
    }
}
