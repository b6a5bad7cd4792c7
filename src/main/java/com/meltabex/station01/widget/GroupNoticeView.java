/*
 * Shows a group notice banner that starts hidden, fills in a message's content when showNotice is
 * called, and hides again when it is dismissed or tapped. The dismiss label and a tap on the whole
 * banner both read the notice last passed to showNotice. Each then writes that message's mid into
 * the group's stored details as its nearby notice mid, with the group looked up by the message's
 * to field. A tap also opens the notice details screen with the message. Child views are found
 * through an id cache, so each id is searched once.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.colorful.library.widget.BaseLayout;
import com.meltabex.station01.db.DbDao;
import com.meltabex.station01.db.GroupDetailsBean;
import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.module.chat.group.GroupNoticeDetailsActivity;

import app.res.values.AppIds;
import app.LayoutIds;

import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 组公告
 */
public final class GroupNoticeView extends BaseLayout {
    /**
     * Filled lazily by findCachedViewById; ids that were not found are not stored.
     */
    public Map<Integer, View> viewCache;
    /**
     * Holds the last message passed to showNotice. It is null until then, and while it is null
     * both click handlers skip the database update.
     */
    public MsgBean notice;

    @Override
    public int getLayoutId() {
        return LayoutIds.view_group_notice;
    }

    public GroupNoticeView(Context context) {
        this(context, null, 0, 6, null);
    }

    public GroupNoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public GroupNoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.viewCache = new LinkedHashMap();
        // Stays hidden until showNotice supplies content.
        setVisibility(View.GONE);
        ((TextView)this.findCachedViewById(AppIds.tvDismiss)).setOnClickListener((view) -> {
            dismissNotice(this, context, view);
        });
        this.setOnClickListener((v) -> {
            openNoticeDetails(this, context, v);
        });
    }

    /**
     * Runs when the dismiss label is clicked. If no DAO instance or no group record is returned,
     * nothing is written. The banner is hidden in every case, including when no notice has been
     * set.
     */
    public static final void dismissNotice(GroupNoticeView noticeView, Context context, View it) {
        MsgBean bean = noticeView.notice;
        if (bean != null) {
            DbDao.Companion companion = DbDao.Companion;
            DbDao dao = companion.getInstance(context.getApplicationContext());
            if (dao != null) {
                String to = bean.getTo();
                GroupDetailsBean groupBean = dao.getGroupDetail(to);
                if (groupBean != null) {
                    groupBean.setNearbyNoticeMid(bean.getMid());
                    DbDao updateDao = companion.getInstance(context.getApplicationContext());
                    if (updateDao != null) {
                        updateDao.updateGroup(groupBean);
                    }
                }
            }
        }

        // Runs whether or not the group record was updated.
        noticeView.setVisibility(View.GONE);
    }

    /**
     * Runs when the banner itself is tapped. Unlike dismissNotice, it does nothing at all when no
     * notice is set, and the banner then stays visible. Otherwise it starts the details screen
     * with the message under the "data" key, then updates the group record and hides the banner.
     */
    public static final void openNoticeDetails(GroupNoticeView noticeView, Context context, View it) {
        MsgBean bean = noticeView.notice;
        if (bean != null) {
            AnkoInternals.internalStartActivity(context, GroupNoticeDetailsActivity.class, new Pair[]{TuplesKt.to("data", bean)});
            DbDao.Companion companion = DbDao.Companion;
            DbDao dao = companion.getInstance(context.getApplicationContext());
            if (dao != null) {
                String to = bean.getTo();
                GroupDetailsBean groupBean = dao.getGroupDetail(to);
                if (groupBean != null) {
                    groupBean.setNearbyNoticeMid(bean.getMid());
                    DbDao updateDao = companion.getInstance(context.getApplicationContext());
                    if (updateDao != null) {
                        updateDao.updateGroup(groupBean);
                    }
                }
            }

            noticeView.setVisibility(View.GONE);
        }
    }

    public final void showNotice(MsgBean msgBean) {
        // Replaces any earlier notice, so a later dismiss or tap records this message's mid.
        this.notice = msgBean;
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }

        ((TextView)this.findCachedViewById(AppIds.tvNoticeContent)).setText((CharSequence)msgBean.getContent());
    }

    /**
     * Returns the child with the given id, searching the view tree only on the first request and
     * answering later calls from viewCache. An id that is not found returns null and is searched
     * again on the next call.
     */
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
    public GroupNoticeView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask swaps attrs for null and bit 4 swaps defStyle for 0. The one-argument
        // constructor passes 6, so both defaults apply; the two-argument constructor passes 4,
        // which keeps attrs.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }
}
