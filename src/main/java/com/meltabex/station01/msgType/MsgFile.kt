/*
 * Renders a file message as a chat row. The constructor parses the message's JSON remark for the
 * file's name, size and type, and styles the row by orientation. It also wires a click that opens
 * or downloads the file, and a long click that shows an action menu. Orientation 1 treats the
 * content as a local path; every other value treats it as a URL whose download lands in the app's
 * "downFile" directory. Download progress comes back through setProgress, which updates
 * sector_view and sets msgBean.isFileExist once it reaches 1. Menu choices go to the hosting
 * context, which must implement ChatActionCallback.
 */
package com.meltabex.station01.msgType

import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.meltabex.station01.R
import app.chat.core.callback.ChatActionCallback
import com.meltabex.station01.entity.AdminBean
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.extension.checkAllFilesAccess
import com.meltabex.station01.module.chat.FileBrowserActivity
import app.download.DownloadPool
import com.meltabex.station01.support.buildPopMenu
import com.meltabex.station01.support.replaceHost
import app.chat.core.widget.pop.PopActionListener
import app.chat.core.widget.pop.PopItem
import app.chat.core.widget.pop.PopMenuBuilder
import com.meltabex.station01.widget.chatPop.PopType

import kotlinx.android.synthetic.main.chat_file.view.*

import com.base.util.file.FileNameUtils

import org.jetbrains.anko.startActivity

import java.io.File

/**
 * When isDelete is true, long presses show no menu; admin only decides whether buildPopMenu gets
 * the admin flag.
 */
class MsgFile(context: Context, val msgBean: MsgBean, jgSendStatus: Boolean = false, isDelete: Boolean? = null, admin: AdminBean? = null) :
    BaseTypeMsgView(context) {

    /**
     * Orientation 1 shows ivSendFileIcon and hides ivSendFileIconLeft; every other value swaps the
     * two.
     */
    init {
        when (msgBean.orientation) {
            1 -> {
                clContent.setBackgroundResource(R.drawable.shape_msg_left)
                tvFileName.setTextColor(ContextCompat.getColor(context, R.color.msg_file_name))
                tvFileSize.setTextColor(ContextCompat.getColor(context, R.color.msg_file_size))
                ivSendFileIconLeft.visibility = View.GONE
                ivSendFileIcon.visibility = View.VISIBLE
            }
            else -> {
                ivSendFileIconLeft.visibility = View.VISIBLE
                ivSendFileIcon.visibility = View.GONE
                clContent.setBackgroundResource(R.drawable.shape_msg_left)
                tvFileName.setTextColor(ContextCompat.getColor(context, R.color.msg_file_name))
                tvFileSize.setTextColor(ContextCompat.getColor(context, R.color.msg_file_size))
            }
        }
        // Re-anchors the icon and the text block for this orientation before any content is filled
        // in.
        setFileIconPosition(msgBean.orientation)
        try {
            // remark must be a JSON object with fileName, fileSize and fileType; a missing key
            // renders as the text "null" through the string template, and an unparsable remark
            // goes to the catch.
            val fileInfo = JSON.parseObject(msgBean.remark)
            tvFileName.text = "${fileInfo["fileName"]}"
            tvFileSize.text = "${fileInfo["fileSize"]}"
            // Orientation 1 is always shown as present; other orientations rely on the isFileExist
            // flag cached on the bean.
            sector_view.setFileExist(if (msgBean.orientation != 1) msgBean.isFileExist else true)
            // fileType is matched exactly, so "pdf" gives ic_file_pdf while "PDF" or "mp4" fall to
            // ic_file_other.
            ivFileIcon.setImageResource(
                when (fileInfo["fileType"]) {
                    "word" -> R.mipmap.ic_file_word
                    "excel" -> R.mipmap.ic_file_excel
                    "ppt" -> R.mipmap.ic_file_ppt
                    "pdf" -> R.mipmap.ic_file_pdf
                    "zip" -> R.mipmap.ic_file_zip
                    "txt" -> R.mipmap.ic_file_txt
                    else -> R.mipmap.ic_file_other
                }
            )
        } catch (e: Exception) {
            // On failure only the icon is set; the name and size keep whatever text the layout
            // supplies.
            ivFileIcon.setImageResource(R.mipmap.ic_file_other)
        }
        setOnClickListener {
            if (msgBean.orientation != 1) {
                // Open the downloaded copy if present, otherwise download it into "downFile"
                val targetFile = File(context.getExternalFilesDir("downFile"), FileNameUtils.getFileName(msgBean.content))
                // The disk is checked again on each click, so a file downloaded since the view was
                // built is found here.
                if (targetFile.exists()) {
                    // Caching presence on the bean means a later view built for the same bean
                    // shows the file as present without a click.
                    msgBean.isFileExist = true
                    sector_view.setFileExist(true)
                    context.startActivity<FileBrowserActivity>(
                        "path" to targetFile.absolutePath,
                        "remark" to msgBean.remark,
                    )
                }
                // A download starts only when the file is absent and checkAllFilesAccess returns
                // true; otherwise the click does nothing more.
                if (targetFile.exists() == false && context.checkAllFilesAccess()) {
                    val url = msgBean.content.replaceHost()
                    // The pool reports progress for its downloads through this callback, so only
                    // reports whose url equals this message's content reach setProgress.
                    DownloadPool.getInstance().download(context.applicationContext, url) { progress, url ->
                        if (url == msgBean.content) {
                            setProgress(progress)
                        }
                    }
                }
            } else {
                // The content of these messages is already a local path
                context.startActivity<FileBrowserActivity>(
                    "path" to msgBean.content,
                    "remark" to msgBean.remark
                )
            }
        }
        setOnLongClickListener {
            // Returning true consumes the press with no menu, so deleted messages offer no
            // actions.
            if (isDelete == true) {
                return@setOnLongClickListener true
            }
            // A null admin counts as non-admin when buildPopMenu picks the menu items.
            PopMenuBuilder(context).setItems(buildPopMenu(context, msgBean, admin?.isAdmin ?: false)).setListener(object : PopActionListener {
                override fun onItemSelected(pop: PopItem) {
                    // Each handled type casts context to ChatActionCallback, so a host that does
                    // not implement it throws ClassCastException once an item is picked; types not
                    // listed, such as Copy, do nothing.
                    when (pop.type) {
                        PopType.Forward -> {
                            (context as ChatActionCallback).onForward(msgBean)
                        }
                        PopType.Quote -> {
                            (context as ChatActionCallback).onQuote(msgBean)
                        }
                        PopType.Delete -> {
                            (context as ChatActionCallback).onDelete(msgBean)
                        }
                        PopType.DeleteAll -> {
                            (context as ChatActionCallback).onDeleteFromOtherDevices(msgBean)
                        }
                        PopType.MultipleSelect -> {
                            // The bean is flagged as checked before the host enters multi-select,
                            // so this message starts out selected.
                            msgBean.isChecked = true
                            (context as ChatActionCallback).onMultiSelect()
                        }
                        PopType.WithDraw -> {
                            (context as ChatActionCallback).onRevoke(msgBean)
                        }
                        PopType.Collection -> {
                            (context as ChatActionCallback).onCollect(msgBean)
                        }
                        else -> {

                        }
                    }
                }

            }).show(this, jgSendStatus, msgBean.orientation)
            // Consuming the long press keeps the click listener from also firing.
            true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_file
    }

    /**
     * Orientation 0 pins the icon to the parent's end, with the start-aligned info block from the
     * parent's start up to the icon; every other value mirrors this. Each branch sets the opposite
     * constraints to UNSET so anchors left from an earlier call cannot conflict.
     */
    fun setFileIconPosition(orientation: Int) {
        val lp = ivFileIcon.layoutParams as ConstraintLayout.LayoutParams
        val llp = llFileInfo.layoutParams as ConstraintLayout.LayoutParams
        llFileInfo.gravity = if (orientation == 0) Gravity.START else Gravity.END
        if (orientation == 0) {
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            lp.startToStart = ConstraintLayout.LayoutParams.UNSET
            llp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            llp.endToStart = R.id.ivFileIcon
            llp.startToEnd = ConstraintLayout.LayoutParams.UNSET
            llp.endToEnd = ConstraintLayout.LayoutParams.UNSET
        } else {
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            lp.endToEnd = ConstraintLayout.LayoutParams.UNSET
            llp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            llp.endToStart = ConstraintLayout.LayoutParams.UNSET
            llp.startToEnd = R.id.ivFileIcon
            llp.startToStart = ConstraintLayout.LayoutParams.UNSET
        }
        // Reassigning layoutParams requests a new layout, so the edited constraints take effect.
        ivFileIcon.layoutParams = lp
        llFileInfo.layoutParams = llp
    }

    /**
     * progress is a fraction where 1 or more means complete; for example, 0.4 only moves the
     * sector, while 1.0 also marks the file present.
     */
    fun setProgress(progress: Float) {
        try {
            if (progress >= 1) {
                // post queues the flag and setFileExist on the view's message queue, while
                // setProgress below runs at once.
                post { msgBean.isFileExist = true;sector_view.setFileExist(true) }
            }
            sector_view.setProgress(progress)
        } catch (e: Exception) {
            // Ignored: progress display is best effort
        }
    }
}
