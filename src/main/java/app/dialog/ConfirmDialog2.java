package app.dialog;

import android.content.Context;

/**
 * The confirm dialog under the name some screens use: a {@link ChoiceDialog}. Without setContent
 * it asks "确定删除？", which the screens that give it no question (deleting a friend, a tag) ask.
 */
public final class ConfirmDialog2 extends ChoiceDialog {

    public ConfirmDialog2(Context context) {
        super(context);
        setContent("确定删除？");
    }
}
