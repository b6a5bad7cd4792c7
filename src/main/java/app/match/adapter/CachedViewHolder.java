/*
 * ViewHolder that caches findViewById results per view id in a SparseArray, so repeated lookups on
 * a recycled row skip the tree search. Every typed finder delegates to getCachedView.
 */
package app.match.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class CachedViewHolder extends RecyclerView.ViewHolder {

    public SparseArray<View> viewCache = new SparseArray<>();


    public CachedViewHolder(View itemView) {
        super(itemView);
    }

    public ViewGroup findViewGroup(int viewId) {
        return getCachedView(viewId);
    }

    public ImageView findImageView(int viewId) {
        return getCachedView(viewId);
    }

    public TextView findTextView(int viewId) {
        return getCachedView(viewId);
    }

    public View findView(int viewId) {
        return getCachedView(viewId);
    }

    public <T extends View> T getCachedView(int viewId) {
        // A miss searches the item view again. That includes an id findViewById could not resolve,
        // which was stored as null. The cast is unchecked, so a wrong target type fails where the
        // caller assigns the result.
        View view = viewCache.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

}
