/*
 * Notification listener. For each notification posted, it keeps the notification in a static and
 * sends the posting app's package name as the "package" extra of a local "Msg" broadcast. Its
 * component is also the one Display_Service passes to getActiveSessions, which only succeeds while
 * this listener is enabled.
 */
package ixlatra.videoringtoneforincomingcalls.broadcast;

import android.content.Context;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

public class ServiceDemo extends NotificationListenerService {

    Context appContext;

static StatusBarNotification lastNotification;


    @Override
    public  StatusBarNotification[] getActiveNotifications() {
        return super.getActiveNotifications();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept for the LocalBroadcastManager lookup in
        // onNotificationPosted.
        appContext = getApplicationContext();


    }
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {


        super.onNotificationPosted(sbn);

        // Forward the posting app's package name to the local "Msg" broadcast
        try{
            lastNotification=sbn;
        String packageName=sbn.getPackageName();


        Intent msgIntent = new Intent("Msg");

        msgIntent.putExtra("package", packageName);

        // The broadcast is delivered only inside this app's process. Any exception along the way
        // is printed, and the notification is otherwise ignored.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(msgIntent);

        }catch (Exception e){
            e.printStackTrace();
        }

            }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        // In this method we receive the notification which is removed from the status bar
    }
}
