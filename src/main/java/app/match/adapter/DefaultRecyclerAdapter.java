/*
 * Fixes BaseRecyclerAdapter's holder type to CachedViewHolder, so subclasses only implement
 * bindItem. The constructors pass straight through, and the attach and detach overrides only call
 * super.
 */
package app.match.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class DefaultRecyclerAdapter<T> extends BaseRecyclerAdapter<T, CachedViewHolder> {

    public DefaultRecyclerAdapter(Context context, int itemLayoutId, List<T> dataList) {
        super(context, itemLayoutId, dataList);
    }

    public DefaultRecyclerAdapter(Context context, int itemLayoutId, List<T> dataList, View header) {
        super(context, itemLayoutId, dataList, header);
    }

    public DefaultRecyclerAdapter(Context context, int itemLayoutId, List<T> dataList, View header, View footer) {
        super(context, itemLayoutId, dataList, header, footer);
    }

    @Override
    public void onViewAttachedToWindow(CachedViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(CachedViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * onDataRefreshed, onItemRemoved and setLoadingVisible do nothing here and are not called by
     * this adapter. Subclasses can override them as hooks.
     */
    public void onDataRefreshed() {

    }

    public void onItemRemoved(T item) {

    }

    public void setLoadingVisible(boolean visible) {
    }
}
