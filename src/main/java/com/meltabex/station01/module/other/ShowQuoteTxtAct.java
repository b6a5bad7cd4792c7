/*
 * Shows the quoted text from the "content" extra in an emoji-capable text view. Tapping the text,
 * the container or the close icon closes it, and closing plays no transition animation.
 */
package com.meltabex.station01.module.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltabex.station01.core.SuperActivity;
import com.meltabex.station01.widget.EmojiTextView;

import app.LayoutIds;
import app.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

/*
    显示引用的文本内容
 */
public final class ShowQuoteTxtAct extends SuperActivity {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish so this screen's exit uses no animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made transparent with dark mode on before the layout is set.
        setTransparentStatusBar();
        setStatusBarDarkMode(true);
        setContentView(LayoutIds.activityShowQuoteTxt);
        // A missing extra is passed on as null.
        String content = getIntent().getStringExtra("content");
        ((EmojiTextView) findCachedView(ViewIds.tvContent)).setEmojiText(content);
        ((EmojiTextView) findCachedView(ViewIds.tvContent)).setOnClickListener(view -> finish());
        ((LinearLayout) findCachedView(ViewIds.llContainer)).setOnClickListener(view -> finish());
        ((ImageView) findCachedView(ViewIds.ivClose)).setOnClickListener(view -> finish());
    }

    /**
     * Memoizes findViewById; a missing id returns null and is looked up again on the next call.
     */
    public View findCachedView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            if (view == null)
                return null;
            viewCache.put(viewId, view);
        }
        return view;
    }
}
