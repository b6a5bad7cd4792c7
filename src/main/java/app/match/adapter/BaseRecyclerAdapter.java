/*
 * Base RecyclerView adapter that lays out an optional header at position 0, then the data items,
 * then an optional footer. It maps adapter positions to data indexes by subtracting headerCount.
 * Data rows are inflated from itemLayoutId and filled by the subclass's bindItem, and clicks and
 * long clicks report the data index stored in the row's tag. The footer can also serve as a
 * load-more indicator: attachLoadMore watches scrolling and calls the listener when the footer
 * becomes visible while loadState is READY, and setLoadState switches which of the footer's child
 * views are shown. The setters keep each flag in step with its count, and getItemCount and the
 * position checks read those counts.
 */
package app.match.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltabex.station01.core.adapter.ELoadState;

import app.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器基类
 */
public abstract class BaseRecyclerAdapter<T, H extends CachedViewHolder> extends RecyclerView.Adapter<CachedViewHolder> implements View.OnClickListener {
    public static final String TAG = BaseRecyclerAdapter.class.getSimpleName();
    /**
     * Last visible adapter position, written by the scroll listener from attachLoadMore. It is
     * only updated for a LinearLayoutManager, which includes GridLayoutManager since that class
     * extends it, and stays 0 otherwise.
     */
    public int lastVisiblePosition;
    //加载更多
    public boolean loadMoreEnabled = false;

    public OnItemClickListener itemClickListener = null;
    public OnItemLongClickListener itemLongClickListener = null;
    public OnLoadMoreListener loadMoreListener;

    /**
     * Either 0 or 1. Every data index is offset by it, and getItemCount adds it.
     */
    public int headerCount = 0;
    /**
     * Either 0 or 1. getItemCount adds it, so the footer takes the slot after the last data row.
     */
    public int footerCount = 0;

    public View headerView;
    public View footerView;

    /**
     * Gates the header view type. setHeaderEnabled and setHeaderVisible keep it in step with
     * headerCount.
     */
    public boolean headerEnabled = false;
    public boolean footerEnabled = false;

    public final int itemLayoutId;
    public final Context context;
    /**
     * Never null, because a null list passed to any constructor is replaced with an empty
     * ArrayList. Otherwise the caller's list is kept and read on every count and bind.
     */
    public final List<T> dataList;


    public BaseRecyclerAdapter(Context context, int itemLayoutId, List<T> dataList) {

        this.dataList = dataList == null ? new ArrayList<>() : dataList;
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * Enables the header at construction, so position 0 is reserved for it even before any data
     * arrives.
     */
    public BaseRecyclerAdapter(Context context, int itemLayoutId, List<T> dataList, View header) {

        this.dataList = dataList == null ? new ArrayList<>() : dataList;
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.headerView = header;
        setHeaderEnabled(true);
    }

    /**
     * The footer and the header are each enabled only when their view is non-null.
     */
    public BaseRecyclerAdapter(Context context, int itemLayoutId, List<T> dataList, View header, View footer) {

        this.dataList = dataList == null ? new ArrayList<>() : dataList;
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.footerView = footer;
        if (footerView != null) {
            setFooterVisible(true);
        }

        if (header != null) {
            this.headerView = header;
            setHeaderEnabled(true);
        }
    }

    /**
     * Called from onBindViewHolder for data rows only. item is null when the data index is at or
     * past the end of dataList.
     */
    public abstract void bindItem(H viewHolder, T item);

    /**
     * Takes a data index, not an adapter position. It returns null for indexes at or past the end
     * instead of throwing.
     */
    public T getItem(int position) {
        if (position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        // Example: with the header on, three items and the footer on, the count is 1 + 3 + 1 = 5
        // rows, and positions 0 and 4 are the header and the footer.
        return dataList.size() + headerCount + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first. With no header, no data and a footer, position 0 is the
        // footer, because headerCount + 0 = 0. Data rows fall through to the default type 0, and
        // types 1 and 2 must match onCreateViewHolder.
        if (headerEnabled && isHeaderPosition(position)) {
            return 1;
        } else if (footerEnabled && isFooterPosition(position)) {
            return 2;

        }

        return super.getItemViewType(position);
    }

    public boolean isHeaderPosition(int position) {
        return (position == 0);
    }

    public boolean isFooterPosition(int position) {
        // The footer slot is the one right after the data. With a header and 3 items it is 1 + 3 =
        // 4.
        if (dataList.size() == 0) {
            return (position == (headerCount + dataList.size()));
        } else {
            return (position == (headerCount + dataList.size()));
        }
    }

    @Override
    public void onBindViewHolder(CachedViewHolder holder, int position) {
        // Header and footer views are supplied ready-made, so they get no binding and no
        // long-click listener.
        if (headerEnabled && isHeaderPosition(position)) {
            return;
        }
        if (footerEnabled && isFooterPosition(position)) {
            return;
        }

        // Reset on every bind, so the listener field is read at click time. It returns true,
        // consuming the long click, only when a listener is set.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(view, (int) view.getTag());
                    return true;
                }
                return false;
            }
        });
        // The tag holds the data index, so adapter position 3 with a header becomes 2. onClick and
        // the long-click listener cast it back to int.
        holder.itemView.setTag(position - headerCount);
        bindItem((H) holder, getItem(position - headerCount));
    }

    @Override
    public CachedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View types 1 and 2 reuse the single headerView and footerView instances. Only data rows
        // are inflated and given the adapter itself as their click listener.
        if (viewType == 1) {
            return new CachedViewHolder(headerView);
        } else if (viewType == 2) {
            return new CachedViewHolder(footerView);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        view.setOnClickListener(this);
        return new CachedViewHolder(view);
    }


    /**
     * Has no effect while headerView is null, whereas setHeaderEnabled sets the flag and count
     * regardless.
     */
    public void setHeaderVisible(boolean visible) {
        if (headerView == null) {
            return;
        }

        if (visible) {
            headerEnabled = true;
            headerCount = 1;
        } else {
            headerEnabled = false;
            headerCount = 0;
        }
    }

    /**
     * 为GridLayoutManager准备的footer布局绑定
     */
    public final void setFooterView(final RecyclerView.LayoutManager manager, View footerView) {
        // A null footer is ignored and leaves the footer state as it was.
        if (footerView == null) {
            return;
        }
        this.footerCount = 1;
        this.footerView = footerView;
        this.footerEnabled = true;
        // On a grid, the footer spans the whole row and every other position, header included,
        // takes one span. This replaces any span lookup already set on the manager.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gm = (GridLayoutManager) manager;
            gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    return (BaseRecyclerAdapter.this.isFooterPosition(position)) ? gm.getSpanCount() : 1;

                }
            });
        }
    }

    public void setFooterVisible(boolean visible) {

        // Only flips the count and the flag. footerView must already be set before the footer is
        // shown, because onCreateViewHolder hands it straight to the holder.
        if (visible) {
            footerCount = 1;
            footerEnabled = true;
        } else {
            footerCount = 0;
            footerEnabled = false;
        }

    }
    /**
     * Passing false clears the flag and resets headerCount, as setHeaderVisible(false) does.
     */
    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
        if (headerEnabled) {
            this.headerCount = 1;
        } else {
            this.headerCount = 0;
        }
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    /**
     * 绑定footer，滚动到最后一项时触发加载更多
     */
    public void attachLoadMore(RecyclerView recyclerView, final RecyclerView.LayoutManager layoutManager, View footerView) {
        // The footer is installed first so that getItemCount includes it, since the trigger below
        // compares against that count.
        this.setFooterView(layoutManager, footerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires when the last visible row is the final row, that is, the footer: with 5
                // rows, lastVisiblePosition 4 gives 4 + 1 == 5. Only READY triggers, and the state
                // moves to LOADING right after the call, so later scroll-state changes don't call
                // the listener again until the caller sets READY.
                if (lastVisiblePosition + 1 == getItemCount()) {
                    if (loadMoreListener == null) {
                        return;
                    }
                    if (loadState == ELoadState.READY) {
                        loadMoreListener.onLoadMore();
                        setLoadState(ELoadState.LOADING);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (layoutManager instanceof LinearLayoutManager) {
                    lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }

            }
        });
    }
    /**
     * Starts as GONE, which the attachLoadMore trigger never accepts, so load-more stays off until
     * a caller sets READY.
     */
    public ELoadState loadState = ELoadState.GONE;

    /**
     * Requires footerView to be set, since its children are looked up without checks. The
     * null-data layout may be missing from the footer; when findViewById returns null for it, the
     * try blocks swallow the resulting exception.
     */
    public void setLoadState(ELoadState state) {
        loadState = state;
        TextView textView = (TextView) footerView.findViewById(ViewIds.loadMoreText);
        View fLayout = footerView.findViewById(ViewIds.loadMoreLayout);
        View progressView = footerView.findViewById(ViewIds.loadMoreProgress);
        View mNullDataLayout = footerView.findViewById(ViewIds.nullDataLayout);

        try {
            mNullDataLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        // LOADING only shows the progress view and leaves the rest of the footer as it was. READY
        // and NULLDATA swap between the load-more layout and the null-data layout, and GONE hides
        // the whole footer.
        switch (state) {
            case LOADING:
                progressView.setVisibility(View.VISIBLE);
                break;
            case READY:
                fLayout.setVisibility(View.VISIBLE);
                try {
                    mNullDataLayout.setVisibility(View.GONE);
                } catch (Exception E) {
                }
                progressView.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
                break;
            case EMPTY:
                // EMPTY clears the text but does not change the load-more layout's visibility.
                textView.setText("");
                progressView.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
                break;
            case NULLDATA:
                fLayout.setVisibility(View.GONE);
                try {
                    mNullDataLayout.setVisibility(View.VISIBLE);
                } catch (Exception E) {
                }
                progressView.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
                break;
            case GONE:
                footerView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * 相应回调函数
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * The position passed to the click and long-click callbacks is the data index from the row
     * tag, with the header excluded.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
