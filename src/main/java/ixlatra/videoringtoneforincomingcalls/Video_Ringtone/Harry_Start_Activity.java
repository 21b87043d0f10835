/*
 * Launcher screen that starts Always_On each time it is created and then waits for taps: one
 * button opens Harry_Music_List, the other opens Harry_MainActivity.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ixlatra.videoringtoneforincomingcalls.R;
import ixlatra.videoringtoneforincomingcalls.callservice.Always_On;

/**
 * The launcher screen. It starts the keep-alive service and opens the ringtone lists or the
 * settings.
 */
public class Harry_Start_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harry__start);
        // If Always_On is already running, startService only delivers another onStartCommand to it
        // rather than creating a second instance, so reopening this screen does not duplicate the
        // service.
        startService(new Intent(this, Always_On.class));

        findViewById(R.id.ringtones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Harry_Start_Activity.this, Harry_Music_List.class));
            }
        });
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Harry_Start_Activity.this, Harry_MainActivity.class));
            }
        });
    }
}
