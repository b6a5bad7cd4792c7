/*
 * Keeps at most one looping ringtone player in a static field: playRinger releases any earlier
 * player before building a new one, and stop ends and releases it. Both methods lock the class, so
 * a stop from another thread waits until a start has finished.
 */
package app.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Plays the phone's ringtone in a loop while a call rings. One player at a time.
 */
public final class MediaPlayerHelper {
    private static MediaPlayer player;

    private MediaPlayerHelper() {
    }

    public static synchronized void playRinger(Context context) {
        // Releasing the earlier player first keeps two ringtones from playing over each other.
        stop();
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            if (uri == null) {
                return;
            }
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            mediaPlayer.setDataSource(context.getApplicationContext(), uri);
            mediaPlayer.setLooping(true);
            // The field is set before prepare, so if prepare or start throws, the stop in the
            // catch releases this player.
            player = mediaPlayer;
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            stop();
        }
    }

    public static synchronized void stop() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (Exception ignored) {
            }
            player.release();
            player = null;
        }
    }
}
