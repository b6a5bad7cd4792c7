package app.sports.core.view;

import com.meltabex.station01.entity.FootBallLiveData;

import org.json.JSONObject;

/**
 * The match-status page of the match detail screen, fed by its match socket.
 */
public interface MatchStatusView {
    void setTournamentId(String id);

    /** The match state changed. */
    void onStateChanged(int state);

    /** A partial score/statistics push; only the keys present apply. */
    void onScoreJsonReceived(JSONObject json);

    /** A new live text event. */
    void onLiveDataReceived(FootBallLiveData.TLiveData data);
}
