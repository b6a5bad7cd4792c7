package modules.station.app.widget.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view client X5WebView installs: reports a finished page to the schedule as 100%, once
 * a schedule is set.
 */
public class WebViewClientWrapper extends WebViewClient {

    private WebViewSchedule schedule;

    public void setSchedule(WebViewSchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (schedule != null) {
            schedule.setProgress(100);
        }
    }
}
