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

/**
 * Shows shownSongs, which is the caller's list itself, and filters from allSongs, a private copy
 * taken at construction.
 */
public final class SongAdapter extends BaseAdapter
{
    Context context;
    /**
     * Static, so it is shared by every instance. It holds a row position in the shown list, not an
     * index into allSongs.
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
        this.shownSongs = objects;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.allSongs = new ArrayList<RingtoneItem>();
        this.allSongs.addAll(objects);
        this.typeface = Typeface.createFromAsset(this.context.getAssets(),"montserrat.regular.ttf");
    }

    public final int getCount()
    {
        return shownSongs.size();
    }

    public final Object getItem(int i)
    {
        // Returns the position, not the item.
        return i;
    }

    public final long getItemId(int i)
    {
        return i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1;
        // Recycled rows are reused, so every field below is reset on each call.
        if(view == null)
            view1 = inflater.inflate(R.layout.harry_song_adapter, null);
        else
            view1 = view;

        RelativeLayout r1 = (RelativeLayout)view1.findViewById(R.id.mainLay);
        // Row height scales from 175 px at 1920: a 1280 px tall screen gives 116 px.
        r1.setLayoutParams(new LinearLayout.LayoutParams(-1, context.getResources().getDisplayMetrics().heightPixels * 175 / 1920));
        TextView textView = (TextView)view1.findViewById(R.id.listtext);
        ImageView imageView = (ImageView)view1.findViewById(R.id.thumb_img);

        textView.setTypeface(typeface);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 135 / 1080, context.getResources().getDisplayMetrics().heightPixels * 135 / 1920);
        RelativeLayout.LayoutParams layoutParams2 = layoutParams;
        layoutParams2.addRule(15);
        layoutParams2.setMargins(context.getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        ImageView imageView2 = imageView;
        RelativeLayout.LayoutParams layoutParams3 = layoutParams;
        imageView2.setLayoutParams(layoutParams3);
        textView.setText(shownSongs.get(i).title);
        TextView textView2 = textView;
        int j;
        int k;
        if(selectedPosition == i)
            k = context.getResources().getColor(R.color.topbar);
        else
            k = Color.BLACK;
        textView2.setTextColor(k);
        // All four remainders pick the same icon, so every row gets it.
        j = i % 4;
        if(j == 0 || j == 1 || j == 2 || j == 3)
            imageView.setImageResource(R.drawable.music);

        return view1;

    }
}
