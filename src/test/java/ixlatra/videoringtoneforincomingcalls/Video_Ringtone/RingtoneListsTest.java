/*
 * Exercises the two ringtone pages of Harry_Music_List against a test media store registered under
 * the MediaStore authority, with real files in app and external storage. Each test seeds rows or
 * files, opens the wanted page and waits for its list. It then checks sorting, case-insensitive
 * search, playback through the shared static player, and setting the default ringtone through a
 * long-press dialog. The provider keeps its rows in static collections that are emptied before
 * each test, and it keeps every cursor it returns so a test can check that they were closed.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixlatra.videoringtoneforincomingcalls.R;

@RunWith(RobolectricTestRunner.class)
public class RingtoneListsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The phone's media store: audio rows by id, answering the columns asked for by name. */
    public static class Media extends ContentProvider {
        /**
         * Static so the tests and the provider instance created by Robolectric see the same rows;
         * keys are ids counted from 1.
         */
        static final Map<Long, ContentValues> rows = new HashMap<>();
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
                boolean inVolume = uri.getPathSegments().get(0).equals(row.getValue().getAsString("volume"));
                // && binds tighter than ||, so a URI ending in "media" lists every row of the
                // volume named in its first segment, while a URI ending in an id returns that row
                // whatever its volume.
                if (inVolume && uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(row.getKey().toString())) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // _id comes from the map key, a quoted column name comes back as that text
                        // without its quotes, and any other column is read from the row by name,
                        // giving null when absent.
                        values[i] = projection[i].equals("_id") ? row.getKey()
                                : projection[i].startsWith("\"") ? projection[i].replace("\"", "") : row.getValue().get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A row is only accepted when its _data file exists; otherwise insert returns null.
            if (!new File(values.getAsString("_data")).exists()) {
                return null;
            }
            // Ids continue the numbering used by systemRingtone: after three seeded rows the next
            // insert gets id 4.
            long id = rows.size() + 1;
            // The volume comes from the URI's first path segment, for example "external" for the
            // external audio table.
            values.put("volume", uri.getPathSegments().get(0));
            rows.put(id, values);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            // Removes every row whose _data equals the first selection argument and reports how
            // many rows went.
            rows.values().removeIf(row -> args[0].equals(row.getAsString("_data")));
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            return rows.get(ContentUris.parseId(uri)).getAsString("mime_type");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the row's own file read-only, so a player given the content URI reads the
            // real bytes.
            return ParcelFileDescriptor.open(new File(rows.get(ContentUris.parseId(uri)).getAsString("_data")), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void registerMediaStore() {
        // The collections are static and outlive each test, so they are emptied before the
        // provider is registered again.
        Media.rows.clear();
        Media.cursors.clear();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    private String audioFile(File folder, String name) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Registers the path with ShadowMediaPlayer as 1000 ms long with no preparation delay;
        // without this entry the shadow player has no media info for the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file.getPath();
    }

    private String systemRingtone(String title) throws IOException {
        String path = audioFile(new File(context.getFilesDir(), "ringtones"), title + ".ogg");
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("title_key", title.toLowerCase());
        row.put("volume", "internal");
        row.put("_data", path);
        row.put("mime_type", "audio/ogg");
        row.put("is_ringtone", 1);
        // Rows go straight into the map in the internal volume, marked as ringtones; ids run 1, 2,
        // 3 in call order, so the second call gets id 2.
        Media.rows.put((long) Media.rows.size() + 1, row);
        return path;
    }

    /** Opens the ringtone lists and waits until the page's scan has filled its list. */
    private static <T extends Fragment> T page(Class<T> type) throws InterruptedException {
        // setup() attaches the pages, but a list gets its adapter only after that page's scan, so
        // the loop below polls.
        Harry_Music_List screen = Robolectric.buildActivity(Harry_Music_List.class).setup().get();
        for (int i = 0; i < 500; i++) {
            // Idling runs whatever was posted to the main thread; the short sleep gives other work
            // time to progress, and 500 rounds cap the wait at about five seconds.
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                View list = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.list);
                if (type.isInstance(fragment) && list != null && ((ListView) list).getAdapter() != null) {
                    return type.cast(fragment);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the page never loaded");
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row view through the adapter and reads its listtext, which is the text
            // the user sees.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.listtext)).getText().toString());
        }
        return titles;
    }

    private void assertPlaysAndHighlights(ListView list, int row, String path) {
        // Position and id are both the row index, and the view is null, so the listener must work
        // from the position alone.
        list.performItemClick(null, row, row);
        ShadowMediaPlayer player = shadowOf(Harry_Music_List.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(context, Uri.parse(path)), player.getDataSource());
        TextView text = list.getAdapter().getView(row, null, list).findViewById(R.id.listtext);
        assertEquals(context.getResources().getColor(R.color.topbar), text.getCurrentTextColor());
    }

    private static void search(Fragment page, String query) {
        ((EditText) page.getView().findViewById(R.id.search)).setText(query);
    }

    private static Dialog longPress(ListView list, int row) {
        // Calls the listener directly instead of simulating a touch, then takes the newest dialog,
        // which must be on screen.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String defaultRingtone() {
        // Null until a test or the screen writes the ringtone setting.
        return Settings.System.getString(context.getContentResolver(), Settings.System.RINGTONE);
    }

    @Test
    public void systemRingtonesAreListedSortedSearchedAndPlayed() throws Exception {
        systemRingtone("bell");
        systemRingtone("Chime");
        String alarm = systemRingtone("Alarm");
        SystemRingtoneFragment system = page(SystemRingtoneFragment.class);
        ListView list = system.getView().findViewById(R.id.list);
        // Uppercase titles sort before lowercase ones, so "bell" comes last although it was seeded
        // first.
        assertEquals(Arrays.asList("Alarm", "Chime", "bell"), titles(list));

        // The search ignores case: "HI" finds only "Chime".
        search(system, "HI");
        assertEquals(Arrays.asList("Chime"), titles(list));
        search(system, "");
        assertEquals(Arrays.asList("Alarm", "Chime", "bell"), titles(list));

        assertPlaysAndHighlights(list, 0, alarm);
        for (Cursor cursor : Media.cursors) {
            // Every cursor that asked for _data alone must be closed once playback has started.
            if (Arrays.equals(new String[]{"_data"}, cursor.getColumnNames())) {
                assertTrue(cursor.isClosed());
            }
        }
    }

    @Test
    public void longPressOnSystemRingtoneSetsItOnlyOnYes() throws Exception {
        String bell = systemRingtone("Bell");
        ListView list = page(SystemRingtoneFragment.class).getView().findViewById(R.id.list);

        Dialog dialog = longPress(list, 0);
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        // Answering no closes the dialog and leaves the ringtone setting unset.
        assertNull(defaultRingtone());

        dialog = longPress(list, 0);
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        Uri ringtone = Uri.parse(defaultRingtone());
        // Yes points the setting at Bell's existing row, and the row count shows that no new row
        // was added for a system ringtone.
        assertEquals(bell, Media.rows.get(ContentUris.parseId(ringtone)).getAsString("_data"));
        assertEquals(1, Media.rows.size());
        assertEquals(context.getString(R.string.ring_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemRingtoneWithNoFileOrNoPathLeavesTheDefaultAlone() throws Exception {
        String gone = systemRingtone("Gone");
        systemRingtone("Lost");
        // Row 2 is "Lost"; its _data becomes null, while "Gone" keeps its path.
        Media.rows.get(2L).putNull("_data");
        // A known earlier value, so any overwrite would show.
        Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/9");
        ListView list = page(SystemRingtoneFragment.class).getView().findViewById(R.id.list);
        // Deleted only after the page has listed it, so the row is still shown but its file is
        // missing.
        new File(gone).delete();

        // Rows 0 and 1 are Gone and Lost in sorted order; confirming either must leave the setting
        // as it was and show no toast.
        for (int row = 0; row < 2; row++) {
            Dialog dialog = longPress(list, row);
            dialog.findViewById(R.id.yes).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals("content://media/internal/audio/media/9", defaultRingtone());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void externalAudioFilesAreListedSortedSearchedPlayedAndSet() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Files sit at the storage root and one and two folders deep; the .txt file must not be
        // listed.
        audioFile(storage, "Music/song.mp3");
        String wav = audioFile(storage, "Alpha.wav");
        audioFile(storage, "Recordings/deep/7 call.3gp");
        audioFile(storage, "notes.txt");
        MusicListFragment external = page(MusicListFragment.class);
        ListView list = external.getView().findViewById(R.id.list);
        // Titles are file names with their extensions, gathered from every depth and sorted with
        // the digit first and uppercase before lowercase.
        assertEquals(Arrays.asList("7 call.3gp", "Alpha.wav", "song.mp3"), titles(list));

        search(external, "ALP");
        assertEquals(Arrays.asList("Alpha.wav"), titles(list));
        assertPlaysAndHighlights(list, 0, wav);

        Dialog dialog = longPress(list, 0);
        dialog.findViewById(R.id.no).performClick();
        assertNull(defaultRingtone());
        longPress(list, 0).findViewById(R.id.yes).performClick();
        // Confirming an external file inserts a media row for it, titled by the name without its
        // extension, and the setting points at that row.
        ContentValues set = Media.rows.get(ContentUris.parseId(Uri.parse(defaultRingtone())));
        assertEquals(wav, set.getAsString("_data"));
        assertEquals("Alpha", set.getAsString("title"));
        assertEquals(context.getString(R.string.ring_changed), ShadowToast.getTextOfLatestToast());

        String before = defaultRingtone();
        // With the file gone, confirming again must leave the setting unchanged.
        new File(wav).delete();
        longPress(list, 0).findViewById(R.id.yes).performClick();
        assertEquals(before, defaultRingtone());
    }

    @Test
    public void bothComparatorsPutDigitsThenUpperThenLowerAndShorterFirst() {
        // Expected order: "_x" first, then the digit, then uppercase, then lowercase, and a title
        // that is a prefix of another comes first, as in A, Ab, Abc.
        List<String> expected = Arrays.asList("_x", "1", "A", "Ab", "Abc", "B", "a1", "a2", "b");
        List<Comparator<RingtoneItem>> comparators = new ArrayList<>();
        // Both comparators are inner classes, so each is created through a fresh fragment instance
        // that is never attached.
        comparators.add(new SystemRingtoneFragment().new TitleComparator());
        comparators.add(new MusicListFragment().new SongNameComparator());
        for (Comparator<RingtoneItem> comparator : comparators) {
            List<RingtoneItem> items = new ArrayList<>();
            for (String title : Arrays.asList("b", "a2", "Abc", "B", "1", "a1", "Ab", "_x", "A")) {
                // The second argument is null, so the comparators must not read it.
                items.add(new RingtoneItem(title, null));
            }
            items.sort(comparator);
            List<String> sorted = new ArrayList<>();
            for (RingtoneItem item : items) {
                sorted.add(item.title);
            }
            assertEquals(expected, sorted);
        }
    }
}
