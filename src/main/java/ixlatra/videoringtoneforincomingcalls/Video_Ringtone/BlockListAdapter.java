/*
 * Turns an array of number strings into list rows, each shown as text in the platform's one-line
 * item layout.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows each blocked number as a row.
 */
public class BlockListAdapter extends ArrayAdapter<String> {

    public BlockListAdapter(Context context, String[] numbers) {
        super(context, android.R.layout.simple_list_item_1, numbers);
    }
}
