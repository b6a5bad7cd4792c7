/*
 * Base for banner adapters whose pages inflate LayoutIds.bannerLayout into a CachedViewHolder,
 * leaving the binding of each page's data to subclasses. The constructor accepts a list of any
 * subtype of T through an unchecked cast.
 */
package app.match.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youth.banner.adapter.BannerAdapter;

import app.LayoutIds;

import java.util.List;

public abstract class BannerLayoutAdapter<T> extends BannerAdapter<T, CachedViewHolder> {

    public BannerLayoutAdapter ( List<? extends T> list ) {
        super((List<T>) list);
    }

    @Override
    public CachedViewHolder onCreateHolder ( ViewGroup viewGroup, int viewType ) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.bannerLayout, viewGroup, false);
        return new CachedViewHolder(inflate);
    }
}
