package app.chat;

/**
 * What InputPanel hands to its chat screen.
 */
public interface MsgActionListener {
    void onEmojiSelected(String name, String filename);

    /** path is the recorded file, duration its length in seconds (at most 60). */
    void sendVoice(String path, int duration);

    void onVoiceTouch();

    void onSendText();
}
