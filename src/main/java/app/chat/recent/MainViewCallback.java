package app.chat.recent;

import com.meltabex.station01.entity.UpdateData;

/**
 * What MainPresenter asks of the main screen.
 */
public interface MainViewCallback {
    /** A newer app version is available. */
    void showUpdate(UpdateData bean);
}
