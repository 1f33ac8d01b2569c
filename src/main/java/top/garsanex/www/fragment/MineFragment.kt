/*
 * Shows the user's profile page: a masked phone number, links to other screens, and one of three
 * car panels picked from the stored user record. initView sets the click handlers that never
 * depend on user data. onResume reloads the record into userInfo on every resume and calls
 * initTopView, which shows one panel and fills it through initUnBindView, initBindView or
 * initBindVipView. In both bound panels, unbinding opens a confirmation dialog, then sends an
 * unBindCar request that drives the host activity's loading view. On success it switches to the
 * unbound panel and posts GetUserInfo on EventBus, so the host activity must implement
 * BaseLoadingView for those casts to succeed.
 */
package top.garsanex.www.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lxj.xpopup.XPopup
import com.gardalix.base.base.BaseFragment
import com.gardalix.base.mvp.base.BaseLoadingView
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.base.utils.DateUtils
import com.gardalix.base.utils.ScreenUtils
import com.gardalix.base.widget.CommonTitleBar
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import top.garsanex.www.R
import top.garsanex.www.activity.AboutActivity
import top.garsanex.www.activity.AddMotorActivity
import top.garsanex.www.activity.BuyVipActivity
import top.garsanex.www.activity.MyInviteActivity
import top.garsanex.www.activity.OrderListActivity
import top.garsanex.www.activity.RecommendAwardActivity
import top.garsanex.www.activity.UpdatePhoneActivity
import top.garsanex.www.events.GetUserInfo
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.BaseResponse
import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.utils.UserUtil

class MineFragment : BaseFragment() {
    /**
     * Snapshot of the stored user, replaced on every onResume and read by all the panel-filling
     * methods; it is null before the first resume or when UserUtil returns null, and every read
     * goes through safe calls.
     */
    private var userInfo: LoginResult? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates through LayoutInflater.from(context) rather than the supplied inflater;
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * Uses requireView(), so it only works once onCreateView has returned the view. Every handler
     * first asks AntiShakeUtils.isInvalidClick and drops the tap when it reports a repeat, and
     * every jump passes 1 as the third argument of ActivityHelper.jumpToActivity.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().apply {
            // The back button is hidden and the title reads "个人中心".
            findViewById<CommonTitleBar>(R.id.titleBar).apply {
                leftImageButton?.visibility = View.GONE
                centerTextView?.text = "个人中心"
            }

            findViewById<TextView>(R.id.tv_mine_change).apply {
                setOnClickListener {
                    // Same repeat-tap guard pattern as the other handlers in this method; a
                    // rejected tap opens nothing.
                    if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                    ActivityHelper.jumpToActivity(
                        activity,
                        UpdatePhoneActivity::class.java,
                        1
                    )
                }
            }

            findViewById<ConstraintLayout>(R.id.cl_personal_vip).apply {
                setOnClickListener {
                    if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                    ActivityHelper.jumpToActivity(
                        activity,
                        BuyVipActivity::class.java,
                        1
                    )
                }
            }
            findViewById<ConstraintLayout>(R.id.cl_personal_order).apply {
                setOnClickListener {
                    if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                    ActivityHelper.jumpToActivity(
                        activity,
                        OrderListActivity::class.java,
                        1
                    )
                }
            }
            findViewById<ConstraintLayout>(R.id.cl_personal_recommend).apply {
                setOnClickListener {
                    if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                    ActivityHelper.jumpToActivity(
                        activity,
                        RecommendAwardActivity::class.java,
                        1
                    )
                }
            }
            findViewById<ConstraintLayout>(R.id.cl_personal_invite).apply {
                setOnClickListener {
                    if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                    ActivityHelper.jumpToActivity(
                        activity,
                        MyInviteActivity::class.java,
                        1
                    )
                }
            }
            findViewById<ConstraintLayout>(R.id.cl_personal_about).apply {
                setOnClickListener {
                    if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                    ActivityHelper.jumpToActivity(
                        activity,
                        AboutActivity::class.java,
                        1
                    )
                }
            }
        }
    }

    /**
     * Rereading the user here rather than in initView means that returning from any launched
     * screen shows whatever UserUtil stores at that moment.
     */
    override fun onResume() {
        super.onResume()
        userInfo = UserUtil.getUser(context)
        initTopView()
    }

    /**
     * Picks exactly one panel: cl_unbind when the car list is null or empty, cl_bind_vip when
     * there are cars and vip is true, cl_bind when there are cars and vip is false. When there are
     * cars but vip is null, the let block is skipped and no visibility is changed or panel filled.
     */
    private fun initTopView() {
        // Phone example: "13812345678" becomes "138****5678"; a string without eleven consecutive
        // digits is left unchanged.
        requireView().apply {
            // mask the middle four digits of the phone number
            findViewById<TextView>(R.id.tv_mine_phone).text =
                "注册手机：" + userInfo?.phone?.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
            // run on a nullable receiver, so a null userInfo and a null cars list both reach
            // isNullOrEmpty as null and take the unbound branch; the two when branches are exact
            // complements, so one always runs.
            userInfo?.cars.run {
                when {
                    isNullOrEmpty() -> {
                        findViewById<ConstraintLayout>(R.id.cl_unbind).apply {
                            visibility = View.VISIBLE
                        }
                        findViewById<ConstraintLayout>(R.id.cl_bind_vip).apply {
                            visibility = View.GONE
                        }
                        findViewById<ConstraintLayout>(R.id.cl_bind).apply {
                            visibility = View.GONE
                        }
                        initUnBindView()
                    }
                    !isNullOrEmpty() -> {
                        // The vip flag is checked only in the branch with cars, so a VIP user
                        // without cars still sees the unbound panel.
                        userInfo?.vip?.let { isVip ->
                            if (isVip) {
                                findViewById<ConstraintLayout>(R.id.cl_bind_vip).apply {
                                    visibility = View.VISIBLE
                                }
                                findViewById<ConstraintLayout>(R.id.cl_unbind).apply {
                                    visibility = View.GONE
                                }
                                findViewById<ConstraintLayout>(R.id.cl_bind).apply {
                                    visibility = View.GONE
                                }
                                initBindVipView()
                            } else {
                                findViewById<ConstraintLayout>(R.id.cl_bind).apply {
                                    visibility = View.VISIBLE
                                }
                                findViewById<ConstraintLayout>(R.id.cl_bind_vip).apply {
                                    visibility = View.GONE
                                }
                                findViewById<ConstraintLayout>(R.id.cl_unbind).apply {
                                    visibility = View.GONE
                                }
                                initBindView()
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Not private and called from two places: initTopView and the successful unbind callbacks.
     * Calling it again only replaces the add-car listener, so repeated calls are harmless.
     */
    fun initUnBindView() {
        requireView().apply {
            findViewById<TextView>(R.id.tv_mine_add).apply {
                setOnClickListener {
                    if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                    ActivityHelper.jumpToActivity(
                        activity,
                        AddMotorActivity::class.java,
                        1
                    )
                }
            }
        }
    }

    /**
     * Fills the non-VIP bound panel. The plate shown comes from userInfo.licensePlate, and the
     * car-specific fields come from the car in cars with that same plate. Listeners are reassigned
     * on each resume, replacing the earlier ones.
     */
    private fun initBindView() {
        requireView().apply {
            findViewById<TextView>(R.id.tv_mine_carnumber).apply {
                this.text = userInfo?.licensePlate
            }
            findViewById<TextView>(R.id.tv_mine_unbindcar).apply {
                setOnClickListener {
                    if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                    // Dialog width is 70% of the screen, e.g. 1080 px gives 756. In XPopup's
                    // asConfirm order the label "仍要解绑" fills the cancel-button slot and "取消解绑" the
                    // confirm slot. The first lambda is the confirm listener and does nothing; the
                    // second is the cancel listener and runs the unbind. So tapping "仍要解绑"
                    // unbinds. false keeps that cancel button visible, and the last argument
                    // supplies the custom layout.
                    XPopup.Builder(this@MineFragment.context)
                        .maxWidth((ScreenUtils.getScreenWidth(this@MineFragment.context) * 0.7).toInt())
                        .asConfirm(
                            "解绑车辆后您将失去",
                            "1.优惠加油次数清零\n" +
                                    "2.无法参与邀请有奖活动\n" +
                                    "3.无法直接看到期年检日\n" +
                                    "4.无法自动关联车辆服务信息\n" +
                                    "\n" +
                                    "解绑后您可绑定其他车辆\n" +
                                    "恢复上述权益（优惠加油次数无法恢复）",
                            "仍要解绑",
                            "取消解绑",
                            {
                            },
                            {
                                // Unbinds the displayed car: the one in userInfo whose plate is
                                // licensePlate, shown in tv_mine_carnumber.
                                HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(
                                    Api::class.java
                                ).unBindCar(
                                    userInfo?.cars?.find { it?.licensePlate == userInfo?.licensePlate }?.carId.toString()
                                ).subscribeOn(Schedulers.io())
                                    .doOnSubscribe {
                                        (activity as BaseLoadingView<*>).showLoadingView()
                                    }.subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doFinally {
                                        (activity as BaseLoadingView<*>).dismissLoadingView()
                                    }.subscribe(object : CommonObserver<BaseResponse>() {
                                        // Hands the subscription to the fragment's disposables
                                        // instead of keeping it locally.
                                        override fun onSubscribe(d: Disposable) { disposables.add(d) }
                                        // Only status 200 counts as success. The panels are
                                        // switched directly here rather than through initTopView,
                                        // because userInfo is not updated and still lists the car
                                        // until the next onResume reload. The posted GetUserInfo
                                        // event is left for its subscribers to act on.
                                        override fun onSuccess(t: BaseResponse?) {
                                            if (t?.status == 200) {
                                                this@MineFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_unbind).apply {
                                                    visibility = View.VISIBLE
                                                }
                                                this@MineFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_bind_vip).apply {
                                                    visibility = View.GONE
                                                }
                                                this@MineFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_bind).apply {
                                                    visibility = View.GONE
                                                }
                                                initUnBindView()
                                                EventBus.getDefault().post(GetUserInfo())
                                            } else {
                                                (activity as BaseLoadingView<String>).inflateView(
                                                    t?.message
                                                )
                                            }
                                        }

                                        // Network or parsing failures and non-200 responses both
                                        // end in inflateView on the host activity with the message
                                        // text, which may be null.
                                        override fun onFailure(errorMsg: String?) {
                                            (activity as BaseLoadingView<String>).inflateView(
                                                errorMsg
                                            )
                                        }

                                    })
                            },
                            false,
                            R.layout.layout_dialog_common
                        ).show()
                }
            }
            // Shows the user's givingRefuelCount as text; this count appears only in the non-VIP
            // panel.
            findViewById<TextView>(R.id.tv_mine_equitynum).apply {
                text = userInfo?.givingRefuelCount.toString()
            }
            // Scans every car without stopping, so if several cars share the plate the last one's
            // inspection day wins. If none matches, the text view keeps whatever it showed before.
            userInfo?.cars?.forEach {
                if (it?.licensePlate == userInfo?.licensePlate) {
                    findViewById<TextView>(R.id.tv_mine_checkdate).apply {
                        text = it?.annualInspectDay.toString()
                    }
                }
            }
            // Entry to the VIP purchase screen from the non-VIP panel; after a purchase, the next
            // onResume can switch this view to the VIP panel.
            findViewById<ImageView>(R.id.iv_mine_joinvip).apply {
                setOnClickListener {
                    if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                    ActivityHelper.jumpToActivity(
                        activity,
                        BuyVipActivity::class.java,
                        1
                    )
                }
            }
        }
    }

    /**
     * Same shape as initBindView but fills the VIP panel's own view ids, adds the membership
     * expiry date and omits the refuel count; its unbind flow is identical.
     */
    private fun initBindVipView() {
        requireView().apply {
            findViewById<TextView>(R.id.tv_mine_carnumber_vip).apply {
                text = userInfo?.licensePlate
            }
            findViewById<TextView>(R.id.tv_mine_unbind_vip).apply {
                setOnClickListener {
                    if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                    XPopup.Builder(this@MineFragment.context)
                        .maxWidth((ScreenUtils.getScreenWidth(this@MineFragment.context) * 0.7).toInt())
                        .asConfirm(
                            "解绑车辆后您将失去",
                            "1.优惠加油次数清零\n" +
                                    "2.无法参与邀请有奖活动\n" +
                                    "3.无法直接看到期年检日\n" +
                                    "4.无法自动关联车辆服务信息\n" +
                                    "\n" +
                                    "解绑后您可绑定其他车辆\n" +
                                    "恢复上述权益（优惠加油次数无法恢复）",
                            "仍要解绑",
                            "取消解绑",
                            {
                            },
                            {
                                // Thread order in this chain: the later subscribeOn(mainThread)
                                // makes doOnSubscribe, and with it showLoadingView, run on the
                                // main thread. The earlier subscribeOn(Schedulers.io()) then moves
                                // the request itself to the io thread. observeOn brings results,
                                // doFinally and the observer callbacks back to the main thread, so
                                // dismissLoadingView runs there on both success and failure.
                                HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(
                                    Api::class.java
                                ).unBindCar(
                                    userInfo?.cars?.find { it?.licensePlate == userInfo?.licensePlate }?.carId.toString()
                                ).subscribeOn(Schedulers.io())
                                    .doOnSubscribe {
                                        (activity as BaseLoadingView<*>).showLoadingView()
                                    }.subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doFinally {
                                        (activity as BaseLoadingView<*>).dismissLoadingView()
                                    }.subscribe(object : CommonObserver<BaseResponse>() {
                                        override fun onSubscribe(d: Disposable) { disposables.add(d) }
                                        override fun onSuccess(t: BaseResponse?) {
                                            // On status 200 this ends in the same unbound-panel
                                            // state and GetUserInfo event as the non-VIP unbind.
                                            if (t?.status == 200) {
                                                this@MineFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_unbind).apply {
                                                    visibility = View.VISIBLE
                                                }
                                                this@MineFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_bind_vip).apply {
                                                    visibility = View.GONE
                                                }
                                                this@MineFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_bind).apply {
                                                    visibility = View.GONE
                                                }
                                                initUnBindView()
                                                EventBus.getDefault().post(GetUserInfo())
                                            } else {
                                                (activity as BaseLoadingView<String>).inflateView(
                                                    t?.message
                                                )
                                            }
                                        }

                                        override fun onFailure(errorMsg: String?) {
                                            (activity as BaseLoadingView<String>).inflateView(
                                                errorMsg
                                            )
                                        }

                                    })
                            },
                            false,
                            R.layout.layout_dialog_common
                        ).show()
                }
            }
            // Last matching plate wins, as in initBindView; this writes the VIP panel's own
            // inspection-date view.
            userInfo?.cars?.forEach {
                if (it?.licensePlate == userInfo?.licensePlate) {
                    findViewById<TextView>(R.id.tv_mine_checkdate_vip).apply {
                        text = it?.annualInspectDay.toString()
                    }
                }
            }
            // Skipped when vipExpiryDate is null, leaving the previous text. Otherwise DateUtils
            // formats it with FORMAT_YMD and appends " 会员到期".
            userInfo?.vipExpiryDate?.let {
                findViewById<TextView>(R.id.tv_mine_vipdate_vip).apply {
                    text = DateUtils.getTime(it, DateUtils.FORMAT_YMD) + " 会员到期"
                }
            }
            // Renewal button, opening the same purchase screen as the VIP entries elsewhere on
            // this page.
            findViewById<ImageView>(R.id.tv_mine_goon_vip).apply {
                setOnClickListener {
                    if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
                    ActivityHelper.jumpToActivity(
                        activity,
                        BuyVipActivity::class.java,
                        1
                    )
                }
            }
        }
    }
}
