package app.station.core.util.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records one voice message at a time: reads the microphone through AudioRecord (16 kHz mono,
 * 16-bit PCM) on its own thread and writes what it reads itself into a WAV file under the cache
 * directory, so the file is there, with its header, however the device's recorder behaves.
 */
public class VoiceRecorder {
    /**
     * What {@link #stop()} returns when the recording failed.
     */
    public static final int FAILED = 401;

    private static final int SAMPLE_RATE = 16000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final int HEADER_SIZE = 44;

    private AudioRecord recorder;
    private Thread writer;
    private volatile boolean recording;
    private volatile boolean failed;
    /** The loudest sample read since the last getAmplitude call. */
    private volatile int peak;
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
        filePath = new File(dir, "voice_" + System.currentTimeMillis() + ".wav").getAbsolutePath();
        RandomAccessFile out = null;
        try {
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), BYTES_PER_SECOND / 10);
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                return;
            }
            out = new RandomAccessFile(filePath, "rw");
            out.setLength(0);
            out.write(wavHeader(0));
            audioRecord.startRecording();
            recorder = audioRecord;
            failed = false;
            peak = 0;
            recording = true;
            startTime = SystemClock.elapsedRealtime();
            RandomAccessFile file = out;
            writer = new Thread(() -> write(audioRecord, file, bufferSize), "voice-recorder");
            writer.start();
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            release();
        }
    }

    /**
     * Copies what the microphone delivers into the file until the recording ends, then writes the
     * sizes into the header. It never runs ahead of the clock: a source that answers at once (an
     * emulated, silent microphone) waits, so the file holds the recording's real length.
     */
    private void write(AudioRecord audioRecord, RandomAccessFile out, int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        long written = 0;
        try {
            while (recording) {
                long due = (SystemClock.elapsedRealtime() - startTime) * BYTES_PER_SECOND / 1000;
                if (written >= due) {
                    Thread.sleep(10);
                    continue;
                }
                int read = audioRecord.read(buffer, 0, (int) Math.min(buffer.length, due - written) & ~1);
                if (read < 0) {
                    failed = true;
                    break;
                }
                out.write(buffer, 0, read);
                written += read;
                for (int i = 0; i + 1 < read; i += 2) {
                    int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                    if (sample > peak) {
                        peak = sample;
                    }
                }
            }
            out.seek(0);
            out.write(wavHeader(written));
        } catch (Exception e) {
            failed = true;
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The 44-byte header of a 16 kHz mono 16-bit PCM WAV file holding dataSize bytes of samples.
     */
    private static byte[] wavHeader(long dataSize) {
        byte[] h = new byte[HEADER_SIZE];
        putText(h, 0, "RIFF");
        putInt(h, 4, (int) (dataSize + HEADER_SIZE - 8));
        putText(h, 8, "WAVE");
        putText(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, BYTES_PER_SECOND);
        h[32] = 2; // bytes per frame
        h[34] = 16; // bits per sample
        putText(h, 36, "data");
        putInt(h, 40, (int) dataSize);
        return h;
    }

    private static void putText(byte[] b, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            b[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * Ends the recording and returns its length in whole seconds, or {@link #FAILED}.
     */
    public int stop() {
        if (recorder == null) {
            return FAILED;
        }
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        release();
        return failed ? FAILED : seconds;
    }

    /**
     * Ends the recording and deletes its file.
     */
    public void cancel() {
        release();
        if (filePath != null) {
            new File(filePath).delete();
        }
    }

    /**
     * Stops the microphone and waits until the file is complete.
     */
    public void release() {
        recording = false;
        if (writer != null) {
            try {
                writer.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            writer = null;
        }
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception ignored) {
            }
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
        int amplitude = peak;
        peak = 0;
        if (amplitude <= 1) {
            return 0;
        }
        double db = 20 * Math.log10(amplitude);
        int level = (int) ((db - 30) / 8);
        return Math.max(0, Math.min(7, level));
    }
}
