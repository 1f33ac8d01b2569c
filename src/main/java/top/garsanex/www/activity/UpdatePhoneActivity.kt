/*
 * Lets the user replace the account's phone number. The old number, the new number and an SMS code
 * are typed into three fields, and the change button is enabled only while all three are
 * non-empty. Requesting a code posts the old number to smsSend and, on status 200, keeps the
 * returned ticket in the code field's tag. The change button posts both numbers and the captcha to
 * updatePhoneByPhone, with device, version, ticket and optional token headers. On success, a
 * confirm dialog and a 3-second timer both lead to posting GetUserInfo and finishing, and
 * confirming cancels the timer so the two do not both run.
 */
package top.garsanex.www.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.gardalix.base.base.BaseApplication
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.base.utils.ScreenUtils
import com.gardalix.base.widget.CommonTitleBar
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_updatephone.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.EventBus

import top.garsanex.www.MotorApplication
import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.events.GetUserInfo
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.BaseResponse
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.SmsCode
import top.garsanex.www.mvp.model.imodel.IUpdatePhoneModel
import top.garsanex.www.mvp.presenter.UpdatePhonePresenter
import top.garsanex.www.mvp.presenter.ipresenter.IUpdatePhonePresenter
import top.garsanex.www.mvp.view.IUpdatePhoneView
import top.garsanex.www.utils.CountDownTimer
import top.garsanex.www.utils.UserUtil

/**
 * All requests are issued directly from the click handlers in initData rather than through the
 * presenter; results come back to the view callbacks at the bottom.
 */
class UpdatePhoneActivity : MotorBaseActivity<IUpdatePhoneView,IUpdatePhoneModel,IUpdatePhonePresenter>(),IUpdatePhoneView {
    /**
     * Success dialog, kept as a field so the countdown's onTick can rewrite its content text.
     */
    var dialog: ConfirmPopupView? = null
    /**
     * Auto-close timer started after a successful change; it is held here so the dialog's confirm
     * can cancel it before finishing.
     */
    var countDownTimer: android.os.CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_updatephone)
    }

    override fun createPresenter(): IUpdatePhonePresenter {
        return UpdatePhonePresenter()
    }

    override fun initView() {
        super.initView()
        findViewById<CommonTitleBar>(R.id.titleBar).leftImageButton?.setOnClickListener{
            finish()
        }
        findViewById<CommonTitleBar>(R.id.titleBar).centerTextView?.text = "更换手机号码"
        // mLoadViewHelper must be set before any request, because showLoadingView and
        // dismissLoadingView reach it with safe calls and do nothing while it is null.
        mLoadViewHelper = LoadViewHelper()
    }

    override fun initData() {
        et_updatePhone_phone.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Each of the three watchers checks its own new text plus the other two fields, so
                // the button is enabled exactly when all three are non-empty; for example,
                // clearing the code field disables it even when both phone fields are filled.
                btn_updatePhone_change.isEnabled = s.toString().isNotEmpty()
                    && et_updatePhone_newPhone.text.toString().isNotEmpty()
                    && et_updatePhone_code.text.toString().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        et_updatePhone_newPhone.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                btn_updatePhone_change.isEnabled = s.toString().isNotEmpty()
                    && et_updatePhone_phone.text.toString().isNotEmpty()
                    && et_updatePhone_code.text.toString().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        et_updatePhone_code.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                btn_updatePhone_change.isEnabled = s.toString().isNotEmpty()
                    && et_updatePhone_newPhone.text.toString().isNotEmpty()
                    && et_updatePhone_phone.text.toString().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        btn_updatePhone_getCode.setOnClickListener(View.OnClickListener {
            // When AntiShakeUtils reports the click as invalid, the handler returns before any
            // validation or request.
            if(AntiShakeUtils.isInvalidClick(btn_updatePhone_getCode)){
                return@OnClickListener
            }
            val phone = et_updatePhone_phone.text.toString()
            if(phone.isEmpty()){
                showToast("请输入手机号码")
                return@OnClickListener
            }
            //倒计时60s
            CountDownTimer(60*1000,1000,btn_updatePhone_getCode).start()
            val map = HashMap<String,String>()
            map["phone"] = phone
            // The body is a JSON object with a single phone key, sent with a UTF-8 JSON media
            // type.
            val body = Gson().toJson(map).toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())

            // With two subscribeOn calls, the first one (io) decides where smsSend is subscribed.
            // The later main-thread one makes doOnSubscribe, and so showLoadingView, run on the UI
            // thread. doFinally hides the loader after success, failure or disposal.
            HttpUtils.getInstance()
                .ConfigGlobalHttpUtils()
                .createService(Api::class.java)
                .smsSend(body)

                ?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe(Consumer {
                    showLoadingView()
                })
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally(Action{
                    dismissLoadingView()
                })
                ?.subscribe(object : CommonObserver<MotorResponse<SmsCode>>(){
                    override fun onSuccess(response: MotorResponse<SmsCode>?) {
                        // Only status 200 counts as success; any other status, or a null response,
                        // disables the change button and toasts the server message.
                        if(response != null && response?.status != null && response?.status == 200){
                            val smsCode = response?.result as SmsCode
                            // The ticket rides on the code field's tag until the change request
                            // copies it into the sms-ticket header, and a later successful request
                            // replaces it.
                            et_updatePhone_code.tag = smsCode.ticket
                            // This enables the button directly without re-checking the fields; the
                            // watchers recompute it on the next edit.
                            btn_updatePhone_change.isEnabled = true
                        }else{
                            val errorMsg = response?.message
                            btn_updatePhone_change.isEnabled = false
                            inflateView(errorMsg)
                        }
                    }
                    override fun onFailure(errorMsg: String?) {
                        btn_updatePhone_change.isEnabled = false
                        inflateView(errorMsg)
                    }
                })
        })
        tv_updatePhone_forget.setOnClickListener(View.OnClickListener {
            if(AntiShakeUtils.isInvalidClick(tv_updatePhone_forget)){
                return@OnClickListener
            }
            // Here this is the activity, since a Kotlin lambda has no receiver of its own.
            ActivityHelper.jumpActivity(this,UpdatePhone2Activity::class.java, 1)
        })
        btn_updatePhone_change.setOnClickListener(View.OnClickListener {
            if(AntiShakeUtils.isInvalidClick(btn_updatePhone_change)){
                return@OnClickListener
            }
            // phone is the new number, oldPhone is the first field's number, and captcha is the
            // typed code.
            val map = HashMap<String,String>()
            map["phone"] = et_updatePhone_newPhone.text.toString()
            map["oldPhone"] = et_updatePhone_phone.text.toString()
            map["captcha"] = et_updatePhone_code.text.toString()
            val body = Gson().toJson(map).toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
            // These headers go only with this request: the Android id, a fixed app version string
            // and the SMS ticket stored by the get-code handler.
            val androidId = (BaseApplication.getInstance() as MotorApplication).getAndroidId(this)
            val headers = HashMap<String,Any?>()
            headers["x-device-id"] = androidId
            headers["x-app-version"] = "1.2"
            // The tag is an Any?, which is why the headers map takes nullable values.
            headers["sms-ticket"] = et_updatePhone_code.tag
            val accessToken = UserUtil.getAccessToken(this)
            //未登录时不带Authorization头
            if(!accessToken.isNullOrEmpty()){
                headers["Authorization"] = accessToken
            }

            // Unlike the code request, this builds a single-instance client so the headers map
            // applies; timeouts are 15 each, and log, cache and cookies are switched off.
            HttpUtils.getInstance()
                .ConfigSingleInstance()
                .setBaseUrl("https://api.carapp.example/")
                .setHeaders(headers)
                .setLog(false)
                .setCache(false)
                .setCookie(false)
                .setSslSocketFactory()
                .setReadTimeOut(15)
                .setWriteTimeOut(15)
                .setConnectionTimeOut(15)
                .createService(Api::class.java)
                .updatePhoneByPhone(body)

                ?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe(Consumer {
                    showLoadingView()
                })
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally(Action{
                    dismissLoadingView()
                })
                ?.subscribe(object : CommonObserver<BaseResponse>(){
                    override fun onSuccess(response: BaseResponse?) {
                        // The same status-200 rule as the code request applies; on any other
                        // status only the message is toasted and the screen stays open.
                        if(response != null && response?.status != null && response?.status == 200){
                            // The dialog width is 70% of the screen, for example 756 px on a
                            // screen 1080 px wide.
                            dialog =  XPopup.Builder(this@UpdatePhoneActivity)
                                .maxWidth((ScreenUtils.getScreenWidth(this@UpdatePhoneActivity) * 0.7).toInt())
                                .asConfirm("更换成功", "3s后自动跳转", "取消", "确定",object : OnConfirmListener {
                                    override fun onConfirm() {
                                        // Cancelling first stops onFinish from posting GetUserInfo
                                        // and calling finish a second time.
                                        countDownTimer?.cancel()
                                        EventBus.getDefault().post(GetUserInfo())
                                        finish()
                                    }

                                }, object : OnCancelListener {
                                    // Cancel does not touch the timer, so the countdown still
                                    // posts GetUserInfo and finishes the screen when it ends.
                                    override fun onCancel() {
                                    }

                                }, true,R.layout.layout_dialog_common1)
                            dialog?.show()
                            // The timer starts right after show, so the screen closes about 3 s
                            // after success unless confirm comes first.
                            countDownTimer = object : android.os.CountDownTimer(3*1000,1*1000){//第一个参数是倒计时的总时长，第二个参数是倒计时的间隔
                                override fun onFinish() {//倒计时完成
                                    EventBus.getDefault().post(GetUserInfo())
                                    finish()
                                }

                                override fun onTick(millisUntilFinished: Long) {//每隔countDownInterval时间执行一次
                                    // Integer division truncates, so a millisUntilFinished of 2999
                                    // shows 2 and one of 1500 shows 1.
                                    dialog?.rootView?.findViewById<TextView>(R.id.tv_content)?.text = String.format("%ds后自动跳转",(millisUntilFinished/1000))
                                }

                            }.start()
                        }else{
                            inflateView(response?.message)
                        }
                    }
                    override fun onFailure(errorMsg: String?) {
                        inflateView(errorMsg)
                    }
                })
        })
    }

    override fun showLoadingView() {
        // The helper shows a progress dialog bound to this activity with an empty message.
        mLoadViewHelper?.showProgressDialog(this,"")
    }

    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    /**
     * Every error path in this screen ends here, so server and network messages appear as toasts;
     * a null message is passed straight to showToast.
     */
    override fun inflateView(data: String?) {
        showToast(data)
    }

}
