package base.common.util.text;

import android.widget.TextView;

import common.util.DisplayUtils;

public final class InputUtils {
    private InputUtils() {
    }

    /**
     * True when the field is null or holds only blanks. The int argument is not used.
     */
    public static boolean isEmpty(TextView view, int flags) {
        return DisplayUtils.Companion.isEmpty(view, flags);
    }
}
