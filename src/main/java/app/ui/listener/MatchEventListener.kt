package app.ui.listener

import org.json.JSONArray
import org.json.JSONObject

/**
 * A score list of the Match tab: the tab hands it the match socket's pushes and the app's changes.
 * Pushes: football live (onLiveUpdate), basketball scores (onScoreUpdate), odds (onOddsUpdate),
 * running minutes (onTimeUpdate) and live-stream flags (onTvUpdate, type "1" football, "2"
 * basketball).
 */
interface MatchEventListener {
    fun onLiveUpdate(json: JSONArray) {}
    fun onScoreUpdate(json: JSONArray) {}
    fun onOddsUpdate(json: JSONArray) {}
    fun onTimeUpdate(json: JSONArray) {}
    fun onTvUpdate(json: JSONObject, type: String)

    /** A match was followed (follow 1) or unfollowed (0); genre 1 football, 2 basketball. */
    fun onFollowChanged(tournamentId: Long, genre: Int, follow: Int)

    /** The user logged in (true: follows are fetched again) or out. */
    fun onActiveChanged(active: Boolean)

    /** Rebinds every row in place (after a settings change). */
    fun onRangeChanged()

    /** Filters the loaded list again (after a league filter change). */
    fun reapplyFilter() {}

    /** Rebuilds the date tabs and loads again. */
    fun reload() {}
    fun onVisibleChanged(visible: Boolean) {}
    fun onRefreshEnableChanged(enabled: Boolean) {}
    fun onTabChanged(tabIndex: Int) {}
    fun onDetached() {}
    fun onHidden() {}
}
