/*
 * Builds a compound ConstraintLayout by inflating a layout into itself. It reads an icon drawable
 * and a text from styleable attributes and shows them in the layout's image and text children.
 * Those children are found through findCachedView, which stores each successful findViewById
 * result in viewCache by id.
 */
package com.meltabex.station01.widget.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.LayoutIds;
import app.res.values.StyleableResources;
import app.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint({"CustomViewStyleable"})
public final class FootStatusDeclarationView extends ConstraintLayout {
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public FootStatusDeclarationView(Context context) {
        this(context, (AttributeSet)null, 2, (DefaultConstructorMarker)null);
    }

    public FootStatusDeclarationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both values are read before recycle; the TypedArray must not be used after it is
        // recycled.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableResources.contactTypeView);
        Drawable icon = array.getDrawable(StyleableResources.iconAttr);
        String text = array.getString(StyleableResources.textAttr);
        array.recycle();
        LayoutInflater.from(context).inflate(LayoutIds.footStatusDeclarationLayout, this);
        // The icon is applied only when the attribute is given, so otherwise the layout's own
        // image stays. The title is always set, and a missing text attribute gives null, which
        // TextView shows as empty.
        if (icon != null) {
            ((ImageView)this.findCachedView(ViewIds.iconId)).setImageDrawable(icon);
        }

        ((TextView)this.findCachedView(ViewIds.titleId)).setText(text);
    }

    // Default-argument constructor: each bit set in mask selects the default for that argument
    public FootStatusDeclarationView(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
        // The one-argument constructor passes mask 2, so attrs falls back to null.
        this(context, (mask & 2) != 0 ? null : attrs);
    }

    // Only non-null lookups are cached, so an id that is missing is searched again on every call.
    // Entries are never cleared, so a view that is cached keeps being returned.
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }

        return view;
    }
}
