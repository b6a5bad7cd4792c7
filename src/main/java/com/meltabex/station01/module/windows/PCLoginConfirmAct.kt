/*
 * Confirms or rejects a desktop-client login on the phone. It works in one of two modes, chosen by
 * the "code" intent extra that initView stores in qrCode. With a code, the user authorizes or
 * cancels that login. Without a code, the desktop is already logged in, so the page offers logout
 * and the auto-login switch. Every server request goes through handleAction, where the action
 * number picks the endpoint and how the reply updates the views. Authorize and logout post a
 * PcLoginStateEvent on the default EventBus when the reply code is 200.
 */
package com.meltabex.station01.module.windows

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.meltabex.station01.R
import com.meltabex.station01.core.BaseAct
import app.dialog.ChoiceDialog
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.PcConfigData
import com.meltabex.station01.event.PcLoginStateEvent
import com.meltabex.station01.net.OkClientHelper
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.widget.CustomCheckImageView
import com.meltabex.station01.widget.MultipleLayout
import com.meltabex.zxing.activity.ScanActivity
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import okhttp3.FormBody

/**
*<p>说明: 扫码登录桌面端的确认页面
*/
class PCLoginConfirmAct : BaseAct(){

    /**
     * Mode flag shared by the click handlers, which read it at click time: null or empty means the
     * already-logged-in mode. Action 2 sets it to null before closing the page.
     */
    private var qrCode: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_pc_login_confirm
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        qrCode = intent.getStringExtra("code")
        // When fastLogin is true, the link request (action 0) is skipped for the scanned code, and
        // the authorize and cancel buttons are shown at once.
        val fastLogin = intent.getBooleanExtra("fastLogin", false)
        // No code means the desktop is already logged in, so logout is shown and action 5 fetches
        // the current auto-login setting.
        if(qrCode.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_title).text = "桌面端星辰竞技已登录"
            findViewById<TextView>(R.id.tv_logout).visibility = View.VISIBLE
            findViewById<View>(R.id.v_line).visibility = View.VISIBLE
            handleAction(5)
        }else{
            if(!fastLogin) handleAction(0)
            findViewById<TextView>(R.id.btn_cancel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_authorize).visibility = View.VISIBLE
        }
    }

    override fun initData() {
        // With a pending code, back does not close directly: it sends the cancel request (action
        // 2), whose reply closes the page.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            if(qrCode.isNullOrEmpty()){
                finish()
            }else{
                handleAction(2)
            }
        }
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            // Logout (action 3) is sent only after the user confirms in the dialog.
            ChoiceDialog(this).setContent("确认退出桌面端星辰竞技？", "退出").setOnConfirmListener{
                handleAction(3)
            }.show()
        }
        findViewById<TextView>(R.id.btn_authorize).setOnClickListener {
            handleAction(1)
        }
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            handleAction(2)
        }
        // Starts the scanner with no extras and closes this page.
        findViewById<TextView>(R.id.btn_scan).setOnClickListener {
            AnkoInternals.internalStartActivity(this, ScanActivity::class.java, arrayOf())
            finish()
        }
        // In logged-in mode, the row asks the server to change the setting, and the checkbox
        // changes only after a 200 reply. In pending-login mode it only toggles locally, and
        // action 1 sends that state as auto_login.
        findViewById<LinearLayout>(R.id.ll_auto_login).setOnClickListener {
            if(qrCode.isNullOrEmpty()){
                handleAction(4)
            }else{
                findViewById<CustomCheckImageView>(R.id.civ_auto_login).isSelected = !findViewById<CustomCheckImageView>(R.id.civ_auto_login).isSelected
            }
        }
    }

    /**
     * @description 0,关联二维码；1,确认登录；2，取消登录；3，退出登录;4,自动登录开关;5、获取自动登录开关状态
     */
    private fun handleAction(action: Int){
        // Actions 0 to 4 show the progress state on mlo_state before posting. Each onError casts
        // the reply to the parsed response class and branches on its code, with 200 as the
        // completed case.
        when(action){
            0->{
                findViewById<MultipleLayout>(R.id.mlo_state).showProgress()
                OkClientHelper.post(this, "qr_login_link", FormBody.Builder().add("code", "$qrCode").build(), BaseResData::class.java, object :
                    ResultCallback {
                    override fun onSuccess(result: Any?) {
                        findViewById<MultipleLayout>(R.id.mlo_state).showContent()
                        showToast(ResponseMessageUtils.getMessage(result))
                    }

                    override fun onError(result: Any?) {
                        val baseData = result as BaseResData
                        // Code 2003 switches the page to the rescan state: a tip and the scan
                        // button are shown, and authorize and cancel are hidden. Any other non-200
                        // code shows its message and closes the page. Code 200 just returns to the
                        // content view.
                        if(baseData.code == 2003){
                            findViewById<TextView>(R.id.tv_login_tip2).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn_scan).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE
                            findViewById<TextView>(R.id.btn_authorize).visibility = View.GONE
                        }else if(baseData.code != 200){
                            showToast(baseData.msg)
                            finish()
                        }
                        findViewById<MultipleLayout>(R.id.mlo_state).showContent()
                    }
                })
            }
            1->{
                findViewById<MultipleLayout>(R.id.mlo_state).showProgress()
                // The same endpoint as cancel, with check "2". For example, a selected checkbox
                // sends auto_login "1", and an unselected one sends "0".
                OkClientHelper.post(this, "qr_login_auth", FormBody.Builder().add("check", "2").add("auto_login", if(findViewById<CustomCheckImageView>(R.id.civ_auto_login).isSelected) "1" else "0")
                    .add("code", "$qrCode").build(), BaseResData::class.java, object :
                    ResultCallback {
                    override fun onSuccess(result: Any?) {
                        findViewById<MultipleLayout>(R.id.mlo_state).showContent()
                        showToast(ResponseMessageUtils.getMessage(result))
                    }

                    override fun onError(result: Any?) {
                        findViewById<MultipleLayout>(R.id.mlo_state).showContent()
                        val baseData = result as BaseResData
                        // On 200, subscribers learn that the desktop is now logged in, and the
                        // page closes.
                        if(baseData.code == 200){
                            EventBus.getDefault().post(PcLoginStateEvent(true))
                            findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE
                            findViewById<TextView>(R.id.btn_authorize).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_logout).visibility = View.VISIBLE
                            findViewById<View>(R.id.v_line).visibility = View.VISIBLE
                            finish()
                        }else if(baseData.code == 2003){
                            findViewById<TextView>(R.id.tv_login_tip2).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn_scan).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE
                            findViewById<TextView>(R.id.btn_authorize).visibility = View.GONE
                        }
                        // Runs for every reply that reaches onError, including 200 and 2003.
                        showToast(baseData.msg)
                    }
                })
            }
            2->{
                findViewById<MultipleLayout>(R.id.mlo_state).showProgress()
                // check "3" marks this request as a cancel on the endpoint used for authorize.
                OkClientHelper.post(this, "qr_login_auth", FormBody.Builder().add("check", "3").add("code", "$qrCode").build(), BaseResData::class.java, object :
                    ResultCallback {
                    override fun onSuccess(result: Any?) {
                        findViewById<MultipleLayout>(R.id.mlo_state).showContent()
                        showToast(ResponseMessageUtils.getMessage(result))
                    }

                    override fun onError(result: Any?) {
                        // Any reply to the cancel request, whatever its code, clears the code and
                        // closes the page without a message.
                        qrCode = null
                        finish()
                    }
                })
            }
            3->{
                findViewById<MultipleLayout>(R.id.mlo_state).showProgress()
                // Logout sends an empty form, so it depends on no state of this page.
                OkClientHelper.post(this, "pc_login_out", FormBody.Builder().build(), BaseResData::class.java, object :
                    ResultCallback {
                    override fun onSuccess(result: Any?) {
                        findViewById<MultipleLayout>(R.id.mlo_state).showContent()
                        showToast(ResponseMessageUtils.getMessage(result))
                    }

                    override fun onError(result: Any?) {
                        findViewById<MultipleLayout>(R.id.mlo_state).showContent()
                        val baseData = result as BaseResData
                        // On 200, a false login-state event is posted and the page closes.
                        // Otherwise the page stays open and shows the server message.
                        if(baseData.code == 200){
                            EventBus.getDefault().post(PcLoginStateEvent(false))
                            finish()
                        }else{
                            showToast(baseData.msg)
                        }
                    }
                })
            }
            4->{
                // Example: with the checkbox selected, auto_login "0" is sent. A 200 reply then
                // flips the checkbox to unselected, so it matches what the server accepted, and a
                // failure leaves it as it was. app_notice is always sent as "0".
                findViewById<MultipleLayout>(R.id.mlo_state).showProgress()
                // 提交切换后的状态，成功后再更新开关
                OkClientHelper.post(this, "save_pc_config", FormBody.Builder().add("auto_login", if(findViewById<CustomCheckImageView>(R.id.civ_auto_login).isSelected) "0" else "1").add("app_notice", "0")
                    .build(), BaseResData::class.java, object :
                    ResultCallback {
                    override fun onSuccess(result: Any?) {
                        findViewById<MultipleLayout>(R.id.mlo_state).showContent()
                        showToast(ResponseMessageUtils.getMessage(result))
                    }

                    override fun onError(result: Any?) {
                        findViewById<MultipleLayout>(R.id.mlo_state).showContent()
                        val baseData = result as BaseResData
                        if(baseData.code == 200){
                            findViewById<CustomCheckImageView>(R.id.civ_auto_login).isSelected = !findViewById<CustomCheckImageView>(R.id.civ_auto_login).isSelected
                        }else{
                            showToast(baseData.msg)
                        }
                    }
                })
            }
            5->{
                // A GET with no progress state. Only a 200 reply sets the checkbox, to true
                // exactly when data.auto_login equals 1. Any other code leaves the checkbox
                // unchanged and shows no message.
                OkClientHelper.get(this, "get_pc_config", PcConfigData::class.java, object : ResultCallback {
                    override fun onError(result: Any?) {
                        val pcConfigData = result as PcConfigData
                        if(pcConfigData.code == 200){
                            findViewById<CustomCheckImageView>(R.id.civ_auto_login).isSelected = pcConfigData.data.auto_login == 1
                        }
                    }

                    override fun onSuccess(result: Any?) {
                    }
                })
            }
        }
    }

    /**
     * Only status-bar styling is set here, since the page mode comes from the intent read in
     * initView.
     */
    override fun initParams() {
        setStatusBarDarkMode(true)
    }

}
