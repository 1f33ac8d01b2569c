/*
 * Shows a referral reward screen built from one activity record fetched from the server. initData
 * requests Api.activity() and shows a loading dialog until the stream ends. On status 200 it
 * stores the result in activityBean, loads its image, sets up the share and long-image buttons,
 * embeds an invite list fragment and shows the note. Any other status, or a failed request, goes
 * to inflateView, which shows a toast. The lifecycle and key overrides pass events to mAgentWeb
 * whenever it is non-null.
 */
package top.garsanex.www.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.just.agentweb.AgentWeb
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupType
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.base.widget.CommonTitleBar
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import com.gardalix.ushare.widget.UMengSharePopupWindow

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.fragment.MyInviteFragment
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.ActivityBean
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.mvp.model.imodel.IRecommendAwardModel
import top.garsanex.www.mvp.presenter.RecommendAwardPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IRecommendAwardPresenter
import top.garsanex.www.mvp.view.IRecommendAwardView
import top.garsanex.www.utils.GlideImageLoader
import top.garsanex.www.widget.SharePartShadowPopupView

class RecommendAwardActivity : MotorBaseActivity<IRecommendAwardView, IRecommendAwardModel, IRecommendAwardPresenter>(), IRecommendAwardView {
    private var mAgentWeb: AgentWeb? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommendaward)
    }

    override fun createPresenter(): IRecommendAwardPresenter {
        return RecommendAwardPresenter()
    }

    override fun initView() {
        super.initView()
        val titleBar = findViewById<CommonTitleBar>(R.id.titleBar)
        titleBar.leftImageButton?.setOnClickListener {
            finish()
        }
        titleBar.centerTextView?.text = "推荐有奖"
    }

    override fun initData() {
        val observable: Observable<MotorResponse<ActivityBean>> = HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).activity()
        // The first subscribeOn(io) decides where the request runs. The later
        // subscribeOn(mainThread) makes doOnSubscribe call showLoadingView on the main thread.
        // doFinally hides the dialog after success, error or disposal.
        observable.subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoadingView() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { dismissLoadingView() }
                .subscribe(object : CommonObserver<MotorResponse<ActivityBean>>() {
                    override fun onSuccess(response: MotorResponse<ActivityBean>?) {
                        // Only a non-null response whose status is exactly 200 counts as success.
                        // Otherwise response?.message is toasted, which is null when the response
                        // itself is null.
                        if (null != response && null != response.status && response.status == 200) {
                            activityBean = response.result
                            //加载图片
                            activityBean?.image?.let {
                                GlideImageLoader().loadImage(this@RecommendAwardActivity, findViewById<ImageView>(R.id.iv_recommend), it)
                            }
                            // The listener reads activityBean when it is clicked, not when it is
                            // set. A null bean, or a null or empty url, shows the "no activity"
                            // toast instead of the share popup.
                            findViewById<LinearLayout>(R.id.ll_share).setOnClickListener { view ->
                                activityBean?.let {
                                    if (null != it.url && !TextUtils.isEmpty(it.url)) {
                                        val umengSharePopupWindow = UMengSharePopupWindow(
                                                this@RecommendAwardActivity, it.name, it.url, it.note)
                                        umengSharePopupWindow.setThumbImage(it.image)// 设置分享的头像
                                        umengSharePopupWindow.setDropUp()// 判断弹框的位置
                                        umengSharePopupWindow.showAtLocation(this@RecommendAwardActivity, view,
                                                Gravity.BOTTOM, 0, 0)
                                    } else
                                        showToast("暂无活动")
                                } ?: showToast("暂无活动")
                            }
                            //长图点击事件
                            findViewById<TextView>(R.id.tv_image).setOnClickListener {
                                activityBean?.let {
                                    if (null != it.url && !TextUtils.isEmpty(it.url)) {
                                        // The popup is anchored at the window's root decor view,
                                        // centred, and is given the current activityBean.
                                        XPopup.Builder(this@RecommendAwardActivity).atView(window.decorView.rootView)
                                                .popupType(PopupType.Center)
                                                .asCustom(SharePartShadowPopupView(this@RecommendAwardActivity, activityBean)).show()
                                    } else
                                        showToast("暂无活动")
                                } ?: showToast("暂无活动")
                            }
                            //设置内容
                            val transaction = supportFragmentManager.beginTransaction()
                            val fragment = MyInviteFragment()
                            val bundle = Bundle()
                            // These three values reach MyInviteFragment only through its arguments
                            // Bundle: status 0, page size 3, and the item layout resource.
                            bundle.putInt("status", 0)
                            bundle.putInt("pageSize", 3)
                            bundle.putInt("res", R.layout.layout_item_invite2)
                            fragment.arguments = bundle
                            // commitAllowingStateLoss lets the add go through even after the
                            // activity state has been saved, which a late network callback can
                            // hit. Fragment state from that commit may be lost on restore.
                            transaction.add(R.id.fl_recommend, fragment).commitAllowingStateLoss()
                            findViewById<TextView>(R.id.tv_recommend_more).setOnClickListener {
                                // When isInvalidClick returns true for this view, the return
                                // leaves only the lambda, so no new screen is opened for that
                                // click.
                                if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                                ActivityHelper.jumpToActivity(this@RecommendAwardActivity, MyInviteActivity::class.java, 1)
                            }
                            // The note text is set only when it is non-null; otherwise the text
                            // from the layout stays.
                            response.result?.note?.let {
                                findViewById<TextView>(R.id.tv_activity_info).text = it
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

    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    override fun inflateView(data: String?) {
        showToast(data)
    }

    override fun showLoadingView() {
        // The progress dialog is shown with an empty message.
        mLoadViewHelper?.showProgressDialog(this, "")
    }


    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        // The web cache is cleared before the destroy lifecycle call, and both happen before
        // super.onDestroy.
        mAgentWeb?.clearWebCache()
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Comparing with true treats a null mAgentWeb the same as an unhandled key. In both cases
        // the event goes to the default Activity handling.
        return if (mAgentWeb?.handleKeyEvent(keyCode, event) == true) {
            true
        } else
            super.onKeyDown(keyCode, event)
    }

    /**
     * Stays null until the first successful response, which is why both click handlers fall back
     * to a toast when it is null.
     */
    var activityBean: ActivityBean? = null

}
