package app.station.core.util.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

/**
 * Records one voice message at a time into an AAC (.m4a) file under the cache directory.
 */
public class VoiceRecorder {
    /**
     * What {@link #stop()} returns when the recording failed.
     */
    public static final int FAILED = 401;

    private MediaRecorder recorder;
    private String filePath;
    private long startTime;

    /**
     * Starts a new recording in a new file. A failure to start leaves no recorder, and stop()
     * then reports {@link #FAILED}.
     */
    public void start(Context context) {
        release();
        File dir = context.getExternalCacheDir() != null
                ? new File(context.getExternalCacheDir(), "voice")
                : new File(context.getCacheDir(), "voice");
        dir.mkdirs();
        filePath = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        try {
            MediaRecorder mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recorder = mediaRecorder;
            startTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            release();
        }
    }

    /**
     * Ends the recording and returns its length in whole seconds, or {@link #FAILED}.
     */
    public int stop() {
        if (recorder == null) {
            return FAILED;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            release();
            return FAILED;
        }
        release();
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    /**
     * Ends the recording and deletes its file.
     */
    public void cancel() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception ignored) {
            }
        }
        release();
        if (filePath != null) {
            new File(filePath).delete();
        }
    }

    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The loudness since the last call as a level from 0 (silence) to 7.
     */
    public int getAmplitude() {
        if (recorder == null) {
            return 0;
        }
        int amplitude;
        try {
            amplitude = recorder.getMaxAmplitude();
        } catch (Exception e) {
            return 0;
        }
        if (amplitude <= 1) {
            return 0;
        }
        double db = 20 * Math.log10(amplitude);
        int level = (int) ((db - 30) / 8);
        return Math.max(0, Math.min(7, level));
    }
}
