package app.util.model.text;

/** An item that a list shows as one line of text (TextItemAdapter). */
public interface TextItem {
    CharSequence getText();
}
