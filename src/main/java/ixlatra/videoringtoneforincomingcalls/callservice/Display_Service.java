/*
 * Shows a full-screen overlay while a call rings. onCreate sets the ringer from the "videomusicon"
 * setting, inflates the caller layout into a system window, forces manual brightness at 255 after
 * saving the old level in SharedState, and wires the accept, decline and mute buttons. Once the
 * window's surface exists, surfaceCreated plays SharedState.videoUrl in a loop and fits a
 * landscape or square video to the screen. Accept sends a headset-hook key to the telecom media
 * session, or a media-button broadcast on releases before Lollipop. Decline calls endCall through
 * reflection, and a call-state listener runs decline when the line goes idle. onDestroy releases
 * the player, puts back the ringer and brightness modes, and removes the window and the listener.
 */
package ixlatra.videoringtoneforincomingcalls.callservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixlatra.videoringtoneforincomingcalls.R;
import ixlatra.videoringtoneforincomingcalls.Video_Ringtone.BlockListDatabase;
import ixlatra.videoringtoneforincomingcalls.Video_Ringtone.SharedState;
import ixlatra.videoringtoneforincomingcalls.broadcast.NotificationReceiver;
import ixlatra.videoringtoneforincomingcalls.broadcast.ServiceDemo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;

public class Display_Service extends Service implements SurfaceHolder.Callback {

    /**
     * These hold the size given to the SurfaceView in surfaceCreated. They are written only for
     * landscape or square videos.
     */
    int videoWidth;
    int videoHeight;

    /*SurfaceView Attributes*/
    SurfaceView backgroundVideoView;
    /**
     * Holder of backgroundVideoView. Its surfaceCreated callback is what starts playback.
     */
    private SurfaceHolder surfaceHolder;

    /*Incoming Call Attributes*/
    View mView;
    TextView c_num;
    TextView c_name;
    ImageView c_img, c_decline, c_accept;

    /**
     * True from onCreate until onDestroy removes the overlay, or until the database step fails.
     */
    public static boolean active;

    static BlockListDatabase database;
    private ImageView soundBtn;
    /**
     * Static, so a mute choice carries over to later instances in the same process. onCreate does
     * not reset it.
     */
    public static boolean sound_ON = true;
    Animation buttonsAnimation;
    SharedPreferences audioPrefs;
    SharedPreferences.Editor audioPrefsEditor;
    /**
     * Read once in onCreate, before the window is added, so surfaceCreated can rely on it being
     * set.
     */
    String videoMusicOn;
    /** The ringer and brightness modes the user had, put back in onDestroy. */
    int ringerMode;
    int brightnessMode;
    /**
     * Kept in a field so onDestroy can unregister this same listener instance.
     */
    CallStateListener listener;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        // "musicshare" holds the video sound choice. It is separate from the "VideoRingTone"
        // preferences that the receivers read.
        audioPrefs = getSharedPreferences("musicshare", MODE_PRIVATE);

        audioPrefsEditor = audioPrefs.edit();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // "1" silences the ringer so only the video's sound plays; a missing value counts as "1",
        // as on the settings screen. Any other value restores normal mode. "2" is checked in
        // surfaceCreated to mute the video. The user's own mode is put back in onDestroy.
        videoMusicOn = audioPrefs.getString("videomusicon", "1");
        ringerMode = audioManager.getRingerMode();

        if (videoMusicOn.equals("1")) {
            Log.e("musicavalue", "onCreate: " + videoMusicOn);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            Log.e("musicavalue1", "onCreate: " + videoMusicOn);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        }
        /*Declare Service Is Active*/
        active = true;


        // A copy or open failure throws IOException and skips all of the view setup below; the
        // service then stops itself, and onDestroy undoes the ringer mode change above.
        database = new BlockListDatabase(this);
        try {

            database.copyDatabaseIfMissing();
            database.openDatabase();

                /*LayoutInflater Service To Get XML*/
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, because the view becomes the root of its own system window.
            mView = inflater.inflate(R.layout.harry_preview, null);

                /*Sound/Mute Button*/
            soundBtn = (ImageView) mView.findViewById(R.id.ivSound);

            soundBtn.setOnClickListener(new View.OnClickListener() {//create an onClickListener

                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View v) {

                    // The toggle acts on the player that surfaceCreated built, switching between
                    // volume 0 and 50 and swapping the icon to match.
                    if (sound_ON) {
                        mediaPlayer.setVolume(0, 0);
                        soundBtn.setImageResource(R.drawable.volume_mute);
                        sound_ON = false;
                    } else {
                        mediaPlayer.setVolume(50, 50);
                        soundBtn.setImageResource(R.drawable.volume);
                        sound_ON = true;
                    }
                }
            });
                /*Call received attributes*/
            c_img = (ImageView) mView.findViewById(R.id.c_img);
            c_decline = (ImageView) mView.findViewById(R.id.c_decline);
            c_accept = (ImageView) mView.findViewById(R.id.c_accept);
            c_num = (TextView) mView.findViewById(R.id.c_num);
            c_name = (TextView) mView.findViewById(R.id.c_name);

                /*Background Video View*/
            backgroundVideoView = (SurfaceView) mView.findViewById(R.id.bg_video);

                /*Text Shadows*/
            c_num.setShadowLayer(5, 5, 5, Color.BLACK);
            c_name.setShadowLayer(5, 5, 5, Color.BLACK);


                /*Creation of main Layout Theme*/
            int layoutFlag;
                /*Creation of layout params for addition of this view to activity in priority*/
            WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // From O on, apps can only add overlays as TYPE_APPLICATION_OVERLAY. Older releases
            // use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // The window matches the parent in both directions. FLAG_LAYOUT_IN_SCREEN places it
            // within the whole screen, including the status-bar area.
            final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(

                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
        );

                mParams.screenBrightness=100;

                /*Shows mView to user*/
            mWindowManager.addView(mView, mParams);


            // Order matters. The user's mode is kept for onDestroy and set to manual, the
            // current level is saved for the receivers, and only then is 255 written; saving
            // afterwards would make the restore put back 255. If any step fails, the rest are
            // skipped and savedBrightness keeps its previous value.
            try {
                // If the mode setting is missing, it reads as manual.
                brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt
                        (
                                this.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                        );

                 ContentResolver cResolver = getApplicationContext().getContentResolver();
                 SharedState.savedBrightness=Settings.System.getInt
                    (

                          cResolver,
                           Settings.System.SCREEN_BRIGHTNESS
                   );
                 Settings.System.putInt
                            (
                                    cResolver,
                                    Settings.System.SCREEN_BRIGHTNESS,
                                    255
                    );


            } catch (Exception e) {

            }


                /*Accept Call Attribute*/
            c_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    /*Stop Screen Video & Ringtone*/
                    NotificationReceiver.resetState();



                    // O and later send a full down-up press through the telecom session. Lollipop
                    // to N send key up only. Older releases broadcast the key events. In the first
                    // two branches the key is sent on a new thread, and stopService runs right
                    // after start without waiting for that thread.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Thread t1 = new Thread(new MediaKeyPressRunnable());
                        t1.start();
                        stopService(new Intent(getApplicationContext(), Display_Service.class));
                    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        Thread t1 = new Thread(new MediaKeyUpRunnable());
                        t1.start();
                        stopService(new Intent(getApplicationContext(), Display_Service.class));

                    } else {

                        // Down followed by up forms one press.
                        Intent i1 = new Intent("android.intent.action.MEDIA_BUTTON");
                        i1.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        // Only receivers that hold CALL_PRIVILEGED get this ordered broadcast.
                        sendOrderedBroadcast(i1, "android.permission.CALL_PRIVILEGED");

                        Intent i2 = new Intent("android.intent.action.MEDIA_BUTTON");
                        i2.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        sendOrderedBroadcast(i2, "android.permission.CALL_PRIVILEGED");
                        stopService(new Intent(getApplicationContext(), Display_Service.class));



                    }
                }
            });

                /*Decline Call Attribute*/
            c_decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        /*Stop Screen Video & Ringtone*/
                    NotificationReceiver.resetState();

                    try {
                        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                        // Looks up the hidden getITelephony method on the TelephonyManager's
                        // runtime class, then calls endCall on the object it returns. Any failure
                        // along the way is printed and skipped.
                        Class c = Class.forName(tm.getClass().getName());
                        Method m = c.getDeclaredMethod("getITelephony");
                        m.setAccessible(true);
                        Object telephonyService = m.invoke(tm); // Get the internal ITelephony object

                        c = Class.forName(telephonyService.getClass().getName()); // Get its class
                        m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
                        m.invoke(telephonyService); // invoke endCall()
                    } catch (Exception e) { // Many things can go wrong with reflection calls
                        e.printStackTrace();
                    }
                    // Runs whether or not endCall succeeded, so decline always closes the overlay.
                    stopService(new Intent(getApplicationContext(), Display_Service.class));

                }
            });


                /*This event will continue to check onCallStateChanged and will stop this service*/
            listener = new CallStateListener();
            // From here on, a change of call state reaches CallStateListener until onDestroy
            // unregisters it.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            /*Get SurfaceView Holder and attach callback*/
            surfaceHolder = backgroundVideoView.getHolder();

                // Fill the whole screen
            @SuppressWarnings("deprecation")
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            @SuppressWarnings("deprecation")
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // The buffer matches the full display. surfaceCreated later shrinks the view itself
            // for landscape or square videos.
            surfaceHolder.setFixedSize(screenWidth, screenHeight);
            surfaceHolder.addCallback(this);
            // Newer platforms ignore this setting and choose the surface type themselves.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                /*Accept Button Animation*/
            buttonsAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            // Only the accept button gets the shake animation.
            c_accept.startAnimation(buttonsAnimation);


                /*c_accept button position*/
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    getResources().getDisplayMetrics().widthPixels * 300 / 1080,
                    getResources().getDisplayMetrics().heightPixels * 200 / 1920);
            // The size is 300/1080 of the screen width by 200/1920 of its height. For example, a
            // 720×1280 screen gives 200×133, since 216000/1080 = 200 and 256000/1920 truncates to
            // 133. The same params object also goes to decline, so both buttons are centred in the
            // parent at that size.
            lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
            c_accept.setLayoutParams(lp1);

            c_decline.setLayoutParams(lp1);




        } catch (IOException e) {
            e.printStackTrace();
            active = false;
            stopSelf();
        }
    }


    /*Create Media Player*/
    private MediaPlayer mediaPlayer;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is made for each surface. This is the instance that the mute button and
        // onDestroy act on.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(holder);
        try {
            // IncomingBroadcastReceiver fills SharedState.videoUrl from the preferences,
            // defaulting to the bundled raw video. prepare() blocks this thread. Any failure falls
            // to the empty catch, which leaves no video and the view at full-screen size.
            mediaPlayer.setDataSource(this, Uri.parse(SharedState.videoUrl));
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            // Mode "2" keeps the ringer normal, as set in onCreate, and mutes only the video.
            if (videoMusicOn.equals("2")) {
                mediaPlayer.setVolume(0, 0);
            }

            // Only landscape or square videos are resized. Portrait videos keep the full-screen
            // SurfaceView size set in onCreate.
            if (mediaPlayer.getVideoWidth() > mediaPlayer.getVideoHeight()
                    || mediaPlayer.getVideoWidth() == mediaPlayer.getVideoHeight()) {
                int actualVideoWidth = mediaPlayer.getVideoWidth();
                int actualVideoHeight = mediaPlayer.getVideoHeight();

                int availableWidth = getResources().getDisplayMetrics().widthPixels;
                int availableHeight = getResources().getDisplayMetrics().heightPixels;

                if (actualVideoWidth >= actualVideoHeight) {
                    // Fit to width. For example, a 1280×720 video on a 1080×1920 screen gives
                    // 720*1080/1280 = 607, which is within 1920, so the view becomes 1080×607.
                    int scaledHeight = (actualVideoHeight * availableWidth) / actualVideoWidth;

                        /*Scaled height too tall? Shrink the width instead*/
                    if (scaledHeight > availableHeight) {
                        // This happens when the screen is wider than the video's aspect. For
                        // example, a 1000×1000 video on a 1920×1080 screen scales to height 1920,
                        // which is over 1080, so the width becomes 1920*1080/1920 = 1080 and the
                        // view is 1080×1080.
                        availableWidth = (availableWidth * availableHeight) / scaledHeight;
                    } else {
                        availableHeight = scaledHeight;
                    }
                } else {
                    /*Vertical Height is more*/
                    int scaledWidth = (actualVideoWidth * availableHeight) / actualVideoHeight;

                        /*Scaled width too wide? Shrink the height instead*/
                    if (scaledWidth > availableWidth) {
                        availableHeight = (availableHeight * availableWidth) / scaledWidth;
                    } else {
                        availableWidth = scaledWidth;
                    }
                }
                videoHeight = availableHeight;
                videoWidth = availableWidth;

                    /*Set the size of SurfaceView*/
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Centring the resized view leaves the rest of the full-screen overlay around it.
                backgroundVideoView.setLayoutParams(lp);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Nothing reacts to size changes or to losing the surface. The player is released only in
     * onDestroy.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed. onCreate then runs
        // again and rebuilds the overlay.
        return START_STICKY;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onDestroy() {
        // The player exists only after surfaceCreated has run, so it may still be null here.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        super.onDestroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
        // mView is null when the database step threw before inflation. In that case onCreate has
        // already cleared active, and there is no overlay, listener or brightness to undo.
        if (mView != null) {
            active = false;
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Removes the overlay window added in onCreate.
            wm.removeView(mView);
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
            try {
                // Only the brightness mode is put back here. EndDetectReceiver writes back the
                // level from SharedState.savedBrightness on off-hook or idle.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
            } catch (Exception e) {

            }



        }




    }



    /*Phone State Listener To stop accordingly according to the call
     * State of device i.e; ringing or hangout*/
    final class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // When the call goes idle without either button being pressed, for example when the
            // caller hangs up, this runs the decline handler. That handler clears the flags, tries
            // endCall and stops the service.
            if(state == TelephonyManager.CALL_STATE_IDLE){

                c_decline.performClick();
            }


            super.onCallStateChanged(state, incomingNumber);
        }
    }



    /*Media Accept Call (key up only)*/
    final class MediaKeyUpRunnable implements Runnable {
        @SuppressLint("WrongConstant")
        public final void run() {

            try {
                final MediaSessionManager mediaSessionManager = (MediaSessionManager) getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);

                    // Listing sessions through a notification listener component works only while
                    // ServiceDemo is enabled as a listener. Otherwise a SecurityException is
                    // thrown and caught, and no key is sent.
                    Iterator<MediaController> sessions = mediaSessionManager.getActiveSessions(new ComponentName(getApplicationContext(), ServiceDemo.class)).iterator();

                    while (true) {

                        if (!sessions.hasNext()) {
                            break;
                        }
                        MediaController controller = sessions.next();

                        // Only the session owned by the telecom package gets the key. The loop
                        // stops at the first match or when no sessions remain.
                        if ("com.android.server.telecom".equals(controller.getPackageName())) {
                            // Key up is sent alone, with no key down before it.
                            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            break;
                        }


                }
            } catch (SecurityException ignored) {

            }
        }
    }




    /*Media Accept Call*/
    final class MediaKeyPressRunnable implements Runnable {
        @SuppressLint("WrongConstant")

        public final void run() {

            try {

                final MediaSessionManager mediaSessionManager = (MediaSessionManager) getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);

                Iterator<MediaController> sessions = mediaSessionManager.getActiveSessions(new ComponentName(getApplicationContext(), ServiceDemo.class)).iterator();

                while (true) {

                    if (!sessions.hasNext()) {
                        break;
                    }
                    MediaController controller = sessions.next();

                    if ("com.android.server.telecom".equals(controller.getPackageName())) {


                        // Down followed by up makes one complete press.
                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        break;
                    }

                }




            } catch (SecurityException ignored) {
            }
        }
    }





}
