/*
 * Displays a system notice line by putting the message content into the single text view of its
 * layout. It has no click handling and keeps the bean only for getMsgBean.
 */
package com.meltabex.station01.msgType;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.colorful.library.widget.BaseLayout;
import com.meltabex.station01.entity.msg.MsgBean;

import app.res.values.AppIds;
import app.LayoutIds;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MsgNotify extends BaseLayout {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;

    public MsgNotify(Context context, MsgBean msgBean) {
        super(context);
        this.msgBean = msgBean;

        ((TextView) findCachedView(AppIds.tv_notify)).setText(msgBean.getContent());
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.msg_notify;
    }

    public final MsgBean getMsgBean() {
        return msgBean;
    }

    // Looks up a child view by id and caches it
    public View findCachedView(int id) {
        // Lookups that find nothing are not cached and return null, so they are repeated on the
        // next call.
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }
}
