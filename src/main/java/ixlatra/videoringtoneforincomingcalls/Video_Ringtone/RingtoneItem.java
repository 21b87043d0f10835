/*
 * Pairs a ringtone's display title, used for sorting and search, with its file path, which can be
 * null.
 */
package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

public final class RingtoneItem {
    String title;
    String path;

    public RingtoneItem(String title, String path) {
        this.title = title;
        this.path = path;
    }
}
