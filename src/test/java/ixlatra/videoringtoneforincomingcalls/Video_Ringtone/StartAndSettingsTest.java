/*
 * Checks the launcher and settings screens under Robolectric. The launcher found in the manifest
 * must start Always_On and open both screens, and each settings row must flip its flag in the
 * "VideoRingTone" preferences and swap its icon. The video and audio switches must stay opposite
 * and store "1" or "2" under videomusicon in "musicshare", and a reopened settings screen must
 * show the stored choice again.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixlatra.videoringtoneforincomingcalls.R;
import ixlatra.videoringtoneforincomingcalls.callservice.Always_On;

@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences videoPrefs = context.getSharedPreferences("VideoRingTone", 0);

    private static String componentOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static int iconOf(Activity activity, int id) {
        // The resource id that the ImageView's drawable was loaded from, which tells the on and
        // off icons apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Harry_MainActivity openSettings() {
        return Robolectric.buildActivity(Harry_MainActivity.class).setup().get();
    }

    @Test
    public void launcherStartsKeepAliveAndOpensBothScreens() throws Exception {
        // The launcher activity is resolved from the manifest instead of being named, so whichever
        // activity the manifest marks as launcher must behave this way.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // The service start is queued during setup, before any click.
        assertEquals(Always_On.class.getName(), componentOf(shadowOf(start).getNextStartedService()));
        start.findViewById(R.id.ringtones).performClick();
        assertEquals(Harry_Music_List.class.getName(), componentOf(shadowOf(start).getNextStartedActivity()));
        start.findViewById(R.id.settings).performClick();
        assertEquals(Harry_MainActivity.class.getName(), componentOf(shadowOf(start).getNextStartedActivity()));
    }

    @Test
    public void callingScreenTapFlipsStoredFlag() {
        Harry_MainActivity settings = openSettings();
        assertEquals(R.drawable.on, iconOf(settings, R.id.cs));

        settings.findViewById(R.id.lay1).performClick();
        // Each read uses the opposite of the expected value as its default, so a missing key fails
        // the check instead of passing by default.
        assertFalse(videoPrefs.getBoolean("cs", true));
        assertEquals(R.drawable.off, iconOf(settings, R.id.cs));

        settings.findViewById(R.id.lay1).performClick();
        assertTrue(videoPrefs.getBoolean("cs", false));
        assertEquals(R.drawable.on, iconOf(settings, R.id.cs));
    }

    @Test
    public void blockFilterTapFlipsStoredFlag() {
        Harry_MainActivity settings = openSettings();

        settings.findViewById(R.id.lay6).performClick();
        assertFalse(videoPrefs.getBoolean("bf", true));
        assertEquals(R.mipmap.toggle_red, iconOf(settings, R.id.bf));

        settings.findViewById(R.id.lay6).performClick();
        assertTrue(videoPrefs.getBoolean("bf", false));
        assertEquals(R.mipmap.toggle_green, iconOf(settings, R.id.bf));
    }

    @Test
    public void videoAndAudioSwitchesStayOppositeAndAreShownAgain() {
        Harry_MainActivity settings = openSettings();
        Switch video = settings.findViewById(R.id.videoswitch);
        Switch audio = settings.findViewById(R.id.audioswitch);
        assertTrue(video.isChecked());

        audio.setChecked(true);
        // Checking audio must uncheck video and store "2"; IncomingCallTest treats that value as
        // the choice that keeps the ringer and mutes the call video.
        assertFalse(video.isChecked());
        assertEquals("2", context.getSharedPreferences("musicshare", 0).getString("videomusicon", null));

        Harry_MainActivity reopened = openSettings();
        // A fresh screen restores both switch states from the stored value.
        assertTrue(((Switch) reopened.findViewById(R.id.audioswitch)).isChecked());
        assertFalse(((Switch) reopened.findViewById(R.id.videoswitch)).isChecked());

        ((Switch) reopened.findViewById(R.id.videoswitch)).setChecked(true);
        assertFalse(((Switch) reopened.findViewById(R.id.audioswitch)).isChecked());
        // The reverse direction stores "1".
        assertEquals("1", context.getSharedPreferences("musicshare", 0).getString("videomusicon", null));
    }

    @Test
    public void blockListOpensAndBackLeadsToStart() {
        Harry_MainActivity settings = openSettings();

        settings.findViewById(R.id.lay7).performClick();
        assertEquals(Harry_Contact_Block.class.getName(), componentOf(shadowOf(settings).getNextStartedActivity()));

        settings.findViewById(R.id.back).performClick();
        // Back does not only finish: it explicitly starts Harry_Start_Activity and then finishes.
        assertEquals(Harry_Start_Activity.class.getName(), componentOf(shadowOf(settings).getNextStartedActivity()));
        assertTrue(settings.isFinishing());
    }
}
