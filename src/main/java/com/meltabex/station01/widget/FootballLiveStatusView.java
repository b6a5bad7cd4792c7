/*
 * Shows two logos, event icons spread along a bar, and a layer whose width follows a state value.
 * setData is the entry point. It loads both logos through Glide with a shared placeholder, clears
 * and refills the home and away icon containers from the tlive list, then resizes the foot layer.
 * addLiveIcon turns an event time into a start margin measured against barLayout's width, and
 * findCachedView memoizes the child lookups both methods share.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.colorful.library.widget.BaseLayout;
import com.meltabex.station01.entity.FootBallLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import app.DrawableRes;
import app.LayoutIds;
import app.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FootballLiveStatusView extends BaseLayout {

    public Map<Integer, View> views = new LinkedHashMap<>();

    public FootballLiveStatusView(Context context) {
        this(context, null, 0, 6, null);
    }

    public FootballLiveStatusView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public FootballLiveStatusView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public FootballLiveStatusView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.footballLiveStatus;
    }

    public final void setData(FootBallLiveData.FootDataBase footDataBase) {
        int liveTime;
        // A null argument leaves every child untouched.
        if (footDataBase != null) {
            RequestBuilder<Drawable> homeLogoRequest = Glide.with(getContext()).load(footDataBase.getHome_logo());
            BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
            int placeholderLogo = DrawableRes.placeholderLogo;
            homeLogoRequest.apply(requestOptions.placeholder(placeholderLogo)).into((CustomRoundImageView) findCachedView(ViewIds.homeLogo));
            Glide.with(getContext()).load(footDataBase.getAway_logo()).apply(new RequestOptions().placeholder(placeholderLogo)).into((CustomRoundImageView) findCachedView(ViewIds.awayLogo));
            ((FrameLayout) findCachedView(ViewIds.homeContainer)).removeAllViews();
            ((FrameLayout) findCachedView(ViewIds.awayContainer)).removeAllViews();
            // Both containers were just emptied, so repeated setData calls replace the icons
            // instead of piling them up.
            Iterable tlive = footDataBase.getTlive();
            if (tlive != null) {
                ArrayList<FootBallLiveData.TLiveData> homeList = new ArrayList<>();
                for (Object item : tlive) {
                    FootBallLiveData.TLiveData tLiveData = (FootBallLiveData.TLiveData) item;
                    // Keeps entries with is_home 1 whose kind is 1, 2, 3, 7 or 16; any other kind
                    // is never shown, and neither is any is_home value other than 0 or 1.
                    if ((tLiveData.getIs_home() == 1) && (tLiveData.getKind() == 1 || tLiveData.getKind() == 2 || tLiveData.getKind() == 7 || tLiveData.getKind() == 3 || tLiveData.getKind() == 16)) {
                        homeList.add(tLiveData);
                    }
                }
                for (FootBallLiveData.TLiveData live : homeList) {
                    try {
                        String time = live.getTime();
                        // A null time, or one that is not a plain integer, fails parsing and maps
                        // to -1 so the event is skipped; a literal "-1" is skipped the same way.
                        liveTime = Integer.parseInt(time);
                    } catch (Exception e) {
                        liveTime = -1;
                    }
                    if (liveTime != -1) {
                        FrameLayout frameLayout = (FrameLayout) findCachedView(ViewIds.homeContainer);
                        addLiveIcon(frameLayout, live, liveTime);
                    }
                }
            }
            // The same tlive list is scanned a second time, now for is_home 0, and those icons go
            // to awayContainer.
            Iterable awayTlive = footDataBase.getTlive();
            if (awayTlive != null) {
                ArrayList<FootBallLiveData.TLiveData> awayList = new ArrayList<>();
                for (Object item : awayTlive) {
                    FootBallLiveData.TLiveData tLiveData = (FootBallLiveData.TLiveData) item;
                    if ((tLiveData.getIs_home() == 0) && (tLiveData.getKind() == 1 || tLiveData.getKind() == 2 || tLiveData.getKind() == 7 || tLiveData.getKind() == 3 || tLiveData.getKind() == 16)) {
                        awayList.add(tLiveData);
                    }
                }
                for (FootBallLiveData.TLiveData live : awayList) {
                    try {
                        String time = live.getTime();
                        liveTime = Integer.parseInt(time);
                    } catch (Exception e) {
                        liveTime = -1;
                    }
                    if (liveTime != -1) {
                        FrameLayout frameLayout = (FrameLayout) findCachedView(ViewIds.awayContainer);
                        addLiveIcon(frameLayout, live, liveTime);
                    }
                }
            }
            // Only state -1 or a positive state resizes the layer; zero and other negative states
            // keep its previous width.
            if (footDataBase.getState() > 0 || footDataBase.getState() == -1) {
                ViewGroup.LayoutParams layoutParams = ((ViewFootLayer) findCachedView(ViewIds.footLayer)).getLayoutParams();
                int layerWidth = 0;
                // Java matches cases by value, not by position, so state 2 reaches its own case
                // even though default is written first.
                switch (footDataBase.getState()) {
                    case -1:
                        // State -1 covers the full bar width. getMeasuredWidth is 0 until
                        // barLayout has been measured, so calls before the first layout pass give
                        // a zero-width layer.
                        layerWidth = ((ConstraintLayout) findCachedView(ViewIds.barLayout)).getMeasuredWidth();
                        break;
                    default:
                        try {
                            String on_time = footDataBase.getOn_time();
                            // on_time is read as a percentage of the bar: "30" on a 400 px bar
                            // gives (30 / 100) * 400 = 120 px.
                            layerWidth = (int) ((((float) Integer.parseInt(on_time)) / 100.0f) * ((float) ((ConstraintLayout) findCachedView(ViewIds.barLayout)).getMeasuredWidth()));
                        } catch (Exception e) {
                            // When on_time is not numeric, only this exact literal gives the 45%
                            // width; any other text leaves layerWidth at 0.
                            if ("中场".equals(footDataBase.getOn_time())) {
                                layerWidth = (int) (((float) ((ConstraintLayout) findCachedView(ViewIds.barLayout)).getMeasuredWidth()) * 0.45f);
                            }
                        }
                        break;
                    case 2:
                        layerWidth = (int) (((float) ((ConstraintLayout) findCachedView(ViewIds.barLayout)).getMeasuredWidth()) * 0.45f);
                        break;
                }
                // The params are written back with setLayoutParams so that the new width triggers
                // a relayout.
                layoutParams.width = layerWidth;
                ((ViewFootLayer) findCachedView(ViewIds.footLayer)).setLayoutParams(layoutParams);
            }
        }
    }

    /* Places an event icon on the bar at the position given by the event time in percent. */
    public final void addLiveIcon(ViewGroup group, FootBallLiveData.TLiveData tLiveData, int liveTime) {
        int iconRes;
        ImageView imageView = new ImageView(getContext());
        // Kinds 16, 2 and 3 get their own icons; every other kind, including 1 and 7 from the
        // setData filter, uses the default icon.
        switch (tLiveData.getKind()) {
            case 16:
                iconRes = DrawableRes.iconKind16;
                break;
            case 2:
                iconRes = DrawableRes.iconKind2;
                break;
            case 3:
                iconRes = DrawableRes.iconKind3;
                break;
            default:
                iconRes = DrawableRes.iconKindDefault;
                break;
        }
        imageView.setImageResource(iconRes);
        // Icons are 14dp squares; halfIcon is 7dp and is used below to centre each icon on its
        // position.
        int iconSize = (int) (((float) 14) * getContext().getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        float position = (((float) liveTime) / 100.0f) * ((float) ((ConstraintLayout) findCachedView(ViewIds.barLayout)).getMeasuredWidth());
        float density = getContext().getResources().getDisplayMetrics().density;
        float halfIcon = (float) 7;
        // Take a 300 px bar at density 2. liveTime 50 gives position 150 and a margin of 150 - 14
        // = 136. liveTime 0 gives -14, clamped to 0. liveTime 120 gives 346, which exceeds 300 -
        // 14 = 286 and is clamped to 286.
        int marginStart = (int) (position - (halfIcon * density));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        if (marginStart < 0) {
            marginStart = 0;
        } else if (((float) marginStart) > ((float) ((ConstraintLayout) findCachedView(ViewIds.barLayout)).getMeasuredWidth()) - (halfIcon * getContext().getResources().getDisplayMetrics().density)) {
            marginStart = (int) (((float) ((ConstraintLayout) findCachedView(ViewIds.barLayout)).getMeasuredWidth()) - (halfIcon * getContext().getResources().getDisplayMetrics().density));
        }
        layoutParams.setMarginStart(marginStart);
        // The icon goes into the given container, while its position is measured against
        // barLayout's width.
        group.addView(imageView, layoutParams);
    }

    /* Looks up a child view by id and caches the result. */
    public View findCachedView(int id) {
        // Only non-null lookups are cached, so an absent id is searched again each time; cached
        // entries are never removed.
        View view = this.views.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                this.views.put(id, view);
            }
        }
        return view;
    }
}
