/*
 * Feeds RingtoneItem titles into a ListView, one row per entry of shownSongs, each with a fixed
 * music icon and a title coloured according to the static selectedPosition. The constructor keeps
 * the caller's list itself as shownSongs and a separate copy as allSongs, so a filter can rebuild
 * shownSongs from allSongs and then call notifyDataSetChanged. Row and icon sizes are recomputed
 * from the screen size on every getView call.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixlatra.videoringtoneforincomingcalls.R;

import java.util.ArrayList;

public final class SongAdapter extends BaseAdapter
{
    Context context;
    /**
     * Shared by every instance; the list owner sets it to the tapped position, and -1 means no row
     * is highlighted.
     */
    public static int selectedPosition = -1;
    Typeface typeface;

    LayoutInflater inflater = null;

    ArrayList<RingtoneItem> allSongs;
    ArrayList<RingtoneItem> shownSongs;

    @SuppressLint("WrongConstant")
    public SongAdapter(Context context, ArrayList<RingtoneItem> objects)
    {
        this.context = context;
        // Not copied: changes the caller makes to this list appear in the rows after
        // notifyDataSetChanged.
        this.shownSongs = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allSongs = new ArrayList<RingtoneItem>();
        // Snapshot taken once, so later changes to the caller's list do not reach allSongs.
        this.allSongs.addAll(objects);
        this.typeface = Typeface.createFromAsset(this.context.getAssets(),"montserrat.regular.ttf");
    }

    public final int getCount()
    {
        return shownSongs.size();
    }

    public final Object getItem(int i)
    {
        // Returns the boxed position rather than the RingtoneItem.
        return i;
    }

    public final long getItemId(int i)
    {
        return i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View row;
        // Reuses a recycled row when the ListView supplies one; text, colour, icon and sizes are
        // all set again below, so nothing from the row's previous title remains.
        if(view == null)
            row = inflater.inflate(R.layout.harry_song_adapter, null);
        else
            row = view;

        RelativeLayout rowLayout = (RelativeLayout)row.findViewById(R.id.mainLay);
        // Row height is 175/1920 of the screen height, for example 1280*175/1920 = 116 px on a
        // 1280-px-tall screen.
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDisplayMetrics().heightPixels * 175 / 1920));
        TextView textView = (TextView)row.findViewById(R.id.listtext);
        ImageView imageView = (ImageView)row.findViewById(R.id.thumb_img);

        textView.setTypeface(typeface);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 135 / 1080, context.getResources().getDisplayMetrics().heightPixels * 135 / 1920);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(context.getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        textView.setText(shownSongs.get(i).title);
        int color;
        // Compares against the position in shownSongs, so after filtering the highlight follows
        // the row index, not the song.
        if(selectedPosition == i)
            color = context.getResources().getColor(R.color.topbar);
        else
            color = Color.BLACK;
        textView.setTextColor(color);
        imageView.setImageResource(R.drawable.music);

        return row;

    }
}
