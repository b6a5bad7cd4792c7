/*
 * Builds tab title lists from string resources for a screen with a chat room and for a default
 * screen, and posts a text message to a room. The title lists depend on the AppSdkInit.enabled and
 * hideOddAndAnalyse flags, and the chat list also depends on authOdds. Both title functions read
 * the flags on each call, so they reflect the flags at the moment they are called. sendRoomMessage
 * reports every outcome through one callback of (code, text, msg) instead of separate success and
 * error paths.
 */
package app.chat

import android.app.Activity
import android.content.Context
import app.StringRes
import app.init.AppSdkInit
import app.net.ResultCallback
import com.meltabex.station01.entity.live.SendMsgData
import com.meltabex.station01.net.OkClientHelper
import okhttp3.FormBody

/**
 * 获取标签列表
 */
fun Context.getTabTitles(authOdds: String?):List<String>{
    // When AppSdkInit.enabled, the extra, news and feed tabs never appear, giving 4 tabs for
    // authOdds "1" or "2" and 3 otherwise.
    return if(AppSdkInit.enabled){
        // Only the exact strings "1" and "2" add the anchor tab. A null or any other value falls
        // through to the shorter list.
        if (authOdds == "1" || authOdds == "2"){
            listOf(
                getString(StringRes.tabChatRoom),
                getString(StringRes.tabAnchor),
                getString(StringRes.tabLive),
                getString(StringRes.tabPrivateMessage)
            )
        }else {
            listOf(
                getString(StringRes.tabChatRoom),
                getString(StringRes.tabLive),
                getString(StringRes.tabPrivateMessage)
            )
        }
    }else {
        if (authOdds == "1" || authOdds == "2"){
            // hideOddAndAnalyse removes only the news and feed tabs, giving 5 tabs with it and 7
            // without.
            if (AppSdkInit.hideOddAndAnalyse) {
                listOf(
                    getString(StringRes.tabChatRoom),
                    getString(StringRes.tabAnchor),
                    getString(StringRes.tabLive),
                    getString(StringRes.tabPrivateMessage),
                    getString(StringRes.tabExtra)
                )
            } else {
                listOf(
                    getString(StringRes.tabChatRoom),
                    getString(StringRes.tabAnchor),
                    getString(StringRes.tabNews),
                    getString(StringRes.tabFeed),
                    getString(StringRes.tabLive),
                    getString(StringRes.tabPrivateMessage),
                    getString(StringRes.tabExtra)
                )
            }
        }else{
            // Without the anchor, news and feed tabs, this list keeps the extra tab regardless of
            // hideOddAndAnalyse.
            listOf(
                getString(StringRes.tabChatRoom),
                getString(StringRes.tabLive),
                getString(StringRes.tabPrivateMessage),
                getString(StringRes.tabExtra)
            )
        }
    }
}

/**
 * 获取默认列表(无聊天室)
 */
fun Context.getDefaultTabTitles():List<String>{
 // This list has no chat room tab and no authOdds check, and it always includes home and anchor.
 // It has 3 entries when enabled, 4 with hideOddAndAnalyse, and 6 with neither flag set.
 return if(AppSdkInit.enabled){
        listOf(
            getString(StringRes.tabHome),
            getString(StringRes.tabAnchor),
            getString(StringRes.tabLive)
        )
    }else{
     if (AppSdkInit.hideOddAndAnalyse) {
         listOf(
             getString(StringRes.tabHome),
             getString(StringRes.tabAnchor),
             getString(StringRes.tabLive),
             getString(StringRes.tabExtra)
         )
     } else {
         listOf(
             getString(StringRes.tabHome),
             getString(StringRes.tabAnchor),
             getString(StringRes.tabNews),
             getString(StringRes.tabFeed),
             getString(StringRes.tabLive),
             getString(StringRes.tabExtra)
         )
     }
 }
}
/**
 * to.toString() sends a null target as the text null, and content_type is always txt. The message
 * is not trimmed or checked for emptiness before it is posted.
 */
fun Activity.sendRoomMessage(to: String?, msg: String, function: (Int, String?, String?) -> Unit){
    val body = FormBody.Builder()
        .add("to",to.toString())
        .add("content",msg)
        .add("content_type","txt")
        .build()
    OkClientHelper.post(this,"send_room",body, SendMsgData::class.java,
        object :ResultCallback{
            override fun onSuccess(data: Any?) {
                // Reaching onSuccess calls function with 201 and two empty strings.
                function(201,"","")
            }

            override fun onError(error: Any?) {
                val baseData = error as SendMsgData
                if (baseData.code == 200){
                    // On 200, the second argument is data.mid. For any other code, msg fills both
                    // text slots, so a 500 response with msg "busy" arrives as (500, "busy",
                    // "busy").
                    function(baseData.code,baseData.data.mid,baseData.msg)
                }else{
                    function(baseData.code,baseData.msg, baseData.msg)
                }
            }
        }
    )
}

@JvmField
val chatTypeNames = arrayOf(
    "聊天室",
    "主播",
    "直播",
    "私信"
)
