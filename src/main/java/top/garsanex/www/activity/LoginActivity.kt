/*
 * Runs the phone-number and SMS-code login screen, including a consent sentence whose agreement
 * titles and links are loaded from the server. initView creates the loading helper and fetches the
 * agreements, then builds clickable spans for them in tv_tongyi. initData wires the get-code and
 * login buttons, and both require the consent checkbox to be ticked. The presenter reports back
 * through the ILoginView callbacks in a fixed order. smsCodeSuccess enables login and keeps the
 * ticket in et_code's tag, login sends it with the phone, code and Android id, loginSuccess saves
 * the token and requests user info, and getUserInfoSuccess saves the user and opens MainActivity.
 */
package top.garsanex.www.activity

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.gardalix.base.base.BaseApplication
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

import top.garsanex.www.MainActivity
import top.garsanex.www.MotorApplication
import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.AgreementsListBean
import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.SmsCode
import top.garsanex.www.http.entity.TokenEntity
import top.garsanex.www.mvp.model.imodel.ILoginModel
import top.garsanex.www.mvp.presenter.LoginPresenter
import top.garsanex.www.mvp.presenter.ipresenter.ILoginPresenter
import top.garsanex.www.mvp.view.ILoginView
import top.garsanex.www.utils.CountDownTimer
import top.garsanex.www.utils.UserUtil
import top.garsanex.www.widget.LongClickableLinkMovementMethod

/**
 * Implements ILoginView, so the presenter returned by createPresenter sends its results back
 * through the overrides below.
 */
class LoginActivity : MotorBaseActivity<ILoginView, ILoginModel, ILoginPresenter>(), ILoginView {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    override fun createPresenter(): ILoginPresenter {
        return LoginPresenter();
    }

    override fun initView() {
        super.initView()
        // Must exist before the request below subscribes, because doOnSubscribe calls
        // showLoadingView, which uses this helper.
        mLoadViewHelper = LoadViewHelper()
        //用户协议和隐私协议
        HttpUtils.getInstance().ConfigGlobalHttpUtils()
                .createService(Api::class.java)
                .agreements()
                ?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe { showLoadingView() }
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally {
                    // Runs on success and on failure alike, so the progress dialog is closed in
                    // both cases.
                    dismissLoadingView()
                }
                ?.subscribe(object : CommonObserver<MotorResponse<AgreementsListBean>>() {

                    override fun onSuccess(response: MotorResponse<AgreementsListBean>?) {
                        // Only status 200 builds the consent text. Any other status shows the
                        // server message as a toast through inflateView.
                        if (response?.status == 200) {
                            val listBean: AgreementsListBean? = response.result
                            // These defaults stay in place when the list is shorter. With no
                            // entries, both default titles show with empty URLs. With two entries,
                            // the third tag stays empty and only two links are built.
                            var userListTags = "《用户公约》"
                            var userListUrl = ""
                            var secretListTags = ""
                            var secretTags = "《隐私协议》"
                            var secretUrl = ""
                            var secret1Url = ""
                            // Entries after index 2 are ignored. return@lit skips to the next
                            // entry, so each entry fills at most one slot.
                            listBean?.agreements?.forEach lit@{
                                // indexOf returns the first equal element, so an entry equal to an
                                // earlier one is treated as that earlier position.
                                if (listBean.agreements?.indexOf(it) == 0) {
                                    userListTags = "《" + it?.title + "》"
                                    // A null url becomes the string "null" through toString().
                                    userListUrl = it?.url.toString()
                                    return@lit
                                }
                                if (listBean.agreements?.indexOf(it) == 1) {
                                    secretTags = "《" + it?.title + "》"
                                    secretUrl = it?.url.toString()
                                    return@lit
                                }
                                if (listBean.agreements?.indexOf(it) == 2) {
                                    secretListTags = "《" + it?.title + "》"
                                    secret1Url = it?.url.toString()
                                    return@lit
                                }
                            }
                            // With titles A, B and C the text is 登录代表同意《A》《B》《C》. Every span below
                            // is placed by finding a tag's first occurrence in this string.
                            val s = SpannableString("登录代表同意$userListTags$secretTags$secretListTags")
                            //设置前景色
                            s.setSpan(ForegroundColorSpan(Color.parseColor("#ff9b9b9b")), 0, s.indexOf(userListTags), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            //设置点击事件
                            s.setSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    // A click that AntiShakeUtils reports as invalid is dropped
                                    // before any navigation.
                                    if (AntiShakeUtils.isInvalidClick(widget))
                                        return
                                    // Opens WebActivity with the first agreement's URL under the
                                    // "url" key.
                                    ActivityHelper.jumpToActivityForParams(this@LoginActivity, WebActivity::class.java, "url", userListUrl, 1);
                                }

                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    //去掉下划线
                                    ds.isUnderlineText = false
                                }
                            }, s.indexOf(userListTags), s.indexOf(secretTags), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            //设置前景色
                            s.setSpan(ForegroundColorSpan(Color.parseColor("#3399ff")), s.indexOf(userListTags), s.indexOf(secretTags), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                            s.setSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    if (AntiShakeUtils.isInvalidClick(widget))
                                        return
                                    ActivityHelper.jumpToActivityForParams(this@LoginActivity, WebActivity::class.java, "url", secretUrl, 1);
                                }

                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    //去掉下划线
                                    ds.isUnderlineText = false
                                }
                            }, s.indexOf(secretTags), if (secretListTags.isNotBlank()) s.indexOf(secretListTags) else s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            //设置前景色
                            s.setSpan(ForegroundColorSpan(Color.parseColor("#3399ff")), s.indexOf(secretTags), if (secretListTags.isNotBlank()) s.indexOf(secretListTags) else s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                            // The third link and its colour are added only when a third agreement
                            // filled secretListTags.
                            if (secretListTags.isNotBlank()) {
                                s.setSpan(object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        if (AntiShakeUtils.isInvalidClick(widget))
                                            return
                                        ActivityHelper.jumpToActivityForParams(this@LoginActivity, WebActivity::class.java, "url", secret1Url, 1);
                                    }

                                    override fun updateDrawState(ds: TextPaint) {
                                        super.updateDrawState(ds)
                                        //去掉下划线
                                        ds.isUnderlineText = false
                                    }
                                }, s.indexOf(secretListTags), s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                //设置前景色
                                s.setSpan(ForegroundColorSpan(Color.parseColor("#3399ff")), s.indexOf(secretListTags), s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                            tv_tongyi.highlightColor = Color.TRANSPARENT //设置点击后的颜色为透明，否则会一直出现高亮
                            // The movement method is set so the ClickableSpan handlers receive
                            // taps on the text.
                            tv_tongyi.movementMethod = LongClickableLinkMovementMethod.getInstance()
                            tv_tongyi.setText(s)
                        } else {
                            inflateView(response?.message)
                        }
                    }

                    override fun onFailure(errorMsg: String) {
                        inflateView(errorMsg)
                    }
                })
    }

    override fun initData() {
        // Requesting a code requires the consent checkbox and a non-empty phone number. The
        // number's format is not checked.
        tv_get_code.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it))
                return@setOnClickListener
            if (!cb_tongyi.isChecked) {
                showToast("请阅读用户协议")
                return@setOnClickListener
            }
            // Inside this block, it still refers to the clicked view from setOnClickListener,
            // because the block itself takes no parameter.
            permission {
                var num = et_phone.text.toString()
                if (num.isEmpty()) {
                    showToast("请输入手机号码")
                } else {
                    // Counts 60 seconds in 1-second steps on the tapped get-code view. It starts
                    // before the request result is known, so it runs even if sending the code
                    // fails.
                    CountDownTimer(60000, 1000, it as TextView).start()
                    mPresenter?.smsCode(num)
                }
            }
        }

        btn_login.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it))
                return@setOnClickListener
            if (!cb_tongyi.isChecked) {
                showToast("请阅读用户协议")
                return@setOnClickListener
            }
            permission {
                login()
            }
        }
    }

    /**
     * Login stays usable from here on. The ticket is kept on the code field so login can read it
     * back later.
     */
    override fun smsCodeSuccess(smsCode: SmsCode?) {
        btn_login.isEnabled = true
        et_code.tag = smsCode?.ticket
    }

    /**
     * Second step of the chain: the token is stored first, then user info is requested.
     * getUserInfoSuccess handles the reply.
     */
    override fun loginSuccess(token: TokenEntity?) {
        UserUtil.saveToken(this, token)
        mPresenter?.getUserInfo()
    }

    override fun getUserInfoSuccess(loginResult: LoginResult?) {
        UserUtil.saveUser(this, loginResult)
        // The user is saved before leaving for MainActivity.
        ActivityHelper.jumpActivity(this@LoginActivity, MainActivity::class.java, 1)
    }

    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    /**
     * Server messages and network error text are both shown as a toast here.
     */
    override fun inflateView(data: String?) {
        showToast(data)
    }

    override fun showLoadingView() {
        mLoadViewHelper?.showProgressDialog(this@LoginActivity, "")
    }

    /**
     * Runs the block right away, with no permission check, so callers behave as if access were
     * always granted.
     */
    private fun permission(function: () -> Unit) {
        function.invoke()
    }


    /**
     * Checks the phone first, then the code, and shows one toast for the first empty field. The
     * ticket itself is never checked.
     */
    fun login() {

        var num = et_phone.text.toString()
        //根据短信接口获得的tag，ticket,存入EditText的tag属性中

        var ticket = et_code.tag as? String
        var code = et_code.text.toString()
        if (num.isEmpty()) {
            showToast("请输入手机号码")
        } else if (code.isEmpty()) {
            showToast("请输入验证码")
        } else {
            // The cast throws if the application instance is not a MotorApplication.
            val application = BaseApplication.getInstance() as MotorApplication
            val androidId = application.getAndroidId(this)
            mPresenter?.login(androidId, ticket.orEmpty(), num, code)
        }
    }
}
