/*
 * Shows every audio file found on external storage in a searchable list, plays a tapped file and,
 * after a confirm dialog on long press, registers the long-pressed file in MediaStore and makes it
 * the default ringtone. onCreateView builds the views and then starts LoadSongsTask, which walks
 * storage off the main thread via scanDirectory, fills songs, sorts it with SongNameComparator and
 * only then creates the SongAdapter. The search TextWatcher, the click listeners and the adapter
 * all work on the shared songs list and the static SongAdapter.selectedPosition. Playback goes
 * through Harry_Music_List.mediaPlayer, which is reset before each use.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixlatra.videoringtoneforincomingcalls.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public final class MusicListFragment extends android.support.v4.app.Fragment
{
    /**
     * Rank table for SongNameComparator: a character sorts by its index here, so digits come
     * before upper case, which comes before lower case; any other character gets indexOf's -1 and
     * sorts before all of them.
     */
    String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /**
     * Filled by scanDirectory on a background thread and shown only after LoadSongsTask finishes;
     * cleared in onCreateView so a recreated view does not duplicate entries.
     */
    ArrayList<RingtoneItem> songs = new ArrayList<>();
    EditText searchText;
    ListView listView;
    ImageView searchIcon;
    ProgressDialog progressDialog;
    /**
     * Null until LoadSongsTask.onPostExecute assigns it.
     */
    SongAdapter adapter;
    Typeface typeface;

    /**
     * Scans storage in the background, then sorts and shows the results; it is a raw AsyncTask, so
     * its parameters and result are untyped and unused.
     */
    final class LoadSongsTask extends AsyncTask
    {
        @Override
        protected final Object doInBackground(Object[] objects)
        {
            // Starts from the external storage root, so every readable folder below it is walked.
            String sdcard = String.valueOf(Environment.getExternalStorageDirectory());
            scanDirectory(new File(sdcard));
            return null;
        }

        protected final void onPostExecute(Object obj)
        {
            // Runs on the main thread after doInBackground has returned, so the scan no longer
            // adds to songs while it is sorted.
            Collections.sort(MusicListFragment.this.songs, new SongNameComparator());
            MusicListFragment.this.progressDialog.dismiss();
            // The adapter keeps this sorted list as its shown list and copies it into allSongs for
            // searching.
            MusicListFragment.this.adapter = new SongAdapter(MusicListFragment.this.getActivity(), MusicListFragment.this.songs);
            MusicListFragment.this.listView.setAdapter(MusicListFragment.this.adapter);
            super.onPostExecute(obj);
        }

        protected final void onPreExecute()
        {
            // The dialog is not cancelable, so the list cannot be used until onPostExecute
            // dismisses it.
            MusicListFragment.this.progressDialog.show();
            super.onPreExecute();
        }
    }

    // Orders titles by the position of their characters in the alphabet string, shorter first on a tie
    final class SongNameComparator
            implements Comparator
    {
        public final int compare(Object obj, Object obj2)
        {
            RingtoneItem item1 = (RingtoneItem) obj;
            RingtoneItem item2 = (RingtoneItem)obj2;
            int i = 0;
            int rank2 = 0;
            int rank1 = 0;

            while (i < Math.min(item1.title.length(), item2.title.length()))
            {
                // Stops once the previous pair differed, so rank1 and rank2 hold the first unequal
                // characters; i has already moved past them.
                if (rank2 != rank1)
                    break;
                rank1 = MusicListFragment.this.alphabet.indexOf(item1.title.charAt(i));
                rank2 = MusicListFragment.this.alphabet.indexOf(item2.title.charAt(i));
                i++;
            }
            // "ab" vs "abc": both pairs match (36/36, then 37/37), so the length difference -1
            // puts "ab" first; "B" vs "a" gives 11 - 36 = -25, so "B" comes first.
            if (rank2 == rank1)
                return item1.title.length() - item2.title.length();
            else
                return rank1 - rank2;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        View view = layoutInflater.inflate(R.layout.harry_list_fragment, viewGroup, false);
        // Clears any highlight left from an earlier view, since the static field outlives the
        // fragment's views.
        SongAdapter.selectedPosition = -1;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        listView = (ListView)view.findViewById(R.id.list);
        searchText = (EditText)view.findViewById(R.id.search);
        searchIcon = (ImageView)view.findViewById(R.id.search_img);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "montserrat.regular.ttf");
        searchText.setTypeface(typeface);
        // Icon size and margin are fractions of the screen: on a 720 x 1280 screen, 720*50/1080 =
        // 33 px wide and 1280*52/1920 = 34 px high after integer division.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 50 / 1080, getResources().getDisplayMetrics().heightPixels * 52 / 1920);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        searchIcon.setLayoutParams(layoutParams);

        this.songs.clear();
        searchText.addTextChangedListener(new TextWatcher() {
            public final void afterTextChanged(Editable editable)
            {
                // Matching is a case-insensitive substring test in the default locale; an empty
                // query restores every song from allSongs.
                String query = searchText.getText().toString().toLowerCase(Locale.getDefault());
                // shownSongs is the same list object as songs, so clearing and refilling it
                // rewrites songs too, while allSongs keeps the full set.
                adapter.shownSongs.clear();
                if (query.length() == 0)
                    adapter.shownSongs.addAll(adapter.allSongs);
                else
                {
                    for (RingtoneItem item : adapter.allSongs)
                        if (item.title.toLowerCase(Locale.getDefault()).contains(query))
                            adapter.shownSongs.add(item);
                }
                adapter.notifyDataSetChanged();
            }

            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {
            }

            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {
            }
        });
        // Started after the search listener is attached; the adapter the listener uses is only
        // created in onPostExecute.
        new LoadSongsTask().execute(new String[0]);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView adapterView, View view, int i, long j)
            {
                // The tapped position becomes the highlighted row, which notifyDataSetChanged
                // below redraws.
                SongAdapter.selectedPosition = i;
                // Any failure to reset, load or start playback is swallowed, so the row is still
                // highlighted even when nothing plays.
                try {
                    Harry_Music_List.mediaPlayer.reset();
                    Harry_Music_List.mediaPlayer.setDataSource(getActivity(), Uri.parse(songs.get(i).path));
                    Harry_Music_List.mediaPlayer.prepare();
                    Harry_Music_List.mediaPlayer.start();
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j)
            {
                // Stops any preview before the dialog opens.
                Harry_Music_List.mediaPlayer.reset();
                final String path = songs.get(i).path;
                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // It has to be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.harry_set_ringtone);
                ((LinearLayout) dialog.findViewById(R.id.mainLay)).setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 960 / 1080, getResources().getDisplayMetrics().heightPixels * 388 / 1920));
                TextView yesButton = (TextView)dialog.findViewById(R.id.yes);
                TextView noButton = (TextView)dialog.findViewById(R.id.no);
                ((TextView)dialog.findViewById(R.id.title)).setTypeface(typeface);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 225 / 1080, getResources().getDisplayMetrics().heightPixels * 90 / 1920);
                layoutParams.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 40 / 1080, 0);
                noButton.setLayoutParams(layoutParams);
                yesButton.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 225 / 1080, getResources().getDisplayMetrics().heightPixels * 90 / 1920));
                yesButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view)
                    {
                    // For "/storage/emulated/0/Music/song.mp3" this gives "song.mp3" and then the
                    // title "song"; scanDirectory keeps only names ending in an audio extension,
                    // so a dot is always found.
                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    String title = fileName.substring(0, fileName.lastIndexOf("."));
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_data", path);
                    contentValues.put("title", title);
                    contentValues.put("_size", new File(path).length());
                    contentValues.put("mime_type", "audio/mp3");
                    contentValues.put("artist", getResources().getString(R.string.app_name));
                    // The flags list the file as a ringtone only, not as a notification, alarm or
                    // music track.
                    contentValues.put("is_ringtone", true);
                    contentValues.put("is_notification", false);
                    contentValues.put("is_alarm", false);
                    contentValues.put("is_music", false);
                    try
                    {
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
                        // Removes any existing MediaStore row for this path first, so the insert
                        // below creates a single fresh row for the file with these values.
                        getActivity().getContentResolver().delete(uri, "_data=?", new String[] { path });
                        Uri newUri = getActivity().getContentResolver().insert(uri, contentValues);
                        Log.e("", "=====Enter ====" + newUri);
                        // An insert that returns null keeps the old default.
                        if (newUri != null) {
                            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
                            Toast.makeText(getActivity(), getActivity().getString(R.string.ring_changed), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(Exception exception)
                    {
                        // Errors from the resolver or from setting the default are only logged;
                        // the dialog still closes.
                        Log.e("", "Error" + exception.getMessage());
                    }
                    dialog.dismiss();
                    }
                });
                noButton.setOnClickListener(new View.OnClickListener()
                {
                    public final void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so onItemClick does not also fire and
                // start playback.
                return true;
            }
        });
        return view;
    }

    // Recursively collects audio files below the given directory
    final void scanDirectory(File file)
    {
        // listFiles returns null for unreadable paths and for files that are not directories,
        // which ends that branch.
        File[] files = file.listFiles();
        if (files == null)
            return;
        // The extension match is case-sensitive, so "SONG.MP3" is not collected.
        for (File f : files)
            if (f.isDirectory())
                scanDirectory(f);
            else if ((f.isFile() || f.canRead() || f.getTotalSpace() > 0) && (f.getName().endsWith(".mp3") || f.getName().endsWith(".m4a") || f.getName().endsWith(".3gp") || f.getName().endsWith(".wav") || f.getName().endsWith(".aac")))
                songs.add(new RingtoneItem(f.getName(), f.getAbsolutePath()));
    }
}
