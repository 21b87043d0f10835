/*
 * Handles phone-state broadcasts for the end of ringing. On off-hook or idle it stops
 * Display_Service, clears NotificationReceiver's call flags and writes back the brightness level
 * that Display_Service saved in SharedState before forcing full brightness. Broadcasts with no
 * state extra, or with the ringing state, do nothing.
 */
package ixlatra.videoringtoneforincomingcalls.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import ixlatra.videoringtoneforincomingcalls.Video_Ringtone.SharedState;
import ixlatra.videoringtoneforincomingcalls.callservice.Display_Service;

public class EndDetectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (state != null) {


            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                // Stopping the overlay here also covers calls answered some other way than its
                // accept button.
                context.stopService(new Intent(context, Display_Service.class));
                NotificationReceiver.resetState();
                try {
                    // Writes back the level Display_Service stored before it wrote 255. Any
                    // failure, such as a missing write-settings permission, is swallowed. If the
                    // save never ran, savedBrightness keeps whatever value it held before.
                    Settings.System.putInt
                            (
                                    context.getApplicationContext().getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS,
                                    SharedState.savedBrightness
                            );

                } catch (Exception e) {

                }
            }

            // Idle runs the same three steps as off-hook, so a call that ends unanswered also
            // closes the overlay and restores the brightness level.
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {


                context.stopService(new Intent(context, Display_Service.class));

                NotificationReceiver.resetState();
                try {
                    Settings.System.putInt
                            (
                                    context.getApplicationContext().getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS,
                                    SharedState.savedBrightness
                            );

                } catch (Exception e) {

                }

            }
        }



    }
}
