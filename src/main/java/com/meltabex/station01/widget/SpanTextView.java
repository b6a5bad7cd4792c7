/*
 * Shows a string with emoji codes replaced by 20 dp inline images and every case-insensitive
 * occurrence of a keyword coloured. setTextWithHighlight builds a SpannableString in two passes:
 * first image spans for each emoji match known to EmojiStore, then colour spans for the keyword.
 * It then appends the result to the cleared view. Emoji drawables are loaded from assets on first
 * use and kept in the shared EmojiStore.stakeDraw map for later calls.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.span.CenteredImageSpan;
import core.app.base.util.emoji.EmojiStore;
import common.util.DisplayUtils;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SpanTextView extends AppCompatTextView {
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public SpanTextView(Context context) {
        this(context, (AttributeSet) null, 0);
    }

    public SpanTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SpanTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public final void setTextWithHighlight(String data, String keyword) {
        // Keeps the plain string as the fallback, so if anything in the try block throws, the view
        // shows the unstyled text instead of nothing.
        CharSequence text = data;
        setText((CharSequence) null);
        try {
            SpannableString spannableString = new SpannableString(data);
            Matcher matcher = EmojiTextView.Companion.getEmojiPattern().matcher(data);
            while (matcher.find()) {
                String group = matcher.group();
                // Matches of the emoji pattern that have no asset entry are left as plain text.
                if (EmojiStore.emojiAssets.containsKey(group)) {
                    String assetPath = EmojiStore.emojiAssets.get(group);
                    BitmapDrawable bitmapDrawable = EmojiStore.stakeDraw.get(assetPath);
                    if (bitmapDrawable == null) {
                        // try-with-resources closes the asset stream once the drawable has been
                        // decoded from it.
                        try (InputStream assetStream = getContext().getAssets().open(assetPath)) {
                            bitmapDrawable = new BitmapDrawable(getContext().getResources(), assetStream);
                        }
                        Map stakeDraw = EmojiStore.stakeDraw;
                        stakeDraw.put(assetPath, bitmapDrawable);
                    }
                    int size = (int) DisplayUtils.Companion.dp2px(getContext(), 20.0f);
                    // Bounds are set on the shared cached drawable on every call, so each use
                    // draws it as the same 20 dp square.
                    bitmapDrawable.setBounds(0, 0, size, size);
                    spannableString.setSpan(new CenteredImageSpan(bitmapDrawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (keyword != null && !keyword.isEmpty()) {
                // The keyword is matched as literal text.
                Matcher highlightMatcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(data);
                while (highlightMatcher.find()) {
                    String matched = highlightMatcher.group();
                    if (matched != null) {
                        int start = highlightMatcher.start();
                        int end = matched.length() + start;
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ED4B65"));
                        spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            text = spannableString;
        } catch (Exception ignored) {
        }
        // Appending after setText(null) leaves exactly one copy of the text in the view, styled or
        // not.
        append(text);
    }
}
