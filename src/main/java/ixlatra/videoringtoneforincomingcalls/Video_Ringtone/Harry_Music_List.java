/*
 * Hosts two swipeable pages built by MainPagerAdapter over the support fragment manager.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import ixlatra.videoringtoneforincomingcalls.R;

/**
 * The ringtone lists: a page of system ringtones and a page of external music, which play through
 * the one media player held here.
 */
public class Harry_Music_List extends AppCompatActivity {
    public static MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harry__music__list);
        // Each creation replaces the static player, so the pages and any other code reading
        // Harry_Music_List.mediaPlayer use the newest instance.
        mediaPlayer = new MediaPlayer();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
    }
}
