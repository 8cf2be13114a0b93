/*
 * Runs the push notification path under Robolectric. GCMRegistrar.register asks PushService for a
 * registration id. runServices plays the host by idling the main looper and running each started
 * service intent through GCMIntentService. push delivers a one-key bundle and then runs the
 * services again. Notifications are read back from the shadow NotificationManager by id, and their
 * text and title extras are compared.
 */
package stuffs.gcmutils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.config.AppConstants;
import app.monitor.Stage;
import app.value.StringValue;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import start.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * This Robolectric application is shared by every service, preference and notification lookup
     * in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's part: broadcasts are delivered, and each intent the receiver started runs in GCMIntentService */
    private Intent runServices() {
        // Idling first delivers any pending broadcasts, whose receivers queue the services that
        // the loop below then drains in start order.
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        // Each started intent is handled at once; the loop returns the last one, which after
        // registering carries the issued id.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; last = intent) {
            Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
        }
        return last;
    }

    private void push(String registrationId, String key, String text) {
        Bundle data = new Bundle();
        data.putString(key, text);
        // deliver must accept the bundle, and running the services makes the notification exist
        // before the caller reads it.
        assertTrue(PushService.deliver(app, registrationId, data));
        runServices();
    }

    @Test
    public void startRegistersAndSendsTheIdToTheServer() throws Exception {
        try (Stage stage = new Stage().start()) {
            // the host runs the services the start started: the id the push service issued reaches the server
            stage.until(() -> !stage.received(AppConstants.GCM_MODULE).isEmpty());
            GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
            // The id from the intent produced by registering again must equal the value of the
            // first GCM_MODULE request, which was sent as REGISTER_KEY_ACTION.
            assertEquals(new StringValue(runServices().getStringExtra(PushService.EXTRA_REGISTRATION_ID)),
                    stage.received(AppConstants.GCM_MODULE).get(0).value);
            assertEquals(AppConstants.REGISTER_KEY_ACTION, stage.received(AppConstants.GCM_MODULE).get(0).code);
            // After sending, the app's version code is stored under application_version_code in
            // the application_version preferences.
            assertEquals(AppVersionUtils.getVersionCode(app),
                    app.getSharedPreferences("application_version", Context.MODE_PRIVATE).getInt("application_version_code", 0));
        }
    }

    @Test
    public void eachKindShowsANotificationCountingWhileShown() {
        GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
        String id = runServices().getStringExtra(PushService.EXTRA_REGISTRATION_ID);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        String[] typed = { "message", "message_acq", "report", "attack", "built", "upgraded", "expedition" };
        // Each typed key maps by position to a notification id, for example report to 902 and
        // attack to 903.
        int[] types = { 900, 901, 902, 903, 905, 906, 910 };
        for (int i = 0; i < typed.length; i++) {
            push(id, typed[i], "first " + typed[i]);
            assertEquals("first " + typed[i], text(notifications.getNotification(types[i])));
            // A second push of the same key replaces the shown notification with a text ending in
            // " 2".
            push(id, typed[i], "second " + typed[i]);
            String counted = text(notifications.getNotification(types[i]));
            assertTrue(counted, counted.endsWith(" 2"));
        }
        String[] untyped = { "warehouses", "distribution", "news", "present_reputation", "units", "reward",
                "news_alliance", "admin", "account_info" };
        for (String key : untyped) {
            push(id, key, key);
            push(id, key, key);
        }
        // Two pushes of an untyped key leave two notifications, while each typed key leaves one,
        // so the count is 7 + 2 × 9 = 25.
        assertEquals(typed.length + 2 * untyped.length, notifications.size());
        // An unknown key adds no notification.
        push(id, "unknown", "ignored");
        assertEquals(typed.length + 2 * untyped.length, notifications.size());
        // A third attack push that carries a topic sets the title to the topic and the count to 3;
        // a push without a topic, such as id 900, takes the app name as its title.
        Bundle data = new Bundle();
        data.putString("attack", "at dawn");
        data.putString("topic", "War");
        PushService.deliver(app, id, data);
        runServices();
        assertEquals("War", notifications.getNotification(903).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(text(notifications.getNotification(903)).endsWith(" 3"));
        assertEquals(app.getString(com.advert.app.R.string.app_name),
                notifications.getNotification(900).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void tapOpensTheGameAndDismissResetsTheCounter() throws Exception {
        GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
        String id = runServices().getStringExtra(PushService.EXTRA_REGISTRATION_ID);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        push(id, "report", "one");
        push(id, "report", "two");
        // Dismissing after two reports starts no activity, and the next report shows its plain
        // text, so the counter has restarted.
        notifications.getNotification(902).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        push(id, "report", "three");
        assertEquals("three", text(notifications.getNotification(902)));
        push(id, "report", "four");
        // The fourth push arrives while the third is shown, so it is counted rather than shown
        // plain.
        assertNotEquals("four", text(notifications.getNotification(902)));
        // Tapping starts MainActivity with FLAG_ACTIVITY_NEW_TASK, and the next report is again
        // plain, so a tap also resets the counter.
        notifications.getNotification(902).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        push(id, "report", "five");
        assertEquals("five", text(notifications.getNotification(902)));
    }

    /**
     * Returns the notification's text extra; a notification with no text makes toString throw a
     * NullPointerException.
     */
    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
