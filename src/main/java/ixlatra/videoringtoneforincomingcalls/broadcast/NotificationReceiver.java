package ixlatra.videoringtoneforincomingcalls.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Handler;
import android.telephony.TelephonyManager;

import ixlatra.videoringtoneforincomingcalls.Video_Ringtone.BlockListDatabase;
import ixlatra.videoringtoneforincomingcalls.Video_Ringtone.SharedState;
import ixlatra.videoringtoneforincomingcalls.callservice.Display_Service;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Records ringing and off-hook in static flags and stops the overlay on idle. This only happens
 * while the "nots" preference (default true) is on.
 */
public class NotificationReceiver extends BroadcastReceiver {
    static boolean notified;
    boolean notifyEnabled;
    static BlockListDatabase helper;
    static Cursor cursor;
    public static String[] cachedStrings;
    static String lastNotification;
    long timestamp;
   public static Camera camera;
   Camera.Parameters parameters;

    static int counter;
    SharedPreferences prefs;
    private static boolean offhookSeen;
    private static boolean ringingSeen;
    private static boolean idleSeen;
    /**
     * Called by EndDetectReceiver and Display_Service whenever the overlay is dismissed.
     */
    public static void resetState() {
        ringingSeen = false;
        offhookSeen = false;
        idleSeen = false;
    }

    private boolean pending = false;




    Handler handler = new Handler();



    @Override
    public void onReceive(Context context, Intent intent) {

        // open the camera

        Camera camera = null;
        try {
            // Camera.open() throws when the camera is busy or absent. The camera then stays null
            // and the release at the end is skipped.
            camera = Camera.open();
           parameters = camera.getParameters();
        } catch (Exception e) {
        }


        helper = new BlockListDatabase(context);
        try {
            helper.copyDatabaseIfMissing();
            prefs=context.getSharedPreferences("VideoRingTone",Context.MODE_PRIVATE);
            notifyEnabled = prefs.getBoolean("nots", true);

            if (notifyEnabled) {


                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                this.timestamp = Calendar.getInstance().getTimeInMillis();
                // hh is the 12-hour field, so 2:05 PM formats as "02:05 PM" after upper-casing.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                SharedState.currentTime = sdf.format(new Date(timestamp)).toUpperCase();


                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                    ringingSeen = true;

                }

                // Off-hook clears notified so the next call can notify again.
                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {


                    offhookSeen = true;

                    notified = false;


                }
                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                    context.stopService(new Intent(context, Display_Service.class));

                }


            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        // The camera opened above is released on every state, so no broadcast leaves it held.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }



    }


}
