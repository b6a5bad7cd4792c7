package modules.station.app.widget.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client X5WebView installs: hands the page's loading progress to the schedule, once
 * one is set.
 */
public class WebChromeClientWrapper extends WebChromeClient {

    private WebViewSchedule schedule;

    public void setSchedule(WebViewSchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (schedule != null) {
            schedule.setProgress(newProgress);
        }
    }
}
