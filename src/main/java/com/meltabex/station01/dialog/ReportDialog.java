package com.meltabex.station01.dialog;

import android.content.Context;

import app.dialog.ChoiceDialog;

/**
 * 群举报: the group details' report entry asks before reporting; confirm only closes it.
 */
public final class ReportDialog extends ChoiceDialog {

    public ReportDialog(Context context) {
        super(context);
        setContent("确定举报该群聊？", "举报");
    }
}
