package modules.station.app.widget.web;

/**
 * Receives a web view's loading progress from its clients (see X5WebView.setWebViewSchedule);
 * LoadWebView shows it in its progress row.
 */
public interface WebViewSchedule {
    /** Loading progress in percent; 100 means the page has finished loading. */
    void setProgress(int progress);
}
