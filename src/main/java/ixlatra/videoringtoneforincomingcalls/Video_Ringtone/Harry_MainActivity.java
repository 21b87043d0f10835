/*
 * Settings screen that reads and flips stored options and opens the number-list screen. Two
 * switches choose video or audio mode, stored as "1" or "2" under "videomusicon" in the
 * "musicshare" preferences; each switch's listener writes the value and sets the other switch to
 * the opposite state. Two tappable rows flip the "cs" and "bf" booleans in the "VideoRingTone"
 * preferences, which Harry_Contact_Block also uses, and swap the matching on/off image. On entry
 * three rows shrink from five times their size to normal over 1.2 seconds. Back returns to
 * Harry_Start_Activity and sets the static returnedToStart flag.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import ixlatra.videoringtoneforincomingcalls.R;

public class Harry_MainActivity extends AppCompatActivity {
    LinearLayout layoutLay1;
    public LinearLayout layoutLay2;
    public LinearLayout layoutLay3;
    LinearLayout layoutLay6;
    LinearLayout layoutLay7;
    LinearLayout headLayout;

    TextView titleLabel;
    TextView callingScreenLabel;
    TextView flashScreenLabel;
    TextView blockScreenLabel;

    ImageView callingScreenToggle;
    ImageView blockFilterToggle;


    ImageView icon1;
    ImageView icon6;
    ImageView icon7;
    ImageView icon8;
    ImageView backButton;
    Switch videoSwitch;
    Switch audioSwitch;
    SharedPreferences videoPrefs;
    /**
     * Public and static, so it can be reached outside this class; each onCreate replaces it with
     * an editor for "VideoRingTone".
     */
    public static SharedPreferences.Editor ringtonePrefsEditor;
    Typeface ralewayFont;
    boolean callingScreenEnabled;
    boolean blockFilterEnabled;
    /**
     * onBackPressed sets this to true; nothing in this class sets it back.
     */
    public static boolean returnedToStart;

    SharedPreferences musicPrefs;
    SharedPreferences.Editor musicPrefsEditor;

    @Override
    public void onBackPressed() {
        // The default Back handling runs first, then Harry_Start_Activity is started explicitly
        // and the flag is set.
        super.onBackPressed();
        Intent intent = new Intent(Harry_MainActivity.this, Harry_Start_Activity.class);
        startActivity(intent);

        returnedToStart = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harry__main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        musicPrefs = getSharedPreferences("musicshare", Context.MODE_PRIVATE);
        musicPrefsEditor = musicPrefs.edit();

        layoutLay1 = (LinearLayout) findViewById(R.id.lay1);
        // Scale goes from 5 to 1 over 1200 ms with a linear curve, on X and Y at the same time.
        // The same pair of animations is repeated for lay2 and lay3.
        ObjectAnimator animationLay1a = ObjectAnimator.ofFloat(layoutLay1, "scaleX", 5, 1);
        animationLay1a.setDuration(1200);
        animationLay1a.setInterpolator(new LinearInterpolator());
        animationLay1a.start();

        ObjectAnimator animationLay1b = ObjectAnimator.ofFloat(layoutLay1, "scaleY", 5, 1);
        animationLay1b.setDuration(1200);
        animationLay1b.setInterpolator(new LinearInterpolator());
        animationLay1b.start();

        layoutLay2 = (LinearLayout) findViewById(R.id.lay2);
        ObjectAnimator animationLay2a = ObjectAnimator.ofFloat(layoutLay2, "scaleX", 5, 1);
        animationLay2a.setDuration(1200);
        animationLay2a.setInterpolator(new LinearInterpolator());
        animationLay2a.start();

        ObjectAnimator animationLay2b = ObjectAnimator.ofFloat(layoutLay2, "scaleY", 5, 1);
        animationLay2b.setDuration(1200);
        animationLay2b.setInterpolator(new LinearInterpolator());
        animationLay2b.start();

        layoutLay3 = (LinearLayout) findViewById(R.id.lay3);
        ObjectAnimator animationLay3a = ObjectAnimator.ofFloat(layoutLay3, "scaleX", 5, 1);
        animationLay3a.setDuration(1200);
        animationLay3a.setInterpolator(new LinearInterpolator());
        animationLay3a.start();

        ObjectAnimator animationLay3b = ObjectAnimator.ofFloat(layoutLay3, "scaleY", 5, 1);
        animationLay3b.setDuration(1200);
        animationLay3b.setInterpolator(new LinearInterpolator());
        animationLay3b.start();

        ralewayFont = Typeface.createFromAsset(getAssets(), "Raleway-Medium.ttf");

        layoutLay6 = (LinearLayout) findViewById(R.id.lay6);
        layoutLay7 = (LinearLayout) findViewById(R.id.lay7);
        headLayout = (LinearLayout) findViewById(R.id.head_lay);

        callingScreenLabel = (TextView) findViewById(R.id.calling_scr);
        flashScreenLabel = (TextView) findViewById(R.id.flash_scr);
        blockScreenLabel = (TextView) findViewById(R.id.block_scr);

        titleLabel = (TextView) findViewById(R.id.title);
        callingScreenToggle = (ImageView) findViewById(R.id.cs);
        blockFilterToggle = (ImageView) findViewById(R.id.bf);

        icon1 = (ImageView) findViewById(R.id.icon1);
        icon6 = (ImageView) findViewById(R.id.icon6);
        icon7 = (ImageView) findViewById(R.id.icon7);
        icon8 = (ImageView) findViewById(R.id.icon8);
        backButton = (ImageView) findViewById(R.id.back);

        videoSwitch = (Switch) findViewById(R.id.videoswitch);
        // These defaults are replaced right away by the stored choice below. Both states are set
        // before the listeners are attached, so loading the screen writes nothing.
        videoSwitch.setChecked(true);
        audioSwitch = (Switch) findViewById(R.id.audioswitch);
        audioSwitch.setChecked(false);

        // A missing value counts as "1", meaning video on and audio off.
        if (musicPrefs.getString("videomusicon", "1").equals("1")) {
            videoSwitch.setChecked(true);
            audioSwitch.setChecked(false);
        } else {
            videoSwitch.setChecked(false);
            audioSwitch.setChecked(true);
        }

        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                // Turning video off writes "2" and checks audio. That change fires the audio
                // listener, which writes "2" again and unchecks video, which is already unchecked,
                // so no further callback fires and the chain ends. apply and commit both run, so
                // each write is queued and then also committed.
                if (videoSwitch.isChecked()) {
                    musicPrefsEditor.putString("videomusicon", "1");
                    musicPrefsEditor.apply();
                    musicPrefsEditor.commit();
                    audioSwitch.setChecked(false);
                } else {
                    musicPrefsEditor.putString("videomusicon", "2");
                    musicPrefsEditor.apply();
                    musicPrefsEditor.commit();
                    audioSwitch.setChecked(true);
                }
            }
        });
        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                // Mirror of the video listener: audio checked stores "2", unchecked stores "1",
                // and the video switch is set to the opposite state.
                if (audioSwitch.isChecked()) {
                    musicPrefsEditor.putString("videomusicon", "2");
                    musicPrefsEditor.apply();
                    musicPrefsEditor.commit();
                    videoSwitch.setChecked(false);
                } else {
                    musicPrefsEditor.putString("videomusicon", "1");
                    musicPrefsEditor.apply();
                    musicPrefsEditor.commit();
                    videoSwitch.setChecked(true);
                }
            }
        });
        videoPrefs = getSharedPreferences("VideoRingTone", MODE_PRIVATE);
        ringtonePrefsEditor = videoPrefs.edit();
        // Both options count as on when nothing is stored yet.
        callingScreenEnabled = videoPrefs.getBoolean("cs", true);
        blockFilterEnabled = videoPrefs.getBoolean("bf", true);
        if (callingScreenEnabled) {
            callingScreenToggle.setImageResource(R.drawable.on);
        } else {
            callingScreenToggle.setImageResource(R.drawable.off);
        }

        if (blockFilterEnabled) {
            blockFilterToggle.setImageResource(R.mipmap.toggle_green);
        } else {
            blockFilterToggle.setImageResource(R.mipmap.toggle_red);
        }

        layoutLay1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The value is read from the preferences at click time, not from the field, so
                // each tap flips what is stored: stored true becomes false and shows the off
                // image.
                callingScreenEnabled = videoPrefs.getBoolean("cs", true);
                if (callingScreenEnabled) {
                    ringtonePrefsEditor.putBoolean("cs", false);
                    ringtonePrefsEditor.commit();
                    callingScreenToggle.setImageResource(R.drawable.off);
                } else {
                    ringtonePrefsEditor.putBoolean("cs", true);
                    ringtonePrefsEditor.commit();
                    callingScreenToggle.setImageResource(R.drawable.on);
                }
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        layoutLay6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same flip as the "cs" row, for "bf", with green meaning on and red meaning off.
                blockFilterEnabled = videoPrefs.getBoolean("bf", true);
                if (blockFilterEnabled) {
                    ringtonePrefsEditor.putBoolean("bf", false);
                    ringtonePrefsEditor.commit();
                    blockFilterToggle.setImageResource(R.mipmap.toggle_red);
                } else {
                    ringtonePrefsEditor.putBoolean("bf", true);
                    ringtonePrefsEditor.commit();
                    blockFilterToggle.setImageResource(R.mipmap.toggle_green);
                }

            }
        });


        layoutLay7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the number-list screen.
                Intent intent = new Intent(getApplicationContext(), Harry_Contact_Block.class);
                startActivity(intent);

            }
        });

    }

}
