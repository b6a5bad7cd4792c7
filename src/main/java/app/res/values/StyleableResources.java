/*
 * Re-exports styleable arrays and attribute indexes from R so custom views can read their XML
 * attributes through one class. Each int[] field is the attribute set passed to
 * obtainStyledAttributes. Each int field beside it is an index into the TypedArray that call
 * returns, and it is valid only with its own array.
 */
package app.res.values;

import org.calnodex.activit.R;

/** Ids of the app's styleable resources, under the names the code uses. */
public final class StyleableResources {
    /**
     * An index only makes sense against the array it was generated with. For example,
     * BasketPartScoreView_title used with the CallContainerView array would read an unrelated
     * slot.
     */
    public static final int[] BasketPartScoreView = R.styleable.BasketPartScoreView;
    public static final int BasketPartScoreView_title = R.styleable.BasketPartScoreView_title;
    public static final int[] CallContainerView = R.styleable.CallContainerView;
    /**
     * CallContainerView_icon and ViewMoreGroupView_icon are separate indexes even though the
     * attribute names match, and so are the two title and text pairs.
     */
    public static final int CallContainerView_icon = R.styleable.CallContainerView_icon;
    public static final int CallContainerView_text = R.styleable.CallContainerView_text;
    public static final int[] StatusTextView = R.styleable.StatusTextView;
    public static final int StatusTextView_selectedColor = R.styleable.StatusTextView_selectedColor;
    public static final int[] ViewMoreGroupView = R.styleable.ViewMoreGroupView;
    public static final int ViewMoreGroupView_arrowIcon = R.styleable.ViewMoreGroupView_arrowIcon;
    public static final int ViewMoreGroupView_arrowVisible = R.styleable.ViewMoreGroupView_arrowVisible;
    public static final int ViewMoreGroupView_bottomDividerVisible = R.styleable.ViewMoreGroupView_bottomDividerVisible;
    public static final int ViewMoreGroupView_icon = R.styleable.ViewMoreGroupView_icon;
    public static final int ViewMoreGroupView_moreIcon = R.styleable.ViewMoreGroupView_moreIcon;
    public static final int ViewMoreGroupView_moreText = R.styleable.ViewMoreGroupView_moreText;
    public static final int ViewMoreGroupView_msgCount = R.styleable.ViewMoreGroupView_msgCount;
    public static final int ViewMoreGroupView_msgTextColor = R.styleable.ViewMoreGroupView_msgTextColor;
    public static final int ViewMoreGroupView_msgTextSize = R.styleable.ViewMoreGroupView_msgTextSize;
    public static final int ViewMoreGroupView_showDivider = R.styleable.ViewMoreGroupView_showDivider;
    public static final int ViewMoreGroupView_subtitle = R.styleable.ViewMoreGroupView_subtitle;
    public static final int ViewMoreGroupView_title = R.styleable.ViewMoreGroupView_title;
    public static final int ViewMoreGroupView_titleSize = R.styleable.ViewMoreGroupView_titleSize;
    public static final int ViewMoreGroupView_titleTextColor = R.styleable.ViewMoreGroupView_titleTextColor;
    public static final int ViewMoreGroupView_topDividerVisible = R.styleable.ViewMoreGroupView_topDividerVisible;
    /**
     * In R these three carry the gradientTextViewAttrs_ prefix; here it is dropped, and the array
     * they index is gradientTextViewAttrs, declared just below them.
     */
    public static final int gradientTextEndColor = R.styleable.gradientTextViewAttrs_gradientTextEndColor;
    public static final int gradientTextMidColor = R.styleable.gradientTextViewAttrs_gradientTextMidColor;
    public static final int gradientTextStartColor = R.styleable.gradientTextViewAttrs_gradientTextStartColor;
    public static final int[] gradientTextViewAttrs = R.styleable.gradientTextViewAttrs;
    public static final int[] viewEndLineAttrs = R.styleable.viewEndLineAttrs;
    /**
     * The index into viewEndLineAttrs, again with its prefix dropped.
     */
    public static final int viewEndLineText = R.styleable.viewEndLineAttrs_viewEndLineText;

    public static final int[] contactTypeView = R.styleable.contactTypeView;
    /**
     * iconAttr and textAttr index contactTypeView, not CallContainerView, despite the similar
     * attribute names.
     */
    public static final int iconAttr = R.styleable.contactTypeView_icon;
    public static final int textAttr = R.styleable.contactTypeView_text;
    public static final int[] gradientLayerViewAttrs = R.styleable.gradientLayerViewAttrs;
    /**
     * These four also drop their gradientLayerViewAttrs_ prefix and belong with the
     * gradientLayerViewAttrs array. Their colour indexes are distinct from gradientTextStartColor
     * and its siblings, so the two sets cannot be swapped.
     */
    public static final int gradientStrokeWidth = R.styleable.gradientLayerViewAttrs_gradientStrokeWidth;
    public static final int gradientStartColor = R.styleable.gradientLayerViewAttrs_gradientStartColor;
    public static final int gradientMidColor = R.styleable.gradientLayerViewAttrs_gradientMidColor;
    public static final int gradientEndColor = R.styleable.gradientLayerViewAttrs_gradientEndColor;
    public static final int[] StokeView = R.styleable.StokeView;
    /**
     * An index into the StokeView array's TypedArray; the type of value it reads is fixed by the
     * styleable declaration, not here.
     */
    public static final int StokeView_squareMode = R.styleable.StokeView_squareMode;
    private StyleableResources() {
    }
}
