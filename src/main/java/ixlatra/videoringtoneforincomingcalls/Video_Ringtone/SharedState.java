package ixlatra.videoringtoneforincomingcalls.Video_Ringtone;

/**
 * Values shared by the call receivers and Display_Service.
 */
public class SharedState {
    /** The screen brightness that Display_Service saved before raising it to 255. */
    public static int savedBrightness;
    /** The video that the call screen plays. */
    public static String videoUrl;
    /** The time of the last call state that NotificationReceiver recorded. */
    public static String currentTime;
}
