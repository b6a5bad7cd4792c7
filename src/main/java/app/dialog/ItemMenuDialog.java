package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;

/**
 * Bottom menu of a followed anchor: pin or unpin (tvTop) and unfollow (tvCancelAttention). Both
 * report to the same listener, which tells them apart by id; cancel only closes.
 */
public final class ItemMenuDialog extends BaseDialog {
    public int isTop;

    public ItemMenuDialog(Context context) {
        super(context, StyleRes.BottomDialogStyle);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_item_menu;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(ViewIds.tvTop)).setText(this.isTop == 1 ? "取消置顶" : "置顶");
        ((TextView) findViewById(ViewIds.tvTop)).setOnClickListener(view -> onMenuClick(this, view));
        ((TextView) findViewById(ViewIds.tvCancelAttention)).setOnClickListener(view -> onMenuClick(this, view));
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> dismiss());
        setupBottomWindow();
    }

    public static final void onMenuClick(ItemMenuDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    /**
     * 1 means the item is pinned, so the first row offers unpinning.
     */
    public final ItemMenuDialog setTop(int isTop) {
        this.isTop = isTop;
        return this;
    }

    public final ItemMenuDialog setOnMenuClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        return this;
    }
}
