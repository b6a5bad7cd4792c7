/*
 * Lists TextItem entries as rows of LayoutIds.textItem, writing each item's text into the
 * ViewIds.itemText view.
 */
package app.match.adapter;

import android.content.Context;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;
import app.util.model.text.TextItem;

import java.util.List;

public final class TextItemAdapter extends DefaultRecyclerAdapter<TextItem> {

    public TextItemAdapter ( Context context, List<? extends TextItem> list ) {
        super(context, LayoutIds.textItem, (List<TextItem>) list);
    }

    @Override
    public void bindItem ( CachedViewHolder cachedViewHolder, TextItem textItem ) {
        // Any exception while binding, such as a null item, leaves the row with empty text rather
        // than the recycled row's old text.
        try {
            TextView tv = ( TextView ) ( cachedViewHolder ).findTextView(ViewIds.itemText);
            tv.setText(textItem.getText());
        } catch (Exception e) {
            ( cachedViewHolder ).findTextView(ViewIds.itemText).setText("");
        }
    }
}
