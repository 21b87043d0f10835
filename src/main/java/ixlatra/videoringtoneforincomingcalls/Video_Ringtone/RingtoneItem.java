package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

/**
 * One list row. The path may be null if the file lookup failed.
 */
public final class RingtoneItem {
    String title;
    String path;

    public RingtoneItem( String str, String str2) {
        title = str;
        path = str2;
    }
}
