/*
 * Dismisses the dialog it was given when clicked; SystemRingtoneFragment attaches it to the no
 * button of its set-ringtone dialog.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final  SystemRingtoneFragment fragment;
    final  Dialog dialog;

    CancelClickListener(SystemRingtoneFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        dialog.dismiss();

    }
}
