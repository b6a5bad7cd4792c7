package core.app.base.util.emoji;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.meltabex.station01.core.App;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The small emoji shipped with the app. Each image is an asset under "emoji/", and its code is the
 * file name without extension in square brackets: "emoji/微笑.png" is written "[微笑]" in text.
 */
public final class EmojiStore {

    /**
     * Emoji code to asset path, in asset listing order, which is also the order of the emoji panel.
     * Filled once from the application context; it stays empty when that is not set yet or the
     * app ships no emoji assets.
     */
    public static final Map<String, String> emojiAssets = new LinkedHashMap<>();

    /**
     * Asset path to the drawable decoded from it, so each asset is opened once.
     */
    public static final Map<String, BitmapDrawable> stakeDraw = new HashMap<>();

    static {
        Context context = App.Companion.getAppContext();
        if (context != null) {
            try {
                String[] files = context.getAssets().list("emoji");
                if (files != null) {
                    for (String file : files) {
                        int dot = file.lastIndexOf('.');
                        String name = dot > 0 ? file.substring(0, dot) : file;
                        emojiAssets.put("[" + name + "]", "emoji/" + file);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private EmojiStore() {
    }
}
