/*
 * Shows the launch screen, fetches the list of agreements, and then decides where the app goes
 * next. onCreate sets up the window and layout. initView makes the request. On status 200 it
 * builds a text with up to three agreement titles, and each title is a link that opens WebActivity
 * with its URL. The first time the app runs, that text appears in a dialog: cancel closes the
 * activity, and confirm stores the flag and moves on. jumpLoginOrMainActivity checks the stored
 * tokens and may ask the presenter to refresh them, and refreshSuccess finishes that path. Errors
 * show as toasts.
 */
package top.garsanex.www.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager

import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import com.gardalix.ushare.UShareApplication

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import top.garsanex.www.MainActivity
import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.AgreementsListBean
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.TokenEntity
import top.garsanex.www.mvp.model.imodel.ISplashModel
import top.garsanex.www.mvp.presenter.SplashPresenter
import top.garsanex.www.mvp.presenter.ipresenter.ISplashPresenter
import top.garsanex.www.mvp.view.ISplashView
import top.garsanex.www.utils.TextLineUtils
import top.garsanex.www.utils.UserUtil
import top.garsanex.www.widget.AgreementAndPolicyDialog
import top.garsanex.www.widget.LongClickableLinkMovementMethod

/**
 * <pre>
 *     desc   : 启动页
 * </pre>
 */
class SplashActivity : MotorBaseActivity<ISplashView, ISplashModel, ISplashPresenter>(), ISplashView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 延伸显示区域到刘海
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
        }
        setContentView(R.layout.activity_splash)
    }

    /**
     * Returns a new SplashPresenter each time it is called.
     */
    override fun createPresenter(): ISplashPresenter = SplashPresenter()

    /**
     * Left empty: all startup work starts from initView.
     */
    override fun initData() {
    }

    override fun initView() {
        super.initView()
        // The subscribeOn(main) below doOnSubscribe makes showLoadingView run on the main thread,
        // while the first subscribeOn(io) moves the request itself onto io. doFinally hides the
        // loader on success, error or dispose. If agreements() returns null, the safe-call chain
        // stops and nothing is shown or opened.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).agreements()
                ?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe {
                    showLoadingView()
                }
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally { dismissLoadingView() }
                ?.subscribe(object : CommonObserver<MotorResponse<AgreementsListBean>?>() {
                    override fun onSuccess(response: MotorResponse<AgreementsListBean>?) {
                        // Only status 200 goes on. Any other status, or a null response, shows the
                        // message as a toast and leaves the user on this screen.
                        if (response?.status == 200) {
                            // These defaults stay when the list has fewer entries. A blank
                            // agreement3 means only two links are built.
                            var agreement1 = "《用户公约》"
                            var agreement1Url = ""
                            var agreement2 = "《隐私协议》"
                            var agreement2Url = ""
                            var agreement3 = ""
                            var agreement3Url = ""
                            // indexOf returns the first equal element, so an entry equal to an
                            // earlier one takes the earlier slot. Entries past index 2 are
                            // ignored. A null title gives 《null》, and a null url becomes the
                            // string "null" through toString(). For example, [A, B] gives 《A》 and
                            // 《B》 with agreement3 left "".
                            response.result?.agreements?.forEach {
                                when (response.result?.agreements?.indexOf(it)) {
                                    0 -> {
                                        agreement1 = "《${it?.title}》"
                                        agreement1Url = it?.url.toString()
                                    }
                                    1 -> {
                                        agreement2 = "《${it?.title}》"
                                        agreement2Url = it?.url.toString()
                                    }
                                    2 -> {
                                        agreement3 = "《${it?.title}》"
                                        agreement3Url = it?.url.toString()
                                    }
                                }
                            }
                            // The titles are appended next to each other at the end, so every span
                            // boundary is the first occurrence of a title string. The gray span
                            // below covers everything before agreement1.
                            val mSpannableString = SpannableString("欢迎使用汽车宝APP！在您使用我们的产品/服务时，需要连接移动网络或WLAN，产生的流量费用请咨询当地运营商。\n汽车宝为了更好地保护您的隐私和信息安全，根据国家相关法律规定制定了${agreement1}${agreement2}${agreement3}")
                            //协议前的文字颜色
                            mSpannableString.setSpan(
                                    ForegroundColorSpan(Color.parseColor("#ff9b9b9b")),
                                    0,
                                    mSpannableString.toString().indexOf(agreement1),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            //点击事件
                            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                                // Keeps the default link paint, such as its colour, but removes
                                // the underline. The other two spans do the same.
                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.isUnderlineText = false
                                }

                                override fun onClick(widget: View) {

                                    // A click that AntiShakeUtils reports as invalid for this
                                    // widget is dropped without navigating.
                                    if (AntiShakeUtils.isInvalidClick(widget)) {
                                        return
                                    }
                                    // Opens WebActivity with agreement1Url under the key "url".
                                    // The lambda reads the var when the click happens, after the
                                    // loop has already set it.
                                    ActivityHelper.jumpToActivityForParams(this@SplashActivity, WebActivity::class.java, "url", agreement1Url, 1)
                                }

                            }
                            // Runs from where agreement1 starts to where agreement2 starts. The
                            // titles are adjacent, so this is exactly agreement1's text. For
                            // example, 《A》 starting at n gives the range n to n+3.
                            mSpannableString.setSpan(clickableSpan, mSpannableString.toString().indexOf(agreement1), mSpannableString.toString().indexOf(agreement2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            //设置颜色
                            mSpannableString.setSpan(
                                    ForegroundColorSpan(Color.parseColor("#3399ff")),
                                    mSpannableString.toString().indexOf(agreement1),
                                    mSpannableString.toString().indexOf(agreement2),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            //隐私协议
                            val clickableSpan2: ClickableSpan = object : ClickableSpan() {
                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.isUnderlineText = false
                                }

                                override fun onClick(widget: View) {

                                    if (AntiShakeUtils.isInvalidClick(widget)) {
                                        return
                                    }
                                    ActivityHelper.jumpToActivityForParams(this@SplashActivity, WebActivity::class.java, "url", agreement2Url, 1)
                                }

                            }
                            // Ends where agreement3 starts, or at the end of the text when
                            // agreement3 is blank. The check matters because indexOf("") returns
                            // 0, which would make the end fall before the start.
                            mSpannableString.setSpan(clickableSpan2, mSpannableString.toString().indexOf(agreement2),
                                    if (agreement3.isNotBlank()) mSpannableString.toString().indexOf(agreement3) else mSpannableString.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            //设置颜色2
                            mSpannableString.setSpan(
                                    ForegroundColorSpan(Color.parseColor("#3399ff")),
                                    mSpannableString.toString().indexOf(agreement2),
                                    if (agreement3.isNotBlank()) mSpannableString.toString().indexOf(agreement3) else mSpannableString.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            //如果第三个链接不为空就设置
                            if (agreement3.isNotBlank()) {
                                //第三个协议
                                val clickableSpan3: ClickableSpan = object : ClickableSpan() {
                                    override fun updateDrawState(ds: TextPaint) {
                                        super.updateDrawState(ds)
                                        ds.isUnderlineText = false
                                    }

                                    override fun onClick(widget: View) {

                                        if (AntiShakeUtils.isInvalidClick(widget)) {
                                            return
                                        }
                                        ActivityHelper.jumpToActivityForParams(this@SplashActivity, WebActivity::class.java, "url", agreement3Url, 1)
                                    }

                                }
                                // The third link runs from where agreement3 starts to the end of
                                // the text.
                                mSpannableString.setSpan(clickableSpan3, mSpannableString.toString().indexOf(agreement3), mSpannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                //设置颜色3
                                mSpannableString.setSpan(

                                        ForegroundColorSpan(Color.parseColor("#3399ff")),
                                        mSpannableString.toString().indexOf(agreement3),
                                        mSpannableString.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                            //第一次加载则弹出协议
                            if (UserUtil.isFirst(this@SplashActivity)) {
                                // 弹出协议的dialog
                                val dialog = AgreementAndPolicyDialog(this@SplashActivity)
                                // On every dismiss, including the one after confirm, the
                                // TextLineUtils cache is cleared.
                                dialog.setOnDismissListener {
                                    TextLineUtils.clearTextLineCache()
                                }
                                //协议文本
                                dialog.commonAgreementpolicyCotent.highlightColor = 0
                                // A movement method is needed for the ClickableSpans to get
                                // touches. With none set, a TextView does not pass taps to them.
                                dialog.commonAgreementpolicyCotent.movementMethod = LongClickableLinkMovementMethod.getInstance()
                                dialog.commonAgreementpolicyCotent.text = mSpannableString
                                // Cancel closes the activity without changing the first-run flag.
                                dialog.commonAgreementpolicyCancel.setOnClickListener {
                                    finish()
                                }
                                dialog.commonAgreementpolicyComfirm.setOnClickListener {
                                    // The flag is saved before navigating, and the dialog is
                                    // dismissed after.
                                    UserUtil.setIsFirst(this@SplashActivity, false)
                                    jumpLoginOrMainActivity()
                                    dialog.dismiss()
                                }
                                dialog.show()
                            } else {
                                //不是第一次打开页面
                                jumpLoginOrMainActivity()
                            }
                        } else {
                            inflateView(response?.message)
                        }
                    }

                    override fun onFailure(errorMsg: String?) {
                        inflateView(errorMsg)
                    }

                })
    }

    /**
     * 跳转登录页或主页
     */
    fun jumpLoginOrMainActivity() {
        // Creates a new UShareApplication and calls initModuleApp with this activity's application
        // before each routing decision.
        UShareApplication().initModuleApp(application)
        val accessToken = UserUtil.getAccessToken(this)
        // An access token is usable when its expiry time is later than the current time in
        // milliseconds and it is not empty.
        if (UserUtil.getAccessTokenExpiresTime(this) > System.currentTimeMillis() && accessToken.isNullOrEmpty().not()) {
            ActivityHelper.jumpActivity(this, MainActivity::class.java, 1)
        } else {
            // Otherwise, a refresh token that has not expired and is not empty is sent to the
            // presenter, and the result comes back through refreshSuccess. If mPresenter is null,
            // the safe call does nothing.
            if (UserUtil.getRefreshTokenExpiresTime(this) > System.currentTimeMillis() && UserUtil.getRefreshToken(this).isNullOrEmpty().not()) {
                mPresenter?.refreshToken(UserUtil.getRefreshToken(this).orEmpty())
            } else {
                // With neither token usable, the app still opens MainActivity, the same place as
                // the valid-token branch.
                ActivityHelper.jumpActivity(this, MainActivity::class.java, 1)
            }

        }
    }

    /**
     * Stores the refreshed token through UserUtil before opening MainActivity.
     */
    override fun refreshSuccess(token: TokenEntity?) {
        UserUtil.saveToken(this@SplashActivity, token)
        ActivityHelper.jumpActivity(this, MainActivity::class.java, 1)
    }

    override fun dismissLoadingView() {
        // Does nothing when mLoadViewHelper is null.
        mLoadViewHelper?.dismissProgressDialog()
    }

    override fun inflateView(data: String?) {
        // Errors only show as a toast, and the activity stays open.
        showToast(data)
    }

    override fun showLoadingView() {
        // The progress dialog is shown with an empty message.
        mLoadViewHelper?.showProgressDialog(this, "")
    }
}
