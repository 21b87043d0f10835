/*
 * Backs a two-page pager: position 0 creates a SystemRingtoneFragment titled "System", position 1
 * a MusicListFragment titled "External". getCount returns 2, so only these positions are in range,
 * and any other position gets null for both the fragment and the title. Each getItem call makes a
 * new fragment and overwrites the matching field, so the field holds the latest one.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    MusicListFragment externalFragment;
    SystemRingtoneFragment systemFragment;

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final Fragment getItem(int i) {
        if (i == 0) {
            systemFragment = new SystemRingtoneFragment();
            return systemFragment;
        } else if (i != 1) {
            return null;
        } else {
            externalFragment = new MusicListFragment();
            return externalFragment;
        }
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        if (i == 0) {
            return "System";
        }
        if (i == 1) {
            return "External";
        }
        return null;
    }
}
