/*
 * Keeps a list of phone numbers in BlockListDatabase and lets the user add to it in two ways:
 * typing exactly ten digits on an on-screen keypad, or picking a contact whose mobile number is
 * cleaned and cut down to its last ten characters. Both ways set enteredNumber and call
 * saveNumber. saveNumber reloads the stored rows into the static blockedNumbers array, skips an
 * exact duplicate, inserts the number and calls refreshList, which builds a new BlockListAdapter
 * over that same array. The database handle and the number array are static, so every instance of
 * the activity shares them. onCreate copies and opens the database before it wires up the keypad
 * and loads the list.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import ixlatra.videoringtoneforincomingcalls.R;

public class Harry_Contact_Block extends Activity {

    // Layout Views
    TextView titleLabel;


    /**
     * The number about to be saved, set by the Done key or by onActivityResult after cleanup, and
     * read by saveNumber.
     */
    String enteredNumber;
    /**
     * Disabled in onCreate, so its text changes only through appendDigit, the clear key and the
     * code that empties it.
     */
    EditText numberField;
    ListView numberList;
    /**
     * Keypad container; whether it is visible decides if Back closes the keypad or leaves the
     * screen.
     */
    RelativeLayout padLayout;

    TextView digitLabel0;
    TextView digitLabel1;
    TextView digitLabel2;
    TextView digitLabel3;
    TextView digitLabel4;
    TextView digitLabel5;
    TextView digitLabel6;
    TextView digitLabel7;
    TextView digitLabel8;
    TextView digitLabel9;

    ImageView addButton;
    ImageView dialpadButton;
    ImageView digitButton0;
    ImageView digitButton1;
    ImageView digitButton2;
    ImageView digitButton3;
    ImageView digitButton4;
    ImageView digitButton5;
    ImageView digitButton6;
    ImageView digitButton7;
    ImageView digitButton8;
    ImageView digitButton9;
    ImageView clearButton;
    ImageView doneButton;
    ImageView blankImage1;
    ImageView blankImage2;
    ImageView blankImage3;
    ImageView backButton;

    // List Adapter for the Blocked Number List
    BlockListAdapter adapter;

    // Database Variables
    static BlockListDatabase database;
    /**
     * Working values for loadBlockedNumbers; they are static because that loader is static.
     */
    static Cursor blockedCursor;
    /**
     * One entry per stored row. Each load replaces the whole array instead of updating it, and the
     * adapter is built over whichever array is current.
     */
    public static String[] blockedNumbers;
    static String blockedNumber;
    static int blockedIndex;

    // Contact Retrieval Variables
    private Uri contactUri;
    /**
     * _ID of the picked contact, passed as the selection argument of the phone-number query.
     */
    private String contactId;

    boolean tutorialShown;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Typeface ralewayFont;
    Typeface montserratFont;

    /**
     * saveNumber clears this when it finds a duplicate, then sets it back to true after the
     * warning, so the next save starts out allowed.
     */
    boolean allowSave = true;


    // Load the List of Blocked Numbers and Store them in 'blockedNumbers'.
    private static void loadBlockedNumbers() {
        // Any exception from the query or the cursor is swallowed, so blockedNumbers keeps
        // whatever array it last held or was just given.
        try {
            blockedCursor = database.getBlockList();
            // The array is sized to the row count before reading, so an empty table gives a
            // zero-length array, not null.
            blockedNumbers = new String[blockedCursor.getCount()];
            if (blockedCursor.getCount() > 0) {
                blockedIndex = 0;
                if (blockedCursor.moveToFirst()) {
                    do {
                        // Column 1 of each row is taken as the number.
                        blockedNumber = blockedCursor.getString(1);
                        blockedNumbers[blockedIndex] = blockedNumber;
                        blockedIndex++;
                    } while (blockedCursor.moveToNext());
                }
            }
            // The cursor is closed only on the success path.
            blockedCursor.close();
        } catch (Exception err) {
        }
    }

    // Save the Number that has been Entered / Picked from the Contact List.


    @SuppressLint("WrongConstant")
    final void saveNumber() {

        // Reloading first lets the duplicate check see rows inserted by earlier saves.
        loadBlockedNumbers();
        // Exact string comparison: "5551234567" matches only the same ten characters. The loop
        // goes on scanning after a match.
        for (int cnt = 0; cnt < blockedNumbers.length; ) {
            try {
                if (enteredNumber.equals(blockedNumbers[cnt])) {
                    allowSave = false;
                }
                cnt++;
            } catch (Exception err) {
                Toast.makeText(getApplicationContext(), "Invalid Number", Toast.LENGTH_SHORT).show();
            }
        }
        // With an empty list, or with no match, the number is inserted. Otherwise the user is
        // warned and allowSave is reset for the next attempt.
        if (blockedNumbers.length == 0 || allowSave) {
            database.insertBlockedNumber(enteredNumber);
        } else {
            Toast.makeText(getApplicationContext(), "Number Already Entered", Toast.LENGTH_SHORT).show();
            allowSave = true;
        }
        // Rebuilds the list so a newly inserted row appears at once.
        refreshList();

    }

    // Append a Digit to the Number TextField, when a Dial Pad Key is Pressed.
    public final void appendDigit(String digit) {

        // The new text is the current text plus the digit, for example "555" and "1" give "5551".
        // There is no length cap here; only the Done key checks for ten characters.
        String currDigits = numberField.getText().toString();
        if (currDigits.equals("")) {
            numberField.setText(digit);
        } else {
            currDigits = currDigits + digit;
            numberField.setText(currDigits);
        }

    }

    // Refresh the List in the UI.
    public final void refreshList() {
        loadBlockedNumbers();
        // A new adapter is made over the freshly loaded array each time.
        adapter = new BlockListAdapter(this, blockedNumbers);
        numberList.setAdapter(adapter);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedData) {

        super.onActivityResult(requestCode, resultCode, returnedData);
        Cursor numCursor;
        // 222 is the request code the add button passes when it opens the contact picker.
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                contactUri = returnedData.getData();
                String[] cols = new String[]{ContactsContract.Contacts._ID};
                // The first query turns the picked contact URI into its _ID. If that cursor is
                // empty, contactId keeps its earlier value.
                Cursor idCursor = getContentResolver().query(contactUri, cols, null, null, null);
                if (idCursor.moveToFirst()) {
                    contactId = idCursor.getString(idCursor.getColumnIndex(ContactsContract.Contacts._ID));
                }
                idCursor.close();
                String num = null;
                // The second query asks the phone table for numbers of that contact whose type is
                // mobile. Only the first row is read, so a contact with several mobile numbers
                // adds just one.
                numCursor = getContentResolver().query
                        (ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?" + " AND " +
                                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, new String[]{contactId}, null);

                if (numCursor.moveToFirst()) {
                    int numColumnIndex = numCursor.getColumnIndex
                            (ContactsContract.CommonDataKinds.Phone.NUMBER);
                    num = numCursor.getString(numColumnIndex);
                }
                numCursor.close();

                // The picked contact has no mobile number
                if (num == null) {
                    Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Spaces, dashes and parentheses are removed: "(555) 123-4567" becomes
                // "5551234567". Other characters such as '+' stay.
                enteredNumber = num;
                enteredNumber = enteredNumber.replace(" ", "");
                enteredNumber = enteredNumber.replace("-", "");
                enteredNumber = enteredNumber.replace("(", "");
                enteredNumber = enteredNumber.replace(")", "");
                // Exactly ten characters are saved as they are. A longer value keeps its last ten,
                // so "+15551234567" (12 characters) becomes "5551234567". A shorter one is
                // rejected.
                if (enteredNumber.length() == 10) {
                    saveNumber();
                } else if (enteredNumber.length() > 10) {
                    enteredNumber = enteredNumber.substring(enteredNumber.length() - 10);
                    saveNumber();
                } else {
                    Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // While the keypad is open, Back only closes it and throws away the typed digits.
        if (padLayout.getVisibility() == View.VISIBLE) {
            padLayout.setVisibility(View.GONE);
            numberField.setText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harry__contact__block);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ralewayFont = Typeface.createFromAsset(getAssets(), "Raleway-Medium.ttf");
        montserratFont = Typeface.createFromAsset(getAssets(), "montserrat.regular.ttf");
        allowSave = true;


        // Get the Preferences

        prefs = getSharedPreferences("VideoRingTone", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Key "b" in the "VideoRingTone" preferences, which defaults to false, records that the
        // first-run pass has happened.
        tutorialShown = prefs.getBoolean("b", false);

        // On first run the flag is committed at once, a new instance of this same activity is
        // started and this one is finished. finish() does not return from onCreate, so the rest of
        // the setup still runs on this instance.
        if (!tutorialShown) {

            prefsEditor.putBoolean("b", true);
            prefsEditor.commit();
            Intent intent = new Intent(getApplicationContext(), Harry_Contact_Block.class);
            startActivity(intent);
            finish();

        }


        // Starts empty so the array is not null before the database is read.
        blockedNumbers = new String[0];


        padLayout = (RelativeLayout) findViewById(R.id.padlay);


        numberList = (ListView) findViewById(R.id.num_list);
        dialpadButton = (ImageView) findViewById(R.id.dialpad);
        addButton = (ImageView) findViewById(R.id.add);
        backButton = (ImageView) findViewById(R.id.back);

        titleLabel = (TextView) findViewById(R.id.title);
        titleLabel.setTypeface(ralewayFont);

        // Initialize Database
        database = new BlockListDatabase(this);
        // copyDatabaseIfMissing runs before openDatabase. An IOException from either skips the
        // rest of this block, so no keypad listeners are set, the list is not loaded and no sizes
        // are applied.
        try {
            database.copyDatabaseIfMissing();
            database.openDatabase();

            blankImage1 = (ImageView) findViewById(R.id.blank_1);
            blankImage2 = (ImageView) findViewById(R.id.blank_2);
            blankImage3 = (ImageView) findViewById(R.id.blank_3);

            doneButton = (ImageView) findViewById(R.id.done);
            digitButton0 = (ImageView) findViewById(R.id.btn0);
            digitButton1 = (ImageView) findViewById(R.id.btn1);
            digitButton2 = (ImageView) findViewById(R.id.btn2);
            digitButton3 = (ImageView) findViewById(R.id.btn3);
            digitButton4 = (ImageView) findViewById(R.id.btn4);
            digitButton5 = (ImageView) findViewById(R.id.btn5);
            digitButton6 = (ImageView) findViewById(R.id.btn6);
            digitButton7 = (ImageView) findViewById(R.id.btn7);
            digitButton8 = (ImageView) findViewById(R.id.btn8);
            digitButton9 = (ImageView) findViewById(R.id.btn9);
            clearButton = (ImageView) findViewById(R.id.clear);


            numberField = (EditText) findViewById(R.id.number);
            // Disabling the field keeps the system keyboard out, so digits come only from the
            // on-screen pad.
            numberField.setEnabled(false);

            digitLabel0 = (TextView) findViewById(R.id.txt0);
            digitLabel1 = (TextView) findViewById(R.id.txt1);
            digitLabel2 = (TextView) findViewById(R.id.txt2);
            digitLabel3 = (TextView) findViewById(R.id.txt3);
            digitLabel4 = (TextView) findViewById(R.id.txt4);
            digitLabel5 = (TextView) findViewById(R.id.txt5);
            digitLabel6 = (TextView) findViewById(R.id.txt6);
            digitLabel7 = (TextView) findViewById(R.id.txt7);
            digitLabel8 = (TextView) findViewById(R.id.txt8);
            digitLabel9 = (TextView) findViewById(R.id.txt9);

            digitLabel0.setTypeface(montserratFont);
            digitLabel1.setTypeface(montserratFont);
            digitLabel2.setTypeface(montserratFont);
            digitLabel3.setTypeface(montserratFont);
            digitLabel4.setTypeface(montserratFont);
            digitLabel5.setTypeface(montserratFont);
            digitLabel6.setTypeface(montserratFont);
            digitLabel7.setTypeface(montserratFont);
            digitLabel8.setTypeface(montserratFont);
            digitLabel9.setTypeface(montserratFont);
            numberField.setTypeface(montserratFont);


            // Each digit key appends its own character through appendDigit.
            digitButton0.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    appendDigit("0");
                }
            });


            digitButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    appendDigit("1");
                }
            });


            digitButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    appendDigit("2");
                }
            });


            digitButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    appendDigit("3");
                }
            });


            digitButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    appendDigit("4");
                }
            });


            digitButton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    appendDigit("5");
                }
            });


            digitButton6.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    appendDigit("6");
                }
            });


            digitButton7.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    appendDigit("7");
                }
            });


            digitButton8.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    appendDigit("8");
                }
            });


            digitButton9.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    appendDigit("9");
                }
            });


            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Removes the last character; on an empty field it does nothing.
                    int len = numberField.getText().length();
                    if (len > 0) {
                        numberField.getText().delete(len - 1, len);
                    }
                }
            });


            doneButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public final void onClick(View arg0) {
                    // Only exactly ten characters are accepted. The pad is hidden and the field
                    // emptied before the number is saved.
                    if (numberField.getText().length() == 10) {
                        padLayout.setVisibility(View.GONE);
                        enteredNumber = numberField.getText().toString();
                        numberField.setText("");
                        saveNumber();
                    } else {
                        Toast.makeText(Harry_Contact_Block.this, "Invalid Number", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            dialpadButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public final void onClick(View arg0) {
                    try {
                        padLayout.setVisibility(View.VISIBLE);
                    } catch (Exception err) {
                    }
                }
            });


            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View arg0) {
                    Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // The result comes back to onActivityResult under request code 222.
                    startActivityForResult(contactIntent, 222);
                }
            });


            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View arg0) {
                    // The on-screen back arrow behaves the same as the system Back key.
                    onBackPressed();
                }
            });


            // The first load of the list, after the database has been opened.
            refreshList();

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            // Sizes are scaled from a 1080x1920 reference, multiplying before dividing to limit
            // integer truncation. On a 720x1280 screen the back button gets 67*720/1080 = 44 by
            // 65*1280/1920 = 43 pixels, with a left margin of 40*720/1080 = 26.
            RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(67 * width / 1080, 65 * height / 1920);
            flp.addRule(RelativeLayout.CENTER_VERTICAL);
            flp.setMargins((40* width / 1080), 0, 0, 0);
            backButton.setLayoutParams(flp);

            // One LayoutParams object, centred in its parent, is shared by the dialpad and add
            // buttons.
            RelativeLayout.LayoutParams flp2 = new RelativeLayout.LayoutParams((207 * width / 1080), ((207 * height) / 1920));
            flp2.addRule(RelativeLayout.CENTER_IN_PARENT);
            dialpadButton.setLayoutParams(flp2);
            addButton.setLayoutParams(flp2);

            // flp is reused with a 221-unit size, and that one instance is set on every keypad
            // cell, including the three blanks.
            flp = new RelativeLayout.LayoutParams((221 * width / 1080), ((221 * height) / 1920));
            blankImage1.setLayoutParams(flp);
            blankImage2.setLayoutParams(flp);
            blankImage3.setLayoutParams(flp);

            digitButton1.setLayoutParams(flp);
            digitButton2.setLayoutParams(flp);
            digitButton3.setLayoutParams(flp);
            digitButton4.setLayoutParams(flp);
            digitButton5.setLayoutParams(flp);
            digitButton6.setLayoutParams(flp);
            digitButton7.setLayoutParams(flp);
            digitButton8.setLayoutParams(flp);
            digitButton9.setLayoutParams(flp);
            digitButton0.setLayoutParams(flp);
            clearButton.setLayoutParams(flp);
            doneButton.setLayoutParams(flp);

        } catch (IOException err) {
            // The failure is only printed; the screen stays up without the setup listed above.
            err.printStackTrace();
        }

    }

}
