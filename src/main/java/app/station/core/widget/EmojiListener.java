package app.station.core.widget;

/**
 * Input from EmojiLayout.
 */
public interface EmojiListener {
    /** An emoji was tapped: its name (the text inserted) and the path of its image. */
    void onEmojiClick(String name, String path);

    /** The delete key is held (true) or released (false). */
    void onEmojiVisibilityChanged(boolean held);

    /** An image emoji was chosen: its name and the path of its image. */
    default void onImageResult(String name, String path) {
    }
}
