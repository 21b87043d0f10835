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

    SetRingtoneListener(SystemRingtoneFragment systemRingtoneFragment, String str, Dialog dialog) {
        fragment = systemRingtoneFragment;
        path = str;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        SystemRingtoneFragment systemRingtoneFragment = fragment;
        String str = path;
        // A ringtone whose path lookup found nothing has a null path, which fails here inside the
        // try and leaves the default ringtone alone.
        try {
            // Strips the directory and the extension, so ".../ringtones/Bell.ogg" becomes "Bell".
            str = str.substring(str.lastIndexOf("/") + 1);
            str = str.substring(0, str.lastIndexOf("."));
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", path);
            contentValues.put("title", str);
            contentValues.put("_size", Long.valueOf(new File(path).length()));
            contentValues.put("mime_type", "audio/mp3");
            contentValues.put("artist", systemRingtoneFragment.getResources().getString(R.string.app_name));
            Boolean valueOf = Boolean.valueOf(true);
            // Flags the entry as a ringtone only.
            contentValues.put("is_ringtone", valueOf);
            contentValues.put("is_notification", Boolean.valueOf(false));
            contentValues.put("is_alarm", Boolean.valueOf(false));
            contentValues.put("is_music", Boolean.valueOf(false));
            Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(path);
            // Removes any existing row for this file so the insert does not create a duplicate
            // entry.
            systemRingtoneFragment.getActivity().getContentResolver().delete(contentUriForPath, "_data=?", new String[]{path});
            Uri insert = systemRingtoneFragment.getActivity().getContentResolver().insert(contentUriForPath, contentValues);

            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append("=====Enter ====");
            sb.append(insert);
            Log.e("", sb.toString());

            // Failures here or in the delete or insert are only logged, and an insert that returns
            // null keeps the old default. The dialog is dismissed either way.
            if (insert != null) {
                RingtoneManager.setActualDefaultRingtoneUri(systemRingtoneFragment.getActivity(), RingtoneManager.TYPE_RINGTONE, insert);
                Toast.makeText(systemRingtoneFragment.getActivity(), systemRingtoneFragment.getActivity().getString(R.string.ring_changed), 0).show();
            }
        } catch (Exception exception) {
            Log.e("", "Error" + exception.getMessage());
        }

        dialog.dismiss();
    }
}
