/*
 * Runs the incoming-call path under Robolectric: phone-state broadcasts reach the receivers, which
 * start or stop Display_Service, and the service's overlay, ringer, brightness and video player
 * are checked. The helpers take queued started and stopped service intents one at a time from the
 * shadow context, so each check consumes the next queued intent. Static state such as the
 * SharedState fields, Display_Service.sound_ON and NotificationReceiver.ringingSeen carries
 * between the receivers and the service, which is why the setup before each test sets the values
 * the tests depend on.
 */
package ixlatra.videoringtoneforincomingcalls.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.ZonedDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ixlatra.videoringtoneforincomingcalls.R;
import ixlatra.videoringtoneforincomingcalls.Video_Ringtone.SharedState;
import ixlatra.videoringtoneforincomingcalls.callservice.Always_On;
import ixlatra.videoringtoneforincomingcalls.callservice.Display_Service;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    /**
     * The ringing test checks that this number equals R.raw.default_video, so the constant must
     * change together with the resource table.
     */
    private static final String BUNDLED_VIDEO = "android.resource://ixlatra.videoringtoneforincomingcalls/2131558400";
    private final Application context = RuntimeEnvironment.getApplication();
    private final AudioManager audio = context.getSystemService(AudioManager.class);
    private final TelephonyManager telephony = context.getSystemService(TelephonyManager.class);

    @Before
    public void phoneIsRinging() {
        // A ringing call state and a brightness of 120 give each test a known start; 120 is the
        // level the call screen later saves before raising brightness to 255.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        // sound_ON is static and would otherwise carry over from an earlier test.
        Display_Service.sound_ON = true;
    }

    private void phoneState(String state) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling the main looper delivers the broadcast to the registered receivers before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStartedService() {
        Intent started = shadowOf(context).getNextStartedService();
        // Null once the queue is empty, which lets a test check that nothing more was started.
        return started == null ? null : started.getComponent().getClassName();
    }

    private String nextStoppedService() {
        Intent stopped = shadowOf(context).getNextStoppedService();
        return stopped == null ? null : stopped.getComponent().getClassName();
    }

    private int brightness() throws Exception {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(WindowManager.class));
        // The views the service added through the window manager, that is, its call overlay.
        return windows.getViews();
    }

    private ServiceController<Display_Service> callScreen(String videoMusicOn) {
        if (videoMusicOn != null) {
            context.getSharedPreferences("musicshare", 0).edit().putString("videomusicon", videoMusicOn).commit();
        }
        SharedState.videoUrl = BUNDLED_VIDEO;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(BUNDLED_VIDEO)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // No flags and start id 1, so onStartCommand runs once after onCreate.
        return Robolectric.buildService(Display_Service.class).create().startCommand(0, 1);
    }

    private MediaPlayer surfaceCreated(Display_Service service) {
        SurfaceView video = overlays().get(0).findViewById(R.id.bg_video);
        SurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
        // The shadow's holder never reports a surface on its own, so each registered callback is
        // told by hand; the service's private mediaPlayer field is then read by reflection.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    private static boolean headsetHook(KeyEvent event, int action) {
        return event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && event.getAction() == action;
    }

    @Test
    public void ringingStartsCallScreenAfter100msOnlyWhileCallingScreenIsOn() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(nextStartedService());
        // Nothing starts at once: the start is posted with a 100 ms delay, so advancing the clock
        // by exactly that much releases it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Display_Service.class.getName(), nextStartedService());
        assertEquals(BUNDLED_VIDEO, SharedState.videoUrl);
        assertEquals(2131558400, R.raw.default_video);

        context.getSharedPreferences("VideoRingTone", 0).edit()
                .putBoolean("cs", false).putString("video_url", "file:///sdcard/mine.mp4").commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // With cs off, no screen is started even a full second later, yet the video URL is still
        // taken from the stored video_url.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(nextStartedService());
        assertEquals("file:///sdcard/mine.mp4", SharedState.videoUrl);
    }

    @Test
    public void callScreenSilencesRingerRaisesBrightnessAndLoopsTheVideo() throws Exception {
        Display_Service service = callScreen(null).get();

        assertEquals(1, overlays().size());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // The 120 set before the test is saved before the screen raises brightness to 255.
        assertEquals(120, SharedState.savedBrightness);
        assertEquals(255, brightness());

        MediaPlayer video = surfaceCreated(service);
        assertTrue(video.isLooping());
        ShadowMediaPlayer player = shadowOf(video);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(context, Uri.parse(BUNDLED_VIDEO)), player.getDataSource());

        ImageView sound = overlays().get(0).findViewById(R.id.ivSound);
        // The first tap mutes the player and shows volume_mute; the second restores a nonzero
        // volume and the volume icon.
        sound.performClick();
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertEquals(R.drawable.volume_mute, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertTrue(player.getLeftVolume() > 0);
        assertEquals(R.drawable.volume, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void audioChoiceKeepsRingerAndMutesTheVideo() {
        // Starting from silent shows that the audio choice actively sets the ringer to normal
        // instead of leaving it as it was.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Display_Service service = callScreen("2").get();

        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(0f, shadowOf(surfaceCreated(service)).getLeftVolume(), 0f);
    }

    @Test
    public void declineOrIdleClosesTheOverlayAndClearsCallState() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // The ringing broadcast alone marks ringingSeen in NotificationReceiver; decline clears it
        // again.
        assertTrue(ReflectionHelpers.getStaticField(NotificationReceiver.class, "ringingSeen"));
        ServiceController<Display_Service> screen = callScreen("1");

        overlays().get(0).findViewById(R.id.c_decline).performClick();
        assertFalse(ReflectionHelpers.getStaticField(NotificationReceiver.class, "ringingSeen"));
        assertEquals(Display_Service.class.getName(), nextStoppedService());
        screen.destroy();
        // Destroying the service removes its overlay and clears Display_Service.active.
        assertTrue(overlays().isEmpty());
        assertFalse(Display_Service.active);

        callScreen("1");
        // The call going idle in the telephony shadow makes the open screen stop itself without
        // any broadcast.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Display_Service.class.getName(), nextStoppedService());
        // The closed screen no longer listens, so it declines nothing more.
        assertNull(nextStoppedService());
    }

    @Test
    public void closingCallScreenPutsBackTheUsersRingerAndBrightnessMode() throws Exception {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ServiceController<Display_Service> screen = callScreen("1");
        // Opening with choice "1" silences the ringer and switches brightness to manual mode.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        screen.destroy();
        // Destroying puts back what was there at the start: normal ringer and automatic
        // brightness.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // With choice "2" the ringer is never touched, so vibrate is still set after destroy.
        callScreen("2").destroy();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void acceptPressesHeadsetHookOnTelecomSessionAndCloses() {
        MediaController telecom = mock(MediaController.class);
        // The mock presents itself as the telecom session, which is the controller the accept
        // button is expected to press.
        when(telecom.getPackageName()).thenReturn("com.android.server.telecom");
        shadowOf(context.getSystemService(MediaSessionManager.class)).addController(telecom);
        callScreen("1");

        overlays().get(0).findViewById(R.id.c_accept).performClick();
        // timeout waits up to five seconds, since the presses may arrive from another thread after
        // the click returns.
        verify(telecom, timeout(5000)).dispatchMediaButtonEvent(argThat(event -> headsetHook(event, KeyEvent.ACTION_DOWN)));
        verify(telecom, timeout(5000)).dispatchMediaButtonEvent(argThat(event -> headsetHook(event, KeyEvent.ACTION_UP)));
        assertEquals(Display_Service.class.getName(), nextStoppedService());
    }

    @Test
    public void answeredOrEndedCallStopsScreenAndRestoresBrightness() throws Exception {
        // The level the receivers must write back; 80 differs from the 120 and 255 used elsewhere.
        SharedState.savedBrightness = 80;
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(Display_Service.class.getName(), nextStoppedService());
        assertEquals(80, brightness());

        // Raised again, so the idle case has to show its own write-back.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Display_Service.class.getName(), nextStoppedService());
        assertEquals(80, brightness());

        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        // Idle queued a second stop from the other receiver; taking it leaves the queue empty for
        // the direct call below.
        nextStoppedService();
        // An intent without a state extra must neither stop the screen nor touch the brightness.
        new EndDetectReceiver().onReceive(context, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertNull(nextStoppedService());
        assertEquals(255, brightness());
    }

    @Test
    public void callStateNotesUseTwelveHourTimeAndStopOnIdleOnlyWhileOn() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone in which it is now between 14:00 and 15:00.
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
            // The offset is 14 minus the current UTC hour, for example +9 at 05:xx UTC, which
            // makes the local time 14:xx; across the day it stays between -9 and +14, inside the
            // range ZoneOffset allows.
            phoneState(TelephonyManager.EXTRA_STATE_RINGING);
            // 14:xx must be written as 02:xx PM, with a twelve-hour clock, a two-digit hour and
            // the AM/PM marker; the message argument shows the actual text on failure.
            assertTrue(SharedState.currentTime, SharedState.currentTime.matches("02:\\d\\d PM"));
        } finally {
            // Restored so that later tests see the real default zone.
            TimeZone.setDefault(zone);
        }

        // On idle both EndDetectReceiver and NotificationReceiver stop the call screen.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Display_Service.class.getName(), nextStoppedService());
        assertEquals(Display_Service.class.getName(), nextStoppedService());

        context.getSharedPreferences("VideoRingTone", 0).edit().putBoolean("nots", false).commit();
        SharedState.currentTime = null;
        // With nots false, idle queues only one stop and no time is recorded.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Display_Service.class.getName(), nextStoppedService());
        assertNull(nextStoppedService());
        assertNull(SharedState.currentTime);
    }

    @Test
    public void callStateNotesReleaseTheCameraOnEveryState() {
        Camera camera = mock(Camera.class);
        try (MockedStatic<Camera> cameras = mockStatic(Camera.class)) {
            // Camera.open returns the mock only inside this block, and try-with-resources closes
            // the static mock afterward.
            cameras.when(Camera::open).thenReturn(camera);
            phoneState(TelephonyManager.EXTRA_STATE_RINGING);
            phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        }
        // Two states give two releases, so the camera is released on each state and not only on
        // idle.
        verify(camera, times(2)).release();
    }

    @Test
    public void postedNotificationIsForwardedAsLocalBroadcast() {
        String[] forwarded = new String[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                forwarded[0] = intent.getStringExtra("package");
            }
        }, new IntentFilter("Msg"));
        StatusBarNotification posted = mock(StatusBarNotification.class);
        when(posted.getPackageName()).thenReturn("com.example.chat");

        Robolectric.buildService(ServiceDemo.class).create().get().onNotificationPosted(posted);
        // LocalBroadcastManager delivers through the main thread's handler, so the looper must
        // idle before the receiver runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.chat", forwarded[0]);
    }

    @Test
    public void keepAliveIsStickyAndRestartsWhenItsTaskIsRemoved() {
        ServiceController<Always_On> keepAlive = Robolectric.buildService(Always_On.class).create();
        assertTrue(Always_On.running);
        // START_STICKY asks the system to recreate the service if its process is killed.
        assertEquals(Service.START_STICKY, keepAlive.get().onStartCommand(null, 0, 1));

        keepAlive.get().onTaskRemoved(null);
        // Removing the task makes the service start itself again.
        assertEquals(Always_On.class.getName(), nextStartedService());
        keepAlive.destroy();
        assertFalse(Always_On.running);
    }
}
