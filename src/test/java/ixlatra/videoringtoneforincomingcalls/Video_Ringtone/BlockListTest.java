/*
 * Drives the Harry_Contact_Block screen under Robolectric: numbers are typed on its dial pad or
 * picked through a test contacts provider, and the saved rows are read back from its list view.
 * The tests cover the first-run restart, ten-digit validation, duplicates, the back button and
 * which phone of a picked contact is kept. Before each test a preference flag is stored that
 * otherwise makes the screen finish and relaunch itself on opening.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ixlatra.videoringtoneforincomingcalls.R;

@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    /** The phone's contacts: each row a contact id, a number and its phone type. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so a test can fill it before registering the provider; each row is a contact id,
         * the number text and a Phone type constant, and it must be cleared at the start of a
         * test.
         */
        static final List<Object[]> phones = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A contact URI answers one row holding the id from its last segment, which the screen
            // must then pass as the argument of its phone query.
            if (uri.getPath().startsWith("/contacts/")) {
                cursor.addRow(new Object[]{uri.getLastPathSegment()});
                return cursor;
            }
            for (Object[] phone : phones) {
                // A phone row matches only when its contact id equals the first selection argument
                // and the selection text literally contains the Phone.TYPE column name, " = " and
                // the row's type number, so a query that binds the type as an argument or spaces
                // it differently finds nothing.
                if (phone[0].equals(args[0]) && selection.contains(ContactsContract.CommonDataKinds.Phone.TYPE + " = " + phone[2])) {
                    cursor.addRow(new Object[]{phone[1]});
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void tutorialAlreadyShown() {
        // Storing "b" as true keeps the screen from finishing and relaunching itself on open; the
        // first test shows that this happens with empty preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("VideoRingTone", 0).edit().putBoolean("b", true).commit();
    }

    private static Harry_Contact_Block open() {
        // setup() runs the create, start and resume steps, so everything the screen does on
        // opening has run when this returns.
        return Robolectric.buildActivity(Harry_Contact_Block.class).setup().get();
    }

    private static List<String> listed(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.num_list)).getAdapter();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            numbers.add((String) adapter.getItem(i));
        }
        return numbers;
    }

    private static void dial(Activity screen, String digits) {
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char digit : digits.toCharArray()) {
            // Each character picks its key by subtracting '0', so "42" clicks btn4 and then btn2;
            // only digits may be passed.
            screen.findViewById(keys[digit - '0']).performClick();
        }
    }

    private static String field(Activity screen) {
        return ((TextView) screen.findViewById(R.id.number)).getText().toString();
    }

    @Test
    public void firstOpeningRestartsTheScreenOnce() {
        RuntimeEnvironment.getApplication().getSharedPreferences("VideoRingTone", 0).edit().clear().commit();
        Harry_Contact_Block first = open();

        assertTrue(first.isFinishing());
        // The first open must finish itself and start a new instance of the same screen; the
        // second open, with the flag now stored, stays.
        assertEquals(Harry_Contact_Block.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertFalse(open().isFinishing());
    }

    @Test
    public void dialPadSavesTenDigitsAndRefusesOthers() {
        Harry_Contact_Block screen = open();
        View pad = screen.findViewById(R.id.padlay);
        screen.findViewById(R.id.dialpad).performClick();
        assertEquals(View.VISIBLE, pad.getVisibility());

        // The field takes all eleven digits, and one clear removes the last character, leaving
        // 9876543210.
        dial(screen, "98765432107");
        screen.findViewById(R.id.clear).performClick();
        assertEquals("9876543210", field(screen));
        screen.findViewById(R.id.done).performClick();

        assertEquals(View.GONE, pad.getVisibility());
        assertEquals("", field(screen));
        assertEquals(List.of("9876543210"), listed(screen));
        // A newly opened screen lists it too, so the number reached storage and not only the
        // adapter.
        assertEquals(List.of("9876543210"), listed(open()));

        screen.findViewById(R.id.dialpad).performClick();
        dial(screen, "12345");
        // Five digits fail the check: a toast appears and the pad stays open with the typed text
        // kept.
        screen.findViewById(R.id.done).performClick();
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pad.getVisibility());

        screen.findViewById(R.id.clear).performClick();
        screen.findViewById(R.id.clear).performClick();
        dial(screen, "00");
        screen.findViewById(R.id.clear).performClick();
        // 12345 cleared twice is 123, two zeros make 12300, and one more clear gives 1230.
        assertEquals("1230", field(screen));
    }

    @Test
    public void numberAlreadyListedIsNotSavedTwice() {
        Harry_Contact_Block screen = open();
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.dialpad).performClick();
            dial(screen, "9876543210");
            screen.findViewById(R.id.done).performClick();
        }
        // The second save of the same ten digits is refused with this toast, and the list keeps
        // one row.
        assertEquals("Number Already Entered", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("9876543210"), listed(screen));

        screen.findViewById(R.id.dialpad).performClick();
        dial(screen, "1111111111");
        screen.findViewById(R.id.done).performClick();
        assertEquals(List.of("9876543210", "1111111111"), listed(screen));
    }

    @Test
    public void backClosesAnOpenPadFirst() {
        Harry_Contact_Block screen = open();
        screen.findViewById(R.id.dialpad).performClick();
        dial(screen, "42");

        // With the pad open, back only hides the pad and empties the field; only a second back
        // finishes the screen.
        screen.findViewById(R.id.back).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.padlay).getVisibility());
        assertEquals("", field(screen));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    private static void pick(Harry_Contact_Block screen, String contactId) {
        screen.findViewById(R.id.add).performClick();
        // Add must start a pick activity with request code 222; the result is then fed back as
        // RESULT_OK with a contacts URI ending in the chosen id.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(222, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }

    @Test
    public void pickedContactsFirstMobileNumberIsTrimmedAndSaved() {
        // phones is static, so rows from an earlier test are cleared first.
        Contacts.phones.clear();
        Contacts.phones.add(new Object[]{"1", "022 2345 6789", ContactsContract.CommonDataKinds.Phone.TYPE_HOME});
        // Contact 1's first mobile has twelve digits, 919876543210; the expected saved value
        // 9876543210 is the last ten of them, and the second mobile is not saved.
        Contacts.phones.add(new Object[]{"1", "+91 98765-43210", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
        Contacts.phones.add(new Object[]{"1", "(555) 000-1111", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
        Contacts.phones.add(new Object[]{"2", "022 2345 6789", ContactsContract.CommonDataKinds.Phone.TYPE_HOME});
        Contacts.phones.add(new Object[]{"3", "98765 432", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
        // Registered before the screen opens, so its queries under the contacts authority reach
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Harry_Contact_Block screen = open();

        pick(screen, "1");
        assertEquals(List.of("9876543210"), listed(screen));
        assertNull(ShadowToast.getTextOfLatestToast());

        pick(screen, "2");
        // Contact 2 has only a home number, so nothing is saved and the toast appears.
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next check sees a new one and not the previous one.
        ShadowToast.reset();
        // Contact 3's mobile has only eight digits and is refused as well.
        pick(screen, "3");
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("9876543210"), listed(screen));
    }
}
