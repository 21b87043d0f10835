/*
 * Sticky background service whose only work is a handler task that re-posts itself every 12
 * seconds until onDestroy removes it. The running flag tracks whether an instance is alive.
 */
package ixlatra.videoringtoneforincomingcalls.callservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class Always_On extends Service {

	/** true while the service is alive */
    public static boolean running;
	
	Handler handler=new Handler();

	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	running=true;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	running=false;
    	handler.removeCallbacksAndMessages(null);
    }

	@SuppressLint("WrongConstant")
	@Override
    public int onStartCommand(Intent intent,int flags,int startId) {
        // Each start command begins another chain, so repeated starts run several 12-second loops
        // until onDestroy clears them all.
        handler.postDelayed(new Runnable(){
        	@Override
        	public void run(){
        		handler.postDelayed(this,12000);
        	}
        },12000);
        return START_STICKY;
    }
    
    @Override
    public void onTaskRemoved(Intent rootIntent) {
   // When the app's task is removed, the service starts itself again.
   startService(new Intent(getApplicationContext(), Always_On.class));
    }

}
