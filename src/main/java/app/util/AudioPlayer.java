package app.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.listener.AudioPlayListener;

/**
 * Plays one voice clip at a time. The clip is a local path; the message it belongs to is kept as
 * the current message so lists can mark it. Listener calls arrive on the main thread.
 */
public class AudioPlayer {
    private final Context context;
    private final AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private AudioPlayListener listener;
    private MsgBean currentMsg;
    private String path;
    private int streamType = AudioManager.STREAM_MUSIC;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public void setOnPlayListener(AudioPlayListener listener) {
        this.listener = listener;
    }

    public MsgBean getCurrentMsg() {
        return currentMsg;
    }

    public void setCurrentMsg(MsgBean msg) {
        this.currentMsg = msg;
    }

    /**
     * Stops any clip and makes msg the current message.
     */
    public void prepare(MsgBean msg) {
        stop();
        this.currentMsg = msg;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Same as {@link #setPath}.
     */
    public void setDataSource(String path) {
        setPath(path);
    }

    /**
     * Plays the current path on the given stream.
     */
    public void setStreamType(int streamType) {
        play(streamType);
    }

    /**
     * Plays path on the stream last used.
     */
    public void play(String path) {
        this.path = path;
        play(streamType);
    }

    /**
     * Plays the current path on streamType (AudioManager.STREAM_MUSIC or STREAM_VOICE_CALL),
     * stopping any clip that is playing.
     */
    public void play(int streamType) {
        release();
        this.streamType = streamType;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setLegacyStreamType(streamType)
                    .build());
            player.setDataSource(path);
            player.setOnPreparedListener(mp -> {
                mp.start();
                if (listener != null) {
                    listener.onPrepared();
                }
            });
            player.setOnCompletionListener(mp -> {
                release();
                if (listener != null) {
                    listener.onCompletion();
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                release();
                if (listener != null) {
                    listener.onError("error " + what + "/" + extra);
                }
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            release();
            if (listener != null) {
                listener.onError(String.valueOf(e.getMessage()));
            }
        }
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Stops and frees the player. The listener hears about it only when a clip was loaded.
     */
    public void stop() {
        boolean hadPlayer = mediaPlayer != null;
        release();
        if (hadPlayer && listener != null) {
            listener.onStop();
            listener.onStopped();
        }
    }

    /**
     * AudioManager.MODE_NORMAL plays through the speaker, MODE_IN_COMMUNICATION through the
     * earpiece.
     */
    public void setAudioMode(int mode) {
        audioManager.setMode(mode);
        audioManager.setSpeakerphoneOn(mode == AudioManager.MODE_NORMAL);
    }

    private void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
