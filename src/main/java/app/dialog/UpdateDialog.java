package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;

/**
 * New-version prompt. The confirm button reports to the confirm listener and switches the dialog
 * to its download progress; the dialog itself stays open. State 1 is a forced update: no later
 * button, and back does not close it.
 */
public final class UpdateDialog extends BaseDialog {
    private int state;
    private String content;
    private String ver;
    private String url;
    private float progress = -1f;
    private boolean finished;

    public UpdateDialog(Context context) {
        super(context, StyleRes.CenterDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_update;
    }

    @Override
    public void initViews() {
        setCancelable(this.state != 1);
        if (this.ver != null) {
            ((TextView) findViewById(ViewIds.tvVersion)).setText("发现新版本 v" + this.ver);
        }
        if (this.content != null) {
            ((TextView) findViewById(ViewIds.tvContent)).setText(this.content);
        }
        ((TextView) findViewById(ViewIds.tvCancel)).setVisibility(this.state == 1 ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> dismiss());
        ((TextView) findViewById(ViewIds.tvConfirm)).setOnClickListener(view -> onConfirmClick(this, view));
        showProgressViews();
        setupCenterWindow();
    }

    public static final void onConfirmClick(UpdateDialog dialog, View view) {
        if (!dialog.finished) {
            dialog.progress = 0f;
            dialog.showProgressViews();
        }
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
    }

    /**
     * Shows the buttons before a download, the progress bar and percentage while one runs, and
     * the confirm button again (to install) once it has finished.
     */
    private void showProgressViews() {
        ProgressBar bar = (ProgressBar) findViewById(ViewIds.progressBar);
        TextView text = (TextView) findViewById(ViewIds.tvProgress);
        TextView confirm = (TextView) findViewById(ViewIds.tvConfirm);
        if (bar == null || text == null || confirm == null) {
            return;
        }
        boolean downloading = this.progress >= 0f && !this.finished;
        bar.setVisibility(downloading || this.finished ? View.VISIBLE : View.GONE);
        text.setVisibility(downloading || this.finished ? View.VISIBLE : View.GONE);
        confirm.setVisibility(downloading ? View.GONE : View.VISIBLE);
        if (downloading || this.finished) {
            int percent = this.finished ? 100 : Math.min(100, Math.round(this.progress * 100));
            bar.setProgress(percent);
            text.setText(this.finished ? "下载完成" : percent + "%");
        }
        if (this.finished) {
            confirm.setText("立即安装");
        }
    }

    /**
     * The version info shown; state 1 forces the update.
     */
    public final UpdateDialog setup(int state, String content, String ver, String url) {
        this.state = state;
        this.content = content;
        this.ver = ver;
        this.url = url;
        return this;
    }

    public final int getState() {
        return this.state;
    }

    public final UpdateDialog setOnConfirmClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        return this;
    }

    /**
     * Download progress as a fraction from 0 to 1.
     */
    public final void setProgress(float progress) {
        if (!this.finished) {
            this.progress = progress;
        }
        showProgressViews();
    }

    /**
     * The download is complete.
     */
    public final void finishProgress() {
        this.finished = true;
        showProgressViews();
    }
}
