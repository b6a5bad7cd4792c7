package app.match.adapter;

import k.a.a.b.a.r.b_2;

public class DownloadCallbackAdapter extends b_2.a {

    public k.a.a.a.f_2 delegate;

    public DownloadCallbackAdapter(k.a.a.a.f_2 delegateView) {
        delegate = delegateView;
    }

    /**
     * Forwards to delegate.b, always with false whatever locImg is. Does nothing when delegate is
     * null.
     */
    @Override
    public void a(k.a.a.b.a.d_2 danmaku, boolean locImg) {
        if (delegate != null) {
            delegate.b(danmaku, false);
        }
    }

    /**
     * Intentionally does nothing.
     */
    @Override
    public void b(k.a.a.b.a.d_2 danmaku) {

    }
}
