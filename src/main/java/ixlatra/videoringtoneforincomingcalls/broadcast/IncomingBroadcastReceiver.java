/*
 * On each phone-state broadcast, it reloads the user's settings from the "VideoRingTone"
 * preferences into statics and puts the chosen video URI in SharedState. It then makes sure the
 * block-list database file exists and is open. When the state is ringing and the calling screen is
 * enabled, it starts Display_Service 100 ms later. The URI must already be in SharedState at that
 * point, because Display_Service's surfaceCreated plays SharedState.videoUrl.
 */
package ixlatra.videoringtoneforincomingcalls.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;

import ixlatra.videoringtoneforincomingcalls.R;
import ixlatra.videoringtoneforincomingcalls.Video_Ringtone.BlockListDatabase;
import ixlatra.videoringtoneforincomingcalls.Video_Ringtone.SharedState;
import ixlatra.videoringtoneforincomingcalls.callservice.Display_Service;

import java.io.IOException;

public class IncomingBroadcastReceiver extends BroadcastReceiver {


    static BlockListDatabase database;
    boolean callingScreenEnabled;

    SharedPreferences prefs;
    public static int position=0;
    @Override
    public void onReceive(Context context, Intent intent) {



prefs=context.getSharedPreferences("VideoRingTone",Context.MODE_PRIVATE);
// "cs" defaults to true, so the overlay shows until the user turns it off.
callingScreenEnabled = prefs.getBoolean("cs", true);
position=prefs.getInt("pos",0);
       // Falls back to the video bundled with the app
       SharedState.videoUrl=prefs.getString("video_url","android.resource://"+context.getPackageName()+"/"+R.raw.default_video);

            // A new database object is built on every broadcast. An IOException from the copy or
            // the open skips the ringing check, so no overlay starts for that broadcast.
            database = new BlockListDatabase(context);
            try {
                database.copyDatabaseIfMissing();
                database.openDatabase();

                if (this.callingScreenEnabled) {

                    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    if(state!=null)
                    {

                        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                            // Handler() binds to the looper of the thread running onReceive, and
                            // the service start runs on that thread 100 ms later.
                            new Handler().postDelayed(new Runnable(){

                                @Override
                                public void run() {
                                    context.startService(new Intent(context, Display_Service.class));
                                }
                            },100);


                        }


                    }
                }

            } catch (IOException e) {
                e.printStackTrace();

        }

    }
}
