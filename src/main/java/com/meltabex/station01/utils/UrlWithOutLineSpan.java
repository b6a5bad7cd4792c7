/*
 * URL span whose links are drawn without an underline.
 */
package com.meltabex.station01.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * 去掉a标签文字下面的下滑线
 *
 */
public class UrlWithOutLineSpan extends URLSpan {
    /**
     * Super applies the link styling first, so clearing the underline afterwards keeps it off.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    protected UrlWithOutLineSpan() {
        super((String) null);
    }
}
