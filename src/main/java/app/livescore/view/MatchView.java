package app.livescore.view;

import com.meltabex.station01.entity.FootBallLiveData;
import com.meltabex.station01.entity.SocketOddsData;

import org.json.JSONObject;

/**
 * 比赛详情 socket 数据的视图回调：presenter 解析后按消息类型分发。
 */
public interface MatchView {
    /**
     * 比赛信息/技术统计：
     *  type=1 足球技术统计（ftechnicals）；type=2 篮球技术统计（btechnicals）；
     *  type=0 比赛信息（matches）。
     */
    void matchInfo(JSONObject json, int type);

    /**
     * Receives the odds topic parsed into SocketOddsData; the call comes from the socket callback
     * thread.
     */
    void updateOdds(SocketOddsData it);

    /** 比赛状态（matches 消息里的 state 字段）。 */
    void updateState(int state);

    /** 直播/文字直播刷新（btlive / text_live）。 */
    void updateLive(FootBallLiveData.TLiveData it);
}
