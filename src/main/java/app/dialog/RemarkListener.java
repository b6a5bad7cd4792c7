package app.dialog;

/**
 * Receives the trimmed text confirmed in RemarkInputDialog.
 */
public interface RemarkListener {
    void onRemark(String remark);
}
