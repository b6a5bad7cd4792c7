package app.match.adapter;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

public class DownloadCallbackAdapter extends BaseCacheStuffer.Proxy {

    public IDanmakuView delegate;

    public DownloadCallbackAdapter(IDanmakuView delegateView) {
        delegate = delegateView;
    }

    /**
     * Forwards to delegate.invalidateDanmaku, always with false whatever locImg is. Does nothing when delegate is
     * null.
     */
    @Override
    public void prepareDrawing(BaseDanmaku danmaku, boolean locImg) {
        if (delegate != null) {
            delegate.invalidateDanmaku(danmaku, false);
        }
    }

    /**
     * Intentionally does nothing.
     */
    @Override
    public void releaseResource(BaseDanmaku danmaku) {

    }
}
