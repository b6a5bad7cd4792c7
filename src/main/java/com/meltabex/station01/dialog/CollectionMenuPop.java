package com.meltabex.station01.dialog;

import android.content.Context;
import android.view.View;

import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;

/**
 * Bottom menu of a saved (collected) message: send to a friend, forward, copy, download, edit
 * and delete. Which rows show depends on the content type: copy and edit only for text,
 * download only for pictures, videos and files. Every row reports to the same listener, which
 * tells them apart by id, and then the menu closes; cancel only closes.
 */
public final class CollectionMenuPop extends BaseDialog {
    public String type;

    public CollectionMenuPop(Context context) {
        super(context, StyleRes.BottomDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_collection_menu;
    }

    @Override
    public void initViews() {
        boolean text = "txt".equals(this.type);
        boolean media = "img".equals(this.type) || "video".equals(this.type) || "file".equals(this.type);
        findViewById(ViewIds.ll_copy).setVisibility(text ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.ll_amend).setVisibility(text ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.ll_download).setVisibility(media ? View.VISIBLE : View.GONE);
        int[] rows = {ViewIds.ll_send_friend, ViewIds.ll_transpond, ViewIds.ll_copy,
                ViewIds.ll_download, ViewIds.ll_amend, ViewIds.ll_delete};
        for (int id : rows) {
            findViewById(id).setOnClickListener(view -> onItemClick(this, view));
        }
        findViewById(ViewIds.tvCancel).setOnClickListener(view -> dismiss());
        setupBottomWindow();
    }

    public static final void onItemClick(CollectionMenuPop pop, View view) {
        View.OnClickListener listener = pop.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        pop.dismiss();
    }

    /**
     * The message's content_type: "txt", "img", "video", "file", "voice" ...
     */
    public final CollectionMenuPop setType(String type) {
        this.type = type;
        return this;
    }

    public final CollectionMenuPop setOnItemClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        return this;
    }
}
