/*
 * Sends a phone-number change request built from three input fields and shows the outcome.
 * initData wires the fields so that the confirm button is enabled only while all three hold text.
 * The confirm click posts their contents as JSON to the API. A status-200 response opens a confirm
 * dialog and starts a three-second countdown, and either the dialog's confirm button or the
 * countdown's end posts a GetUserInfo event and closes the screen. Any other status, or a failed
 * call, is shown as a toast through inflateView.
 */
package top.garsanex.www.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.ConfirmPopupView
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.base.utils.ScreenUtils
import com.gardalix.base.widget.CommonTitleBar
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_updatephone2.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.EventBus

import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.events.GetUserInfo
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.BaseResponse
import top.garsanex.www.mvp.model.imodel.IUpdatePhone2Model
import top.garsanex.www.mvp.presenter.UpdatePhone2Presenter
import top.garsanex.www.mvp.presenter.ipresenter.IUpdatePhone2Presenter
import top.garsanex.www.mvp.view.IUpdatePhone2View

/**
 *修改绑定手机2界面
 */
class UpdatePhone2Activity() : MotorBaseActivity<IUpdatePhone2View, IUpdatePhone2Model, IUpdatePhone2Presenter>(),
        IUpdatePhone2View {

    /**
     * Holds the success popup so the countdown's onTick can find its tv_content view and rewrite
     * the seconds text; it stays null until a status-200 response arrives.
     */
    var dialog: ConfirmPopupView? = null

    /**
     * The success dialog's countdown, cancelled when the confirm button leaves the screen first.
     */
    var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_updatephone2)
    }

    override fun createPresenter(): IUpdatePhone2Presenter {
        return UpdatePhone2Presenter()
    }

    override fun initView() {
        super.initView()
        val titleBar = findViewById<CommonTitleBar>(R.id.titleBar)
        titleBar.leftImageButton?.setOnClickListener {
            finish()
        }
        titleBar.centerTextView?.text = "更换手机号码"
        // This helper backs showLoadingView and dismissLoadingView; until it is set, both calls do
        // nothing because of the safe-call operator.
        mLoadViewHelper = LoadViewHelper()
    }

    override fun initData() {
        // Each of the three watchers recomputes the confirm button's enabled state from its own
        // new text plus the other two fields, so the button is enabled only while all three are
        // non-empty; for example, clearing the engine field disables it even when both phone
        // fields are filled.
        et_updatephone2_newphone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                et_updatephone2_confirm.isEnabled = s.toString().isNotEmpty()
                        && et_updatephone2_phone.text.toString().isNotEmpty() && et_updatephone2_engine.text.toString().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        et_updatephone2_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                et_updatephone2_confirm.isEnabled = s.toString().isNotEmpty()
                        && et_updatephone2_newphone.text.toString().isNotEmpty() && et_updatephone2_engine.text.toString().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        et_updatephone2_engine.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                et_updatephone2_confirm.isEnabled = s.toString().isNotEmpty()
                        && et_updatephone2_phone.text.toString().isNotEmpty() && et_updatephone2_newphone.text.toString().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        et_updatephone2_confirm.setOnClickListener {
            // When AntiShakeUtils reports the click as invalid, the handler returns without
            // building or sending a request.
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            // The number from et_updatephone2_newphone goes under phone and the one from
            // et_updatephone2_phone under oldPhone; Gson turns the map into a flat JSON object
            // with these three keys, sent as a UTF-8 JSON body.
            val map = HashMap<String, String>()
            map["phone"] = et_updatephone2_newphone.text.toString()
            map["oldPhone"] = et_updatephone2_phone.text.toString()
            map["engineNumber"] = et_updatephone2_engine.text.toString()
            val body = Gson().toJson(map).toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
            // The call runs on the io scheduler, the loading dialog is shown from doOnSubscribe,
            // and doFinally dismisses it after success, error or disposal; results are observed on
            // the main thread so the callbacks can touch views.
            HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java)
                    .updatePhoneByEngineNumber(body)?.subscribeOn(Schedulers.io())?.doOnSubscribe(Consumer<Disposable> {
                        showLoadingView()
                    })?.subscribeOn(AndroidSchedulers.mainThread())?.observeOn(AndroidSchedulers.mainThread())
                    ?.doFinally(
                            Action {
                                dismissLoadingView()
                            }
                    )
                    ?.subscribe(object : CommonObserver<BaseResponse>() {
                        override fun onSuccess(response: BaseResponse?) {
                            // Only status 200 counts as success; any other status, including a
                            // null response, falls to the else branch and toasts the response
                            // message.
                            if (response?.status == 200) {
                                // The popup is capped at 70% of the screen width, for example 756
                                // px on a 1080 px screen, and uses the layout_dialog_common1
                                // layout.
                                dialog = XPopup.Builder(this@UpdatePhone2Activity)
                                        .maxWidth(
                                                (ScreenUtils.getScreenWidth(
                                                        this@UpdatePhone2Activity
                                                ) * 0.70).toInt()
                                        )
                                        .asConfirm(
                                                "更换成功",
                                                "3s后自动跳转",
                                                "取消",
                                                "确定",
                                                {
                                                    // Cancelling first keeps the countdown's onFinish
                                                    // from posting GetUserInfo and calling finish a
                                                    // second time.
                                                    countDownTimer?.cancel()
                                                    EventBus.getDefault().post(GetUserInfo())
                                                    finish()
                                                },
                                                {

                                                },
                                                true,
                                                R.layout.layout_dialog_common1
                                        )
                                dialog?.show()
                                // Ticks every 1000 ms over 3000 ms, and each tick writes the whole
                                // seconds left by integer division, so 2400 ms remaining shows 2s;
                                // onFinish posts GetUserInfo and closes the screen without any
                                // tap.
                                countDownTimer = object : CountDownTimer(3000, 1000) {
                                    override fun onTick(millisUntilFinished: Long) {
                                        dialog?.rootView?.findViewById<TextView>(R.id.tv_content)?.text =
                                                String.format("%ds后自动跳转", millisUntilFinished / 1000)
                                    }

                                    override fun onFinish() {
                                        EventBus.getDefault().post(GetUserInfo())
                                        finish()
                                    }
                                }.start()
                            } else {
                                inflateView(response?.message)
                            }
                        }

                        override fun onFailure(errorMsg: String?) {
                            // Failures reported by CommonObserver end here, and their message is
                            // shown as a toast, the same path as a non-200 status.
                            inflateView(errorMsg)
                        }
                    })
        }
    }


    override fun showLoadingView() {
        mLoadViewHelper?.showProgressDialog(this, "")
    }

    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    /**
     * Both error paths on this screen call this method, and it passes the message straight to
     * showToast, which may therefore receive null.
     */
    override fun inflateView(data: String?) {
        showToast(data)
    }
}
