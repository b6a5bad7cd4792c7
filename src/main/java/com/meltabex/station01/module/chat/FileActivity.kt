package com.meltabex.station01.module.chat

import android.app.Activity
import android.content.Intent
import app.util.FileUtil
import com.meltabex.station01.R
import com.meltabex.station01.core.BaseAct
import org.json.JSONObject
import java.io.File

/**
 * Picks a file to send: opens the system's file chooser and returns the file as "path" with its
 * remark as "json" ({"fileName":..., "fileSize":..., "fileType":...}). Cancelling returns nothing.
 */
class FileActivity : BaseAct() {

    override fun getLayoutResId(): Int = R.layout.activity_file

    override fun initParams() {
    }

    override fun initView() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, 0)
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.data?.let { FileUtil.getPath(this, it) }
        if (resultCode == Activity.RESULT_OK && path != null) {
            val file = File(path)
            val json = JSONObject()
                .put("fileName", file.name)
                .put("fileSize", file.length())
                .put("fileType", getFileType(path))
                .toString()
            setResult(Activity.RESULT_OK, Intent().putExtra("path", path).putExtra("json", json))
        }
        finish()
    }
}
