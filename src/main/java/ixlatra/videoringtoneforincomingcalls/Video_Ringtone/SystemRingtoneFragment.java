/*
 * Lists the device's ringtones, filters them by title as the user types, previews one on tap and
 * offers to make one the default ringtone on long press. onCreateView wires the views and
 * listeners, then starts RingtoneLoadTask. That task fills the ringtones field in the background
 * and, when done, sorts it with TitleComparator and builds the SongAdapterAlt that the search
 * watcher reads. Taps and long presses take paths from ringtones and drive the static
 * Harry_Music_List.mediaPlayer, and the long-press dialog passes the path to SetRingtoneListener.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import ixlatra.videoringtoneforincomingcalls.R;

public final class SystemRingtoneFragment extends Fragment {
    SongAdapterAlt adapter;
    /**
     * Ranks characters by index: digits 0-9, uppercase 10-35, lowercase 36-61, so uppercase sorts
     * before lowercase. A character not listed, such as a space, gets -1 and sorts first.
     */
    String characterOrder = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    ListView listView;
    ProgressDialog progressDialog;
    ImageView searchIcon;
    Typeface typeface;
    EditText searchBox;

    /**
     * Filled by RingtoneLoadTask; the tap and long-press handlers read paths from it by the
     * clicked row position.
     */
    ArrayList<RingtoneItem> ringtones = new ArrayList<>();

    // Compares titles character by character in the order given by characterOrder.
    class TitleComparator implements Comparator {
        public int compare(Object arg0, Object obj) {
            RingtoneItem item1 = (RingtoneItem) arg0;
            RingtoneItem item2 = (RingtoneItem) obj;
            int i = 0;
            int rank1 = 0;
            int rank2 = 0;
            // Stops at the first position whose ranks differ or at the end of the shorter title.
            // For "Bell" vs "bell", the first step ranks B at 11 and b at 37, so the result is -26
            // and "Bell" comes first.
            while (i < Math.min(item1.title.length(), item2.title.length()) && rank1 == rank2) {
                rank1 = characterOrder.indexOf(item1.title.charAt(i));
                rank2 = characterOrder.indexOf(item2.title.charAt(i));
                i++;
            }
            // When every compared character ties, the shorter title wins: "Ab" vs "Abc" gives 2 -
            // 3 = -1. Different characters that are both missing from characterOrder rank -1 each
            // and so tie.
            return (rank1 == rank2 && item1.title.length() != item2.title.length()) ? item1.title.length() - item2.title.length() : rank1 - rank2;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.harry_list_fragment, viewGroup, false);
        // Clears the static selection shared with SongAdapterAlt each time the view is built.
        SongAdapterAlt.selectedPosition = -1;

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        listView = (ListView) inflate.findViewById(R.id.list);
        searchBox = (EditText) inflate.findViewById(R.id.search);
        searchIcon = (ImageView) inflate.findViewById(R.id.search_img);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "montserrat.regular.ttf");
        searchBox.setTypeface(typeface);
        // Sizes are scaled from a 1080x1920 reference with integer division. On a 720x1280 screen
        // the icon is 720*50/1080 = 33 by 1280*52/1920 = 34 pixels, with a 720*30/1080 = 20-pixel
        // left margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 50) / 1080, (getResources().getDisplayMetrics().heightPixels * 52) / 1920);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins((getResources().getDisplayMetrics().widthPixels * 30) / 1080, 0, 0, 0);
        searchIcon.setLayoutParams(layoutParams);
        // The field outlives the view, so clearing it keeps a rebuilt view from holding the
        // loader's rows twice.
        ringtones.clear();
        searchBox.addTextChangedListener(new TextWatcher() {

            public final void afterTextChanged(Editable editable) {

                // Each edit rebuilds shownSongs from allSongs with a case-insensitive substring
                // match in the default locale, so "RING" matches "Classic ring". An empty query
                // shows all songs.
                String query = searchBox.getText().toString().toLowerCase(Locale.getDefault());
                adapter.shownSongs.clear();
                if (query.length() == 0) {
                    adapter.shownSongs.addAll(adapter.allSongs);
                } else {
                    for (RingtoneItem ringtoneItem : adapter.allSongs) {
                        if (ringtoneItem.title.toLowerCase(Locale.getDefault()).contains(query)) {
                            adapter.shownSongs.add(ringtoneItem);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        // Runs asynchronously, so onCreateView returns before loading ends, and the list stays
        // empty until onPostExecute sets the adapter.
        new RingtoneLoadTask().execute(new String[0]);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                SongAdapterAlt.selectedPosition = i;
                try {
                    // reset lets a new source be set even while a preview plays. Any failure, such
                    // as a null path, is swallowed and the list is still refreshed.
                    Harry_Music_List.mediaPlayer.reset();
                    Harry_Music_List.mediaPlayer.setDataSource(getActivity(), Uri.parse(ringtones.get(i).path));
                    Harry_Music_List.mediaPlayer.prepare();
                    Harry_Music_List.mediaPlayer.start();
                } catch (Exception unused) {
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
                Harry_Music_List.mediaPlayer.reset();

                final String path = ringtones.get(i).path;

                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // It has to be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.harry_set_ringtone);
                ((LinearLayout) dialog.findViewById(R.id.mainLay)).setLayoutParams(new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 960) / 1080, (getResources().getDisplayMetrics().heightPixels * 388) / 1920));
                TextView yesButton = (TextView) dialog.findViewById(R.id.yes);
                TextView noButton = (TextView) dialog.findViewById(R.id.no);
                ((TextView) dialog.findViewById(R.id.title)).setTypeface(typeface);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 255) / 1080, (getResources().getDisplayMetrics().heightPixels * 100) / 1920);
                layoutParams.setMargins(0, 0, (getResources().getDisplayMetrics().widthPixels * 40) / 1080, 0);
                noButton.setLayoutParams(layoutParams);
                yesButton.setLayoutParams(new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 255) / 1080, (getResources().getDisplayMetrics().heightPixels * 100) / 1920));
                // The listener gets the path read at long-press time and the dialog, which it
                // dismisses after trying to set the ringtone.
                yesButton.setOnClickListener(new SetRingtoneListener(SystemRingtoneFragment.this, path, dialog));
                noButton.setOnClickListener(new CancelClickListener(SystemRingtoneFragment.this, dialog));
                dialog.show();
                // Returning true consumes the long press, so the tap listener does not also start
                // a preview.
                return true;
            }
        });
        // Keeps the keyboard closed even though the search box is on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return inflate;
    }

    class RingtoneLoadTask extends AsyncTask {
        RingtoneLoadTask() {
        }

        protected final void onPreExecute() {
            // The dialog was made non-cancelable, so it stays up until onPostExecute dismisses it.
            progressDialog.show();
            super.onPreExecute();
        }

        protected final Object doInBackground(Object[] objArr) {
            RingtoneManager ringtoneManager = new RingtoneManager(getActivity());
            // Excludes notification and alarm sounds.
            ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
            Cursor cursor = ringtoneManager.getCursor();
            while (cursor.moveToNext()) {
                String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                Uri ringtoneUri = ringtoneManager.getRingtoneUri(cursor.getPosition());
                // Each ringtone URI is queried on its own for the _data column, the file path. If
                // the query returns no cursor, the item keeps a null path.
                Cursor dataCursor = SystemRingtoneFragment.this.getActivity().getContentResolver().query(ringtoneUri, new String[]{"_data"}, null, null, null);
                String path = null;
                if (dataCursor != null) {
                    int columnIndex = dataCursor.getColumnIndexOrThrow("_data");
                    dataCursor.moveToFirst();
                    path = dataCursor.getString(columnIndex);
                    dataCursor.close();
                }
                SystemRingtoneFragment.this.ringtones.add(new RingtoneItem(title, path));
            }
            return null;
        }

        protected final void onPostExecute(Object obj) {
            // Sorting runs on the main thread after every row is in, so list positions follow
            // TitleComparator order.
            Collections.sort(SystemRingtoneFragment.this.ringtones, new TitleComparator());
            progressDialog.dismiss();
            adapter = new SongAdapterAlt(SystemRingtoneFragment.this.getActivity(), ringtones);
            listView.setAdapter(adapter);
            super.onPostExecute(obj);
        }

    }

}
