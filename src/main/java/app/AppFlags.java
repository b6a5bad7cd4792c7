package app;

/** Build-time switches of this app. */
public final class AppFlags {
    /** Video play time is recorded (view_video_duration), which lifts the review-mode switch. */
    public static final Boolean RECORD_PLAY_DURATION = Boolean.TRUE;
    public static final boolean IS_HIDE_ODD_AND_ANALYSE = false;

    private AppFlags() {
    }
}
