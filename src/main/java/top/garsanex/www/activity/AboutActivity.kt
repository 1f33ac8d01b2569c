package top.garsanex.www.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import com.gardalix.base.base.BaseApplication
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_about.*

import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.AboutBean
import top.garsanex.www.http.entity.AgreementsListBean
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.mvp.model.imodel.IAboutModel
import top.garsanex.www.mvp.presenter.AboutPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IAboutPresenter
import top.garsanex.www.mvp.view.IAboutView
import top.garsanex.www.utils.GlideImageLoader
import top.garsanex.www.utils.UserUtil
import top.garsanex.www.widget.LongClickableLinkMovementMethod

/**
 *@type    class
 *@description 关于我们
 *
 */
class AboutActivity : MotorBaseActivity<IAboutView, IAboutModel, IAboutPresenter>(), IAboutView {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
    }

    /**
     * Supplies the presenter that the generic base activity works with for this view.
     */
    override fun createPresenter(): IAboutPresenter {
        return AboutPresenter()
    }




    /**
     * Creates mLoadViewHelper before starting the agreements request, because showLoadingView and
     * dismissLoadingView reach the dialog only through that field.
     */
    override fun initView() {
        super.initView()
        mLoadViewHelper = LoadViewHelper()
        // Logout first clears the stored user and marks the login flag false. It then finishes
        // every non-null activity in the application's list except this one, so only this screen
        // remains when LoginActivity opens.
        tv_logout.setOnClickListener {
            UserUtil.clearUser(this@AboutActivity)
            UserUtil.setIsLogin(this@AboutActivity, false)
            val activities = BaseApplication.getActivitiesByApplication()
            if (activities != null) {
                for (activity in activities) {
                    if (activity !is AboutActivity && activity != null) {
                        activity.finish()
                    }
                }
            }
            ActivityHelper.jumpActivity(this@AboutActivity,LoginActivity::class.java,1)
        }

        val obser = HttpUtils.getInstance().ConfigGlobalHttpUtils()
                .createService(Api::class.java)
                .agreements()
        // The first subscribeOn, nearest the source, runs the request on the io scheduler. The
        // second subscribeOn sits below doOnSubscribe, so showLoadingView runs on the main thread.
        obser?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe { showLoadingView() }
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally { dismissLoadingView() }
                ?.subscribe(object : CommonObserver<MotorResponse<AgreementsListBean>>() {
                    override fun onSuccess(response: MotorResponse<AgreementsListBean>?) {
                        val status = response?.status
                        // Only a non-null response with status exactly 200 is parsed. Anything
                        // else shows the server message.
                        if (response != null && status != null && status == 200) {
                            val result = response.result
                            // These defaults stay in place when the list has fewer entries. For
                            // example, with one entry the second title stays as the literal
                            // default, its URL stays empty, and the third title stays blank.
                            var userAgreementTitle = "《用户公约》"
                            var userAgreementUrl = ""
                            var privacyPolicyTitle = "《隐私协议》"
                            var privacyPolicyUrl = ""
                            var privacyPolicy1Title = ""
                            var privacyPolicy1Url = ""
                            // An entry's position in the list picks its slot: 0, 1 or 2. Entries
                            // past the third are ignored. indexOf returns the first equal element,
                            // so an entry equal to an earlier one writes into that earlier slot.
                            result?.agreements?.forEach {
                                if (result.agreements.indexOf(it) == 0) {
                                    userAgreementTitle = "《${it?.title}》"
                                    userAgreementUrl = it?.url.toString()
                                } else if (result.agreements.indexOf(it) == 1) {
                                    privacyPolicyTitle = "《${it?.title}》"
                                    privacyPolicyUrl = it?.url.toString()
                                } else if (result.agreements.indexOf(it) == 2) {
                                    privacyPolicy1Title = "《${it?.title}》"
                                    privacyPolicy1Url = it?.url.toString()
                                }
                            }
                            // Titles are joined with no separator. For example, titles A, B and C
                            // give "《A》《B》《C》", nine characters: the first link covers 0 to 3, the
                            // second 3 to 6 and the third 6 to 9.
                            val infoStr = userAgreementTitle + privacyPolicyTitle + privacyPolicy1Title
                            val spannableInfoStr = SpannableString(infoStr)
                            spannableInfoStr.setSpan(
                                    ForegroundColorSpan(Color.parseColor("#ff9b9b9b")),
                                    0,
                                    spannableInfoStr.toString().indexOf(userAgreementTitle),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            // The first link and its blue colour run from where the first title
                            // starts to where the second title starts. Both offsets come from
                            // indexOf on the joined text.
                            spannableInfoStr.setSpan(
                                    UserAgreementSpan(
                                            this@AboutActivity,
                                            userAgreementUrl
                                    ), spannableInfoStr.toString().indexOf(userAgreementTitle), spannableInfoStr.toString().indexOf(privacyPolicyTitle), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannableInfoStr.setSpan(
                                    ForegroundColorSpan(Color.parseColor("#3399ff")),
                                    spannableInfoStr.toString().indexOf(userAgreementTitle),
                                    spannableInfoStr.toString().indexOf(privacyPolicyTitle),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            // The second link ends where the third title begins if there is one,
                            // and at the end of the text otherwise. The blue span below uses the
                            // same end so colour and click area match.
                            spannableInfoStr.setSpan(
                                    PrivacyPolicySpan(
                                            this@AboutActivity,
                                            privacyPolicyUrl
                                    ), spannableInfoStr.toString().indexOf(privacyPolicyTitle), if (privacyPolicy1Title.isNotBlank()) spannableInfoStr.toString().indexOf(
                                    privacyPolicy1Title
                            ) else spannableInfoStr.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            spannableInfoStr.setSpan(
                                    ForegroundColorSpan(Color.parseColor("#3399ff")),
                                    spannableInfoStr.toString().indexOf(privacyPolicyTitle),
                                    if (privacyPolicy1Title.isNotBlank()) spannableInfoStr.toString().indexOf(
                                            privacyPolicy1Title
                                    ) else spannableInfoStr.toString().length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )


                            // A filled third title is never blank because it includes the
                            // brackets, so this branch runs only when the list had a third entry.
                            if (privacyPolicy1Title.isNotBlank()) {
                                spannableInfoStr.setSpan(
                                        PrivacyPolicy1Span(
                                                this@AboutActivity,
                                                privacyPolicy1Url
                                        ), spannableInfoStr.toString().indexOf(privacyPolicy1Title), spannableInfoStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                spannableInfoStr.setSpan(
                                        ForegroundColorSpan(Color.parseColor("#3399ff")),
                                        spannableInfoStr.toString().indexOf(privacyPolicy1Title),
                                        spannableInfoStr.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                            tv_info.highlightColor = Color.TRANSPARENT //设置点击后的颜色为透明，否则会一直出现高亮
                            // ClickableSpan taps on a TextView are only dispatched through a link
                            // movement method, so without this line the three span onClick
                            // handlers would never run.
                            tv_info.movementMethod = LongClickableLinkMovementMethod.getInstance()
                            tv_info.text = spannableInfoStr
                        } else {
                            inflateView(response?.message)
                        }
                    }

                    override fun onFailure(errorMsg: String?) {
                        inflateView(errorMsg)
                    }


                })
    }

    override fun initData() {
        titleBar.leftImageButton?.setOnClickListener {
            finish()
        }
        titleBar.centerTextView?.text = "关于我们"
        tv_version.text = "汽车宝\nv1.2"
        tv_version_.text = "v1.2"

        val obser = HttpUtils.getInstance().ConfigGlobalHttpUtils()
                .createService(Api::class.java)
                .copyright()
        obser?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe { showLoadingView() }
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally { dismissLoadingView() }
                ?.subscribe(object : CommonObserver<MotorResponse<AboutBean>>() {
                    override fun onSuccess(response: MotorResponse<AboutBean>?) {
                        if (response != null && response.status != null && response.status == 200) {
                            val result = response.result
                            GlideImageLoader().loadImage(this@AboutActivity,
                                    iv_logo, R.mipmap.ic_launcher, result?.logoUrl)

                            // Null fields in the result are passed straight to the text views.
                            tv_phone.text = result?.serviceTel
                            tv_wx.text = result?.wechatOfficial
                            tv_copyright.text = result?.info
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
     * The dialog calls use safe calls on mLoadViewHelper, so they do nothing until initView has
     * assigned it.
     */
    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    override fun inflateView(data: String?) {
        showToast(data)
    }

    override fun showLoadingView() {
        mLoadViewHelper?.showProgressDialog(this, "")
    }
}
