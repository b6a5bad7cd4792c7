/*
 * Displays one anchor as a circular avatar with a nickname and opens the anchor info screen when
 * tapped. setData stores the anchor and fills both children. loadDefaultAvatar only sets the
 * default avatar image and leaves the anchor null. The click handler reads the stored anchor at
 * click time, so a tap before setData, or on an anchor with no member id, does nothing.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.colorful.library.widget.BaseLayout;
import com.meltabex.station01.entity.live.TVUser;
import com.meltabex.station01.module.recommend.AnchorInfoActivity;

import app.AppDrawables;
import app.res.values.AppIds;
import app.DrawableRes;
import app.LayoutIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class HomeAnchorLayout extends BaseLayout {
    public Map<Integer, View> viewCache;
    /**
     * Assigned only by setData; null for placeholder instances.
     */
    public TVUser anchor;

    @Override
    public int getLayoutId() {
        return LayoutIds.view_home_anchor;
    }

    public HomeAnchorLayout(Context context) {
        this(context, null, 0, 6, null);
    }

    public HomeAnchorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public HomeAnchorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.viewCache = new LinkedHashMap();
        this.setOnClickListener((view) -> {
            openAnchorInfo(this, context, view);
        });
    }

    /**
     * The member id is checked first and then read again for the extra. The info screen receives
     * it under the "id" key.
     */
    public static final void openAnchorInfo(HomeAnchorLayout layout, Context context, View it) {
        TVUser anchor = layout.anchor;
        if ((anchor == null ? null : anchor.getMember_id()) != null) {
            Pair[] params = new Pair[1];
            TVUser current = layout.anchor;
            String memberId = current != null ? current.getMember_id() : null;
            params[0] = TuplesKt.to("id", memberId);
            AnkoInternals.internalStartActivity(context, AnchorInfoActivity.class, params);
        }

    }

    /**
     * Fills the avatar without setting a nickname or an anchor, as for the placeholder in
     * GuideHomeRecommend, so taps on such a view open nothing.
     */
    public final void loadDefaultAvatar() {
        Glide.with(this.getContext()).load(AppDrawables.default_avatar).apply(new RequestOptions().circleCrop()).into((CustomRoundImageView)this.findCachedViewById(AppIds.ivAvatar));
    }

    /**
     * bean must be non-null, because getFace and getNickname are called on it. If the face image
     * fails to load, Glide shows avatar_error, still circle-cropped. Each call replaces the stored
     * anchor, so the next tap opens the latest member.
     */
    public final void setData(TVUser bean) {
        this.anchor = bean;
        Glide.with(this.getContext()).load(bean.getFace()).apply(new RequestOptions().circleCrop().error(DrawableRes.avatar_error)).into((CustomRoundImageView)this.findCachedViewById(AppIds.ivAvatar));
        ((TextView)this.findCachedViewById(AppIds.tvNickname)).setText(bean.getNickname());
    }

    public View findCachedViewById(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view == null) {
                return null;
            }

            cache.put(id, view);
        }

        return view;
    }

    // Kotlin 默认参数构造
    public HomeAnchorLayout(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }
}
