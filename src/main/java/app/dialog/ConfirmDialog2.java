package app.dialog;

import android.content.Context;

/**
 * The confirm dialog under the name some screens use: a {@link ChoiceDialog}.
 */
public final class ConfirmDialog2 extends ChoiceDialog {

    public ConfirmDialog2(Context context) {
        super(context);
    }
}
