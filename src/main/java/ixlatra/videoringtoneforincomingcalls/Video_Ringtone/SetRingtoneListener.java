package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import android.app.Dialog;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import ixlatra.videoringtoneforincomingcalls.R;

/**
 * Registers the chosen file in MediaStore as a ringtone and makes it the default, then closes the
 * dialog.
 */
final class SetRingtoneListener implements View.OnClickListener {
    final  SystemRingtoneFragment fragment;
    final  String path;
    final  Dialog dialog;

    SetRingtoneListener(SystemRingtoneFragment fragment, String path, Dialog dialog) {
        this.fragment = fragment;
        this.path = path;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        String title = path;
        // A ringtone whose path lookup found nothing has a null path, which fails here inside the
        // try and leaves the default ringtone alone.
        try {
            // Strips the directory and the extension, so ".../ringtones/Bell.ogg" becomes "Bell".
            title = title.substring(title.lastIndexOf("/") + 1);
            title = title.substring(0, title.lastIndexOf("."));
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", path);
            contentValues.put("title", title);
            contentValues.put("_size", new File(path).length());
            contentValues.put("mime_type", "audio/mp3");
            contentValues.put("artist", fragment.getResources().getString(R.string.app_name));
            // Flags the entry as a ringtone only.
            contentValues.put("is_ringtone", true);
            contentValues.put("is_notification", false);
            contentValues.put("is_alarm", false);
            contentValues.put("is_music", false);
            Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(path);
            // Removes any existing row for this file so the insert does not create a duplicate
            // entry.
            fragment.getActivity().getContentResolver().delete(contentUriForPath, "_data=?", new String[]{path});
            Uri newUri = fragment.getActivity().getContentResolver().insert(contentUriForPath, contentValues);
            Log.e("", "=====Enter ====" + newUri);

            // Failures here or in the delete or insert are only logged, and an insert that returns
            // null keeps the old default. The dialog is dismissed either way.
            if (newUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(fragment.getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
                Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.ring_changed), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception exception) {
            Log.e("", "Error" + exception.getMessage());
        }

        dialog.dismiss();
    }
}
