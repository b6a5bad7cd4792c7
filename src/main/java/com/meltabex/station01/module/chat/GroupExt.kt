/*
 * Wraps the chat module's server calls, uploads, floating windows and small view helpers as
 * top-level and extension functions. Most functions build an OkHttp form, send it through
 * OkClientHelper and pass the result to a caller lambda. In each wrapper that reads a reply, the
 * parsed reply object is read in onError, where code 200 counts as success, while onSuccess maps
 * to a fixed value (-1, 500, 0 or null) or does nothing. Uploads follow one chain: an ali/token
 * request yields an OssToken, UploadQueue uploads local files with it, and its callbacks then
 * update messages or create emojis. The video and call floating windows are built with FloatWindow
 * and pulled back inside the screen width after each drag.
 */
package com.meltabex.station01.module.chat

import android.app.Activity
import android.content.Context
import android.media.ExifInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide

import com.meltabex.station01.core.App
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.AliTokenData
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.ForbiddenStateData
import com.meltabex.station01.entity.OssToken
import com.meltabex.station01.entity.SingletonEmojiData
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.net.download.DownVoiceProxy
import com.meltabex.station01.widget.EmojiTextView
import com.meltabex.station01.widget.FloatCallView
import com.meltabex.station01.widget.FloatPlayerView

import app.DrawableRes
import app.LayoutIds
import app.StringRes
import app.ViewIds
import app.event.EmojiEvent
import com.common.app.event.MsgStatusEvent
import app.init.AppSdkInit
import app.net.ResponseMessageUtils.getMessage
import app.net.ResultCallback
import app.net.UploadCallback
import app.net.UploadQueue
import app.net.UrlUtils
import app.ui.span.CenteredImageSpan
import com.meltabex.station01.support.replaceHost

import com.common.tools.util.AppTools

import com.yhao.floatwindow.FloatWindow
import com.yhao.floatwindow.PermissionListener
import com.yhao.floatwindow.ViewStateListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import java.io.File
import java.io.IOException

import okhttp3.FormBody

import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject

/**
 * Top-level LiveData holders shared by every observer in the process; the three counts start at 0
 * and the mute flag at false until something posts a new value.
 */
val unreadCountLive = MutableLiveData(0)
val onlineCountLive = MutableLiveData(0)
val memberCountLive = MutableLiveData(0)
val muteStateLive = MutableLiveData(false)

/**
 *
 * 声音消息
 * */
fun MsgBean.downloadVoiceMessage() {
    // Only content that is a web URL is fetched, and only when no file of that name is already in
    // the "audio" directory; local paths are left alone, and any exception is swallowed so it
    // never reaches the caller.
    try {
        if (UrlUtils.isWebUrl(content)){
            val audioDir = AppTools.getAudioDir(AppSdkInit.appContext, "audio")
            val fileName = AppTools.getFileName(content)
            val isPlay = File(audioDir, fileName).exists()
            if (!isPlay)
                // The cache check uses the file name of the original URL, while the download is
                // given the URL after replaceHost.
                DownVoiceProxy.getInstance().downloadVoice(replaceHost(content))
        }
    }catch (e:Exception){

    }
}


/**
 *
 * 转发多媒体消息
 * */
fun Activity.parseForwardMsg(shareList: List<MsgBean>,
                    function:()-> Unit){
    // Collects outgoing media that must be uploaded before forwarding: a message is kept only if
    // orientation is 1, msgStatus is not 0, content_type is not "txt" and its content is not
    // already a web URL.
    val multimedia:MutableList<MsgBean> = mutableListOf()
    for(it in shareList){
        if (it.orientation!=1 || it.msgStatus == 0 || it.content_type == "txt") continue
        /// 网络链接 不处理
        if (UrlUtils.isWebUrl(it.content))
            continue
        multimedia.add(it)
    }
    val wait: MutableList<MsgBean> = mutableListOf()
    /// 过滤
    multimedia.forEach {
        // Only messages whose content still names an existing local file can be uploaded; the
        // others are dropped from the upload list here.
        if (File(it.content).exists()){
            wait.add(it)
        }
    }
    /// 添加到上传队列
    if (multimedia.isNotEmpty() && wait.isNotEmpty()){
        fetchAliToken {
            if (it != null) {
                val endpoint = it.endpoint
                val bucketName = it.bucketName
                // Upload paths keep the order of wait, which onUploaded relies on when mapping an
                // index back to its message.
                val uploads = wait.map {
                    it.content
                }
                // No folder is passed here (null), unlike the "emoji" folder used by
                // uploadEmojiImage; onFailure itself does nothing.
                UploadQueue(this,endpoint,bucketName,null,it,object : UploadCallback{
                    override fun onFinished() {
                        /// 转发
                        function.invoke()
                    }

                    override fun onUploaded(url: String, index: Int) {
                        try {
                            // The upload index is counted from the end of wait: with three
                            // messages, index 0 updates wait[2] and index 2 updates wait[0]. That
                            // message's content becomes the remote URL, is saved through DbDao and
                            // is announced with a type 2 MsgStatusEvent.
                            val index2 = index+1
                            wait[wait.size - index2].content = url
                            DbDao.getInstance(this@parseForwardMsg.applicationContext)?.updateMsg(wait[wait.size - index2])
                            EventBus.getDefault().post(MsgStatusEvent(mid = wait[wait.size - index2].mid,type=2, to = wait[wait.size - index2].to))
                        }catch (e:Exception){ }
                    }

                    override fun onFailure() {
                    }
                },uploads)
            }
        }
    }else  function.invoke()
}

/**
 * Posts id, type and event to push_voice_event. The onSuccess path reports -1 with the payload's
 * text and stays silent when the payload is null; in onError the parsed BaseResData is passed on
 * as its code and msg.
 */
fun Context.pushVoiceEvent(
    id: String,
    event: String,
    type: Int,
    function: (msgCode: Int, msgTxt: String) -> Unit
) {
    val body = FormBody.Builder()
        .add("id", id)
        .add("type",type.toString())
        .add("event",event)
        .build()
    OkClientHelper.postForm(this, "push_voice_event", body, BaseResData::class.java,  object : ResultCallback {
        override fun onSuccess(any: Any?) {
            any?.let {
                function.invoke(-1,it.toString())
            }
        }

        override fun onError(result: Any?) {
            val m = result as BaseResData
            function.invoke(m.code,m.msg)
        }

    })
}

/**
 * Sends the same form to the same push_voice_event endpoint as pushVoiceEvent and reports results
 * the same way: -1 with the payload text, or the server's code and message.
 */
fun Context.sendVoiceEvent(
    id: String,
    event: String,
    type: Int,
    function: (msgCode: Int, msgTxt: String) -> Unit
) {
    val body = FormBody.Builder()
        .add("id", id)
        .add("type",type.toString())
        .add("event",event)
        .build()
    OkClientHelper.postForm(this, "push_voice_event", body, BaseResData::class.java,  object : ResultCallback {
        override fun onSuccess(any: Any?) {
            any?.let {
                function.invoke(-1,it.toString())
            }
        }

        override fun onError(result: Any?) {
            val callBack = (result as BaseResData)
            function.invoke(callBack.code,callBack.msg)
        }

    })
}

/**
 * Posts uid and gid to set_super through the Activity-bound request; -1 marks the onSuccess path,
 * with text taken from getMessage, and otherwise the server's code and msg are passed on.
 */
fun Activity.setSuperAdmin(uid:String,gid:String, function:(callbackCode:Int,callbackMsg:String)->Unit){

    val formBody = FormBody.Builder()
        .add("uid", uid)
        .add("gid", gid)
        .build()

    OkClientHelper.postFormActivity(this,"set_super", formBody, BaseResData::class.java,  object: ResultCallback {
        override fun onSuccess(any: Any?) {
            val msg = getMessage(any)
            function(-1,msg)
        }

        override fun onError(result: Any?) {
            val callBack = (result as BaseResData)
            function(callBack.code,callBack.msg)
        }
    })
}

/**
 * Counterpart of setSuperAdmin against cancel_super, with the same -1 or server-code reporting.
 */
fun Activity.cancelSuperAdmin(uid:String,gid:String, function:(callbackCode:Int,callbackMsg:String)->Unit){

    val formBody = FormBody.Builder()
        .add("uid", uid)
        .add("gid", gid)
        .build()

    OkClientHelper.postFormActivity(this,"cancel_super", formBody, BaseResData::class.java,object :  ResultCallback {
        override fun onSuccess(any: Any?) {
            val msg = getMessage(any)
            function.invoke(-1,msg)
        }

        override fun onError(result: Any?) {
            val data = (result as BaseResData)
            function.invoke(data.code,data.msg)
        }

    })
}



/**
 * members is sent as one string, unchanged, so the caller must join several member ids into it.
 */
fun Activity.deleteMembers(gid:String,members:String,
    action:(callbackCode:Int,callbackMsg:String) -> Unit){

    val formBody = FormBody.Builder()
        .add("members",members)
        .add("gid",gid)
        .build()

    OkClientHelper.postFormActivity(this,"del_member_group", formBody, BaseResData::class.java, object : ResultCallback {
        override fun onSuccess(any: Any?) {
            val msg = getMessage(any)
            action.invoke(-1,msg)
        }

        override fun onError(result: Any?) {
            val callBack = (result as BaseResData)
            // A 200 reply is reported with a fixed success text instead of the server message;
            // every other code keeps the server's msg.
            if (callBack.code == 200) {
                action.invoke(200,"操作成功")
            }else{
                action.invoke(callBack.code,callBack.msg)
            }
        }
    })

}

/**
 * Fire-and-forget delete: the group id goes into the path, for example del_msg_group/42, the
 * message id goes into the body, and both callbacks ignore the reply.
 */
fun Context.deleteGroupMessage(groupId: String, mid:String){

    val formBody = FormBody.Builder()
        .add("mid",mid)
        .build()

    OkClientHelper.postForm(this, "del_msg_group/$groupId", formBody,BaseResData::class.java, object : ResultCallback {
        override fun onSuccess(any: Any?) {

        }

        override fun onError(result: Any?) {

        }

    })
}

/**
 * Expects the window tagged float_window_video, built by showFloatPlayer, to still exist and to
 * hold a FloatPlayerView, since its view is cast before the video is released.
 */
fun releaseFloatPlayer(){
    val windowByTag = FloatWindow.get("float_window_video").getView() as FloatPlayerView
    windowByTag.releaseVideo()
}

/**
 * Built with the application context and a fixed tag, which releaseFloatPlayer and the drag
 * handling use to find it again. The width is 0.80 and the height 0.45032 of screen width, about
 * 16:9 (0.8 / 0.45032 ≈ 1.777). The left edge starts at 10% of screen width and the top at 10% of
 * screen height.
 */
fun Context.showFloatPlayer(url:String?, info:String?, portrait:String?, name:String?) {
    FloatWindow.with(applicationContext).setTag("float_window_video")
        .setView(FloatPlayerView(applicationContext).apply {
            setPlayInfo(info,portrait,name)
            setUrl(url)
        })
        .setWidth(0, 0.80f)
        .setHeight(0, 0.45032f)
        .setX(0, 0.10f)
        .setY(1, 0.10f)
        .setMoveType(3, 0, 0)
        .setMoveStyle(320, LinearInterpolator())
        .setViewStateListener(object : ViewStateListener {
            override fun onShow() {
            }

            override fun onHide() {
            }

            override fun onMoveAnimStart() {
            }

            // 移动结束后把悬浮窗限制在屏幕内
            override fun onMoveAnimEnd() {
                // Any failure while reading or moving the window is swallowed, and the window then
                // stays where it was dropped.
                try {
                    // Once a move ends, the window is pulled back between 0 and screen width minus
                    // the window width (80% of screen width).
                    if (FloatWindow.get("float_window_video").getX() < 0) {
                        FloatWindow.get("float_window_video").updateX(0)
                    } else if (FloatWindow.get("float_window_video").getX() > AppTools.getScreenWidth(this@showFloatPlayer)-AppTools.getScreenWidth(this@showFloatPlayer)*0.80f) {
                        FloatWindow.get("float_window_video").updateX((AppTools.getScreenWidth(this@showFloatPlayer)-AppTools.getScreenWidth(this@showFloatPlayer)*0.80f).toInt())
                    }

                }catch (e:Exception){}
            }

            override fun onBackToDesktop() {
            }

            override fun onPositionUpdate(x: Int, y: Int) {

            }

            override fun onDismiss() {
            }
        })
        .setFilter(true,Activity::class.java)
        .setDesktopShow(true)
        .build()
}

/**
 * Matches id as one element of a bracketed, comma-separated list. For "[3,7,12]", "7" matches
 * through ",7,", while "[17]" does not match "7". Any string containing "[0]" matches every id,
 * and a null id is tested as the text "null".
 */
fun String.containsId(id:String?):Boolean{
    return if (contains(",$id,") || contains(",$id]") || contains("[$id,") || contains("[$id]") || contains("[0]"))true else false
}

/**
 * Registers an uploaded image as an emoji. App.userId must be non-null, since it is asserted and
 * sent as device_id, and a null imageUrl is sent as the text "null".
 */
fun Context.createEmoji(imageUrl:String?,width:Int,height:Int){
    val body = FormBody.Builder()
        .add("image_url",imageUrl.toString())
        .add("width",width.toString())
        .add("height",height.toString())
        .add("device_id", App.userId!!)
        .build()
    OkClientHelper.postForm(this, "user/emo/create", body, SingletonEmojiData::class.java,  object : ResultCallback {
        override fun onSuccess(any: Any?) {
        }
        override fun onError(result: Any?) {
            // On code 200, the returned emoji is saved locally and an "add" EmojiEvent with its id
            // is posted before the success toast; any other code shows the server's msg.
            result as SingletonEmojiData
            if (result.code==200){
                DbDao.getInstance(this@createEmoji.applicationContext)?.saveEmoji(result.data)
                EventBus.getDefault().post(EmojiEvent("add", id = result.data.id))
                // Toasts go through runOnUiThread, so they show on the main thread whichever
                // thread delivers this callback.
                this@createEmoji.runOnUiThread {
                    Toast.makeText(this@createEmoji,"添加成功",Toast.LENGTH_SHORT).show()
                }
            }else{
                this@createEmoji.runOnUiThread {
                    Toast.makeText(this@createEmoji,result.msg,Toast.LENGTH_SHORT).show()
                }
            }
        }

    })
}

/**
 * Two-step emoji upload: fetch an ali/token, upload the single file at path into the "emoji"
 * folder with UploadQueue, then pass the resulting URL and the given size to createEmoji. A
 * non-200 token reply or an exception ends the flow silently.
 */
fun Context.uploadEmojiImage(path:String,width:Int,height:Int){
    OkClientHelper.getJson(this, "ali/token", AliTokenData::class.java,  object : ResultCallback {
        override fun onSuccess(any: Any?) {

        }

        override fun onError(result: Any?){
            val alyToken = (result as AliTokenData)
            try {
                if (alyToken.code==200){
                    val endpoint = alyToken.data?.endpoint
                    val bucketName = alyToken.data?.bucketName
                    val uploads = mutableListOf<String?>()
                    uploads.add(path)
                    UploadQueue(this@uploadEmojiImage,endpoint,bucketName, "emoji", alyToken.data,object : UploadCallback{
                        override fun onFinished() {

                        }

                        override fun onUploaded(url: String, index: Int) {
                            this@uploadEmojiImage.createEmoji(url,width,height)
                        }

                        override fun onFailure() {

                        }
                    },uploads)
                }
            }catch (e:Exception){}
        }
    })
}

/**
 * 剔除群成员
 */
fun Context.removeVoiceMember(id:String, uid: String? = null){
    // Sends type del with gid. uid is added only when it is neither null nor empty, so a call
    // without uid posts just type and gid.
    val requestBody = FormBody.Builder()
        .add("type","del")
        .add("gid",id)
    if (!TextUtils.isEmpty(uid))
        requestBody.add("uid",uid!!)
    OkClientHelper.postForm(this, "group_voice_in", requestBody.build(), BaseResData::class.java,  object : ResultCallback {
        override fun onSuccess(any: Any?) {

        }

        override fun onError(result: Any?) {
            /// 剔除成功
        }
    })
}


/**
 * 上传群成员
 */
fun Context.addVoiceMember(id:String){
    // Uses the same group_voice_in endpoint as removeVoiceMember, with type add and no uid; the
    // reply is ignored.
    val requestBody = FormBody.Builder()
        .add("type","add")
        .add("gid",id)
        .build()
    OkClientHelper.postForm(this, "group_voice_in", requestBody, BaseResData::class.java,  object : ResultCallback {
        override fun onSuccess(any: Any?) {
        }

        override fun onError(result: Any?) {

        }
    })
}


/**
 * Fetches an upload token and stamps it with the message metadata before passing it on. The
 * onSuccess path, a non-200 code and any exception all give action null, and a 200 reply without
 * data also gives null.
 */
fun Context.fetchOssTokenWithInfo(uid: String, mid: String, contentType: String, type: String, remark: String?, verify: String?, action: (token: OssToken?) -> Unit ) {
    OkClientHelper.getJson(this, "ali/token", AliTokenData::class.java, object: ResultCallback{
        override fun onSuccess(any: Any?) {
            action.invoke(null)
        }

        override fun onError(result: Any?){
            var alyToken = (result as AliTokenData)
            try {
                if (alyToken.code==200){
                    alyToken.data?.uid = uid
                    alyToken.data?.contentType = contentType
                    alyToken.data?.type = type
                    alyToken.data?.mid = mid
                    alyToken.data?.remark = remark
                    alyToken.data?.verify = verify
                    action.invoke(alyToken.data)
                }else action.invoke(null)
            }catch (e:Exception){
                action.invoke(null)
            }
        }

    })
}

/**
 * Builds the same kind of path that downloadVoiceMessage checks, the "audio" directory plus the
 * file name of path. App.appContext must already be set, because it is asserted non-null.
 */
fun getVoicePath(path:String):String{
    val audioDir = AppTools.getAudioDir(App.appContext!!, "audio")
    val fileName = AppTools.getFileName(path)
    val voicePath = File(audioDir, fileName)
    return voicePath.absolutePath
}

/**
 * Generic group call for any endpoint and form: the onSuccess path is reported as 500 with empty
 * text, and otherwise the parsed reply's code and msg are passed on.
 */
fun Activity.postGroupAction(url:String,formBody:FormBody,action: (msgCode:Int, msgTxt:String) -> Unit){
    OkClientHelper.postFormActivity(this, url, formBody,BaseResData::class.java, object : ResultCallback {
        override fun onSuccess(any: Any?) {
            action.invoke(500,"")
        }

        override fun onError(result: Any?) {
            val m = result as BaseResData
            action.invoke(m.code,m.msg)
        }
    })
}

/**
 *
 * 禁言用户
 * */
fun Activity.setUserForbidden(gid:String,userId:String,time:Int,action: (msg: String, code: Int) ->Unit) {
    // The callback takes the message first and the code second. On code 200, a time of 0 gets the
    // mute-cancelled text and any other time gets the mute-applied text, both with code 200. The
    // onSuccess path reports -1 with text from getMessage.
    val body = FormBody.Builder()
        .add("gid",gid)
        .add("uid",userId)
        .add("time", "$time")
        .build()
    OkClientHelper.postFormActivity(this, "forbidden_user", body, BaseResData::class.java, object : ResultCallback{
        override fun onSuccess(any: Any?) {
            action.invoke(getMessage(any),-1)
        }

        override fun onError(result: Any?) {
            val entity = (result as BaseResData)
            if (entity.code==200){
                if (time==0)action.invoke("禁言取消成功",200)
                else action.invoke("该用户已被禁言成功",200)
            }else{
               action.invoke(entity.msg,entity.code)
            }
        }

    })
}

/**
 * Reads the EXIF orientation tag of the image file at this path and converts it to clockwise
 * degrees: 3 gives 180, 6 gives 90 and 8 gives 270. Normal, mirrored or missing values give 0, and
 * an IOException is printed and also gives 0.
 */
fun String.getImageRotation():Int{
    var orientation = 0
    try {
        var exif = ExifInterface(this)
        var orientationParam = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL)
        when (orientationParam) {
            3-> orientation = 180
            6-> orientation = 90
            8-> orientation = 270
        }

    } catch (e:IOException) {
        e.printStackTrace()
    }
    return orientation
}

/**
 * Linear scan that returns the first item the predicate accepts, or null for an empty list or no
 * match. A matching null element cannot be told apart from no match.
 */
fun <T> List<T>.findFirst(function:(selectItem:T) -> Boolean):T?{
    if (this.size==0) return null
    for (item in this){
        if (function.invoke(item)){
            return item
        }
    }
    return null
}

/**
 * Classifies by exact, case-sensitive suffix: "report.docx" gives "word" and "a.gzip" gives "zip",
 * while "SCAN.PDF" falls through to "undefined".
 */
fun getFileType(path:String):String{
    var type = "undefined"
    if (path.endsWith(".docx") || path.endsWith(".doc"))type = "word"
    else if (path.endsWith(".xlsx") || path.endsWith(".xls"))type = "excel"
    else if (path.endsWith(".pptx") || path.endsWith(".ppt"))type = "ppt"
    else if (path.endsWith(".pdf"))type = "pdf"
    else if (path.endsWith(".zip") || path.endsWith(".rar") || path.endsWith(".gzip"))type = "zip"
    else if (path.endsWith(".txt") || path.endsWith(".config") || path.endsWith(".log"))type = "txt"
    return type
}

/**
 * A missing gid or uid answers 0 without a request. Otherwise the answer is 1 only when the
 * reply's isForbidden is true, and 0 in every other case. Answers are launched on the main
 * dispatcher in lifecycleScope, so none runs after the activity's lifecycle is destroyed.
 */
fun AppCompatActivity.queryForbiddenState(gid:String?,uid:String?, action: (code: Int) -> Unit){
    if (gid.isNullOrEmpty() || uid.isNullOrEmpty()) {
        action.invoke(0)
        return
    }
    OkClientHelper.getJson(this,"forbidden_status?gid=$gid&uid=$uid", ForbiddenStateData::class.java, object : ResultCallback {
        override fun onSuccess(any: Any?) {
            this@queryForbiddenState.lifecycleScope.launch(Dispatchers.Main) { action.invoke(0) }
        }

        override fun onError(result: Any?) {
            result as ForbiddenStateData
            this@queryForbiddenState.lifecycleScope.launch(Dispatchers.Main) {
                if (result.data?.isForbidden==true)action.invoke(1) else action.invoke(0)
            }
        }

    })
}

/**
 * Activity-bound token request, used by parseForwardMsg. action gets the token data on code 200,
 * and null on the onSuccess path, on another code or on an exception.
 */
fun Activity.fetchAliToken(action: (aliToken:OssToken?) -> Unit){
    OkClientHelper.getJsonActivity(this, "ali/token", AliTokenData::class.java, object : ResultCallback {
        override fun onSuccess(any: Any?) {action.invoke(null)}

        override fun onError(result: Any?) {
            var alyToken = (result as AliTokenData)
            try {
                if (alyToken.code==200)action.invoke(alyToken.data)
                else action.invoke(null)
            }catch (e:Exception){
                action.invoke(null)
            }
        }

    })
}

/**
 * Reports a message as read only when both uid and mid are non-null; otherwise nothing is sent,
 * and the reply is ignored either way.
 */
fun markMessageRead(context: Context, uid: String?, mid: String?){
    if (uid != null && mid != null) {
        val formBody = FormBody.Builder()
            .add("uid", uid)
            .add("mid", mid)
            .build()
        OkClientHelper.postForm(context, "read_msg", formBody, BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(any: Any?) {

            }

            override fun onError(result: Any?) {

            }
        })
    }
}

/**
 * Fills a quote preview from a JSON string that has type and from plus type-specific fields. The
 * image view is shown for img, video and file, and hidden for every other type.
 */
fun Context.bindQuoteView(quote:String, tv: TextView, iv: ImageView){
    try {
        val jsonObject = JSONObject(quote)
        if (jsonObject.get("type")=="img" || jsonObject.get("type")=="video" || jsonObject.get("type")=="file"){
            iv.visibility = View.VISIBLE
            // img loads content and video loads video_cover through Glide, while file gets an icon
            // chosen by getFileType, so its empty url is never loaded.
            var url = when(jsonObject.get("type")){
                "img" -> jsonObject.get("content")
                "video" -> jsonObject.get("video_cover")
                else -> ""
            }
            if (jsonObject.get("type")=="file"){
                val type = getFileType(jsonObject.get("content").toString())
                val drawable = when (type) {
                    "word" -> DrawableRes.ic_file_word
                    "excel" -> DrawableRes.ic_file_excel
                    "ppt" -> DrawableRes.ic_file_ppt
                    "pdf" -> DrawableRes.ic_file_pdf
                    "zip" -> DrawableRes.ic_file_zip
                    "txt" -> DrawableRes.ic_file_txt
                    else -> DrawableRes.ic_file_unknown
                }
                iv.setImageResource(drawable)
            }else Glide.with(this).load(url).into(iv)
        }else iv.visibility = View.GONE
        if (jsonObject.get("type")=="voice"){
            // The character right after "from:" is a placeholder that the icon span covers. With
            // from "Ann" and length 5, the text is "Ann:V5''", and the voice icon covers index 4,
            // the V.
            val ss = SpannableString("${jsonObject.get("from")}:V${jsonObject.get("length")}''")
            val image = CenteredImageSpan(this, DrawableRes.ic_quote_voice)
            ss.setSpan(image,jsonObject.getString("from").length+1,jsonObject.getString("from").length+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv.text = ss
        }else if (jsonObject.get("type")=="file"){
            // Files use the same scheme: the "-" at index from.length + 1 is covered by the file
            // icon, and fileName follows it.
            val ss = SpannableString("${jsonObject.get("from")}:-${jsonObject.get("fileName")}")
            val image = CenteredImageSpan(this, DrawableRes.ic_quote_file)
            ss.setSpan(image,jsonObject.getString("from").length+1,jsonObject.getString("from").length+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv.text = ss
        }else {
            // Of the remaining types, only txt shows its content; every other type shows the
            // sender name, a colon and one space. tv must be an EmojiTextView here, because it is
            // cast.
            var fixMsg = " "
            when(jsonObject.get("type")){
                "file" -> {
                    fixMsg = " "+if (jsonObject.has("fileName"))jsonObject.get("fileName") else "[${getString(StringRes.label_file)}]"
                }
                "txt" ->{
                    fixMsg = jsonObject.get("content").toString()
                }
            }
            (tv as EmojiTextView).setEmojiText("${jsonObject.get("from")}:$fixMsg")
        }
    }catch (e:Throwable){
        // Fallback for anything thrown above. An empty quote leaves both views untouched.
        // Otherwise the image is hidden and the text between ,"content": and ,"from" is shown; for
        // {"type":"txt","content":"hi","from":"Ann"} that is "hi" with its quotes. If either
        // marker is missing, the raw quote is shown.
        if (quote.isEmpty()) return
        iv.visibility = View.GONE
         try {
             val content = quote.substring(quote.indexOf(",\"content\":"),quote.indexOf(",\"from\""))
             tv.text = content.replace(",\"content\":","")
         }catch (e:Exception){
             e.printStackTrace()
             tv.text = quote
         }
    }
}

/**
 * Shows text in the custom toast_text layout. Empty text shows nothing, and any failure while
 * inflating or showing is ignored.
 */
fun Context.showToast(text: String) {
    try {
        if (TextUtils.isEmpty(text)) return
        val localToast = Toast(this.applicationContext)
        val view = LayoutInflater.from(this).inflate(LayoutIds.toast_text, null)
        view.findViewById<TextView>(ViewIds.tv_toast).text = text
        localToast.setView(view)
        localToast.show()
    } catch (ignored: Exception) {}
}

/**
 * Shows the fixed toast_default layout centred on screen; no text is set here, and failures are
 * ignored.
 */
fun Context.showDefaultToast(){
    try {
        val defaultToast = Toast(this.applicationContext)
        defaultToast.setView(LayoutInflater.from(this.applicationContext).inflate(LayoutIds.toast_default,null))
        defaultToast.setGravity(Gravity.CENTER,0,0)
        defaultToast.show()
    }catch (ignore:Exception){}

}

/**
 * Builds an untagged floating call window that is 20% of screen width wide and 121 dp high. Its
 * left edge starts at half the screen width and its top at half the screen height, and the drag
 * handling reads it back with FloatWindow.get() without a tag.
 */
fun showCallFloat(context: Context, channelName:String?, time:Long, type:String) {
    FloatWindow.with(context)
        .setView(FloatCallView(context).apply {
            showCall(channelName,time,type)
        })
        .setWidth(0, 0.20f)
        .setHeight(AppTools.dp2px(context,121.0f).toInt())
        .setX(0, 0.50f)
        .setY(1, 0.50f)
        .setMoveType(3, 0, 0)
        .setMoveStyle(320, LinearInterpolator())
        .setViewStateListener(object : ViewStateListener {
            override fun onShow() {
            }

            override fun onHide() {
            }

            override fun onMoveAnimStart() {
            }

            // 移动结束后把悬浮窗限制在屏幕内
            override fun onMoveAnimEnd() {
                try {
                    // The right limit is screen width minus 121 dp. At density 3 on a
                    // 1080-pixel-wide screen, that is 1080 − 363, so any x above 717 is moved back
                    // to 717.
                    if (FloatWindow.get().getX() < 0) {
                        FloatWindow.get().updateX(0)
                    } else if (FloatWindow.get().getX() > AppTools.getScreenWidth(context)- AppTools.dp2px(context,121.0f).toInt()) {
                        FloatWindow.get().updateX((AppTools.getScreenWidth(context) - AppTools.dp2px(context,121.0f)).toInt())
                    }

                }catch (e:Exception){}
            }

            override fun onBackToDesktop() {
            }

            override fun onPositionUpdate(x: Int, y: Int) {

            }

            override fun onDismiss() {
            }
        })
        .setPermissionListener(object : PermissionListener {
            override fun onSuccess() {}
            // If the floating window's permission request fails, VoiceCallActivity is started
            // instead.
            override fun onFail() {
                context.startActivity(android.content.Intent(context, VoiceCallActivity::class.java))
            }
        })
        .setFilter(true,Activity::class.java)
        .setDesktopShow(true)
        .build()
}
