/*
 * Runs a car rescue screen. It loads a banner carousel and a list of rescue items from Api, fills
 * three fixed tiles keyed by the item types BATTERY, TIRE and TRAILE, and lets the user pick one
 * and continue to ApplyRescueActivity. Data from the item request lands in the rescues field, and
 * selectType records the chosen tile; the commit button sends on the item whose type equals
 * selectType. Each tile click writes selectType before calling its set* method, because that
 * method reads selectType to choose the note while restyling all three tiles. userInfo decides
 * whether VIP prices and labels show, and request errors appear as toasts.
 */
package top.garsanex.www.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_rescue.*

import top.garsanex.www.R
import top.garsanex.www.adapter.ImageAdapter
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.BannerBean
import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.RescueItemBean
import top.garsanex.www.mvp.model.imodel.IRescueModel
import top.garsanex.www.mvp.presenter.RescuePresenter
import top.garsanex.www.mvp.presenter.ipresenter.IRescuePresenter
import top.garsanex.www.mvp.view.IRescueView
import top.garsanex.www.utils.UserUtil

/**
 * 汽车救援
 */
class RescueActivity :
    MotorBaseActivity<IRescueView, IRescueModel, IRescuePresenter>(), IRescueView {

    //救援列表
    private var rescues: List<RescueItemBean>? = null

    //选择了哪个救援类型
    private var selectType: String? = null

    //用户信息
    private var userInfo: LoginResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view properties used in this class resolve against this layout, so it has
        // to be set before any of them is touched.
        setContentView(R.layout.activity_rescue)
    }

    override fun createPresenter(): IRescuePresenter {
        // Supplies the MVP presenter that the MotorBaseActivity generic parameters expect.
        return RescuePresenter()
    }

    override fun initView() {
        super.initView()

        // Read once here; every VIP check below uses `userInfo?.vip == true`, so a null user or a
        // null vip flag is treated as non-VIP.
        userInfo = UserUtil.getUser(this)

        // Safe calls mean nothing happens if the title bar has no left button or centre text view.
        titleBar.leftImageButton?.setOnClickListener { finish() }
        titleBar.centerTextView?.setText("汽车救援")

        // Both loading calls go through this helper; showLoadingView and dismissLoadingView use
        // safe calls, so a null helper just skips the dialog.
        mLoadViewHelper = LoadViewHelper()

        // Ties the commit button's enabled state to the agreement checkbox: unchecking disables it
        // again. The state before the first toggle comes from the layout.
        cb_tongyi.setOnCheckedChangeListener { buttonView, isChecked ->
            //勾选后才能提交
            tv_rescue_commit.isEnabled = isChecked
        }

        // Sends on the loaded item whose type matches the current selection.
        tv_rescue_commit.setOnClickListener {
            // Before the item list arrives, or if it came back empty, tapping commit does nothing.
            if (rescues != null && rescues!!.isNotEmpty()) {
                for (rescue in rescues!!) {
                    // A launch happens for each item whose type equals selectType. If no item
                    // matches, for example when selectType is still null, no screen opens.
                    if (rescue?.type == selectType) {
                        //申请救援,跳转到申请救援页面
                        ActivityHelper.jumpToActivityWithBundle(
                            this,
                            ApplyRescueActivity::class.java,
                            Bundle().apply {
                                // The item travels under the key "rescueItemBean", so the
                                // receiving screen must read that same key. putSerializable
                                // accepts it only because RescueItemBean is Serializable.
                                putSerializable("rescueItemBean", rescue)
                            },
                            1
                        )
                    }
                }
            }
        }

        //电池点击
        ll_rescue_battery.setOnClickListener {
            // selectType must be set before setBattery runs, because setBattery looks up the note
            // by selectType and not by a fixed type.
            selectType = "BATTERY"
            setBattery()
        }

        //轮胎点击
        ll_rescue_tire.setOnClickListener {
            // Same order as the battery tile: select first, then restyle, so setTire shows the
            // TIRE note.
            selectType = "TIRE"
            setTire()
        }

        //拖车点击
        ll_rescue_traile.setOnClickListener {
            // Same order again; setTraile shows the note of the item whose type is TRAILE.
            selectType = "TRAILE"
            setTraile()
        }


    }

    /**
     * Starts two independent requests, banners and rescue items. Both drive the same progress
     * dialog, and each doFinally dismisses it when its own request ends.
     */
    override fun initData() {
        //轮播图列表
        HttpUtils.getInstance().ConfigGlobalHttpUtils()
            .createService(Api::class.java)
            .rescueBanners()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoadingView() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { dismissLoadingView() }
            .subscribe(object : CommonObserver<MotorResponse<List<BannerBean>>>() {
                override fun onSuccess(response: MotorResponse<List<BannerBean>>?) {

                    // Only status 200 counts as success; any other status, or a null response,
                    // shows the server message as a toast.
                    if (response != null && response.status == 200) {
                        // The result is cast to ArrayList for ImageAdapter, and the banner is
                        // bound to this activity's lifecycle, with a CircleIndicator added.
                        val banners = response.result

                        (banner as Banner<BannerBean?, ImageAdapter>).setAdapter(
                            ImageAdapter(
                                this@RescueActivity,
                                banners as ArrayList<BannerBean>?
                            )
                        )
                            .addBannerLifecycleObserver(this@RescueActivity)//添加生命周期观察者
                            .setIndicator(CircleIndicator(this@RescueActivity))//设置指示器(可选)

                    } else {
                        // A null response gives a null message here, so the toast text is whatever
                        // showToast does with null.
                        inflateView(response?.message)
                    }

                }

                override fun onFailure(errorMsg: String?) {
                    // Network or parse failures are reported the same way as a non-200 status.
                    inflateView(errorMsg)
                }
            })


        //救援列表
        HttpUtils.getInstance().ConfigGlobalHttpUtils()
            .createService(Api::class.java)
            .rescueItems()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showLoadingView() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { dismissLoadingView() }
            .subscribe(object : CommonObserver<MotorResponse<List<RescueItemBean>>>() {
                // Runs on the main thread because of observeOn, so it can write to the views
                // directly.
                override fun onSuccess(response: MotorResponse<List<RescueItemBean>>?) {

                    // On success the selection resets to BATTERY and the battery styling is
                    // applied before the tiles are filled. setBattery then finds the battery note
                    // in the list just stored.
                    if (response != null && response.status == 200) {
                        //赋值救援列表
                        rescues = response.result

                        //默认选择电池救援
                        selectType = "BATTERY"
                        //设置电池救援的样式
                        setBattery()

                        if (rescues != null && rescues!!.isNotEmpty()) {
                            for (rescue in rescues!!) {
                                // Item types other than the three listed are ignored. If the list
                                // has no item of a given type, that tile keeps the text from the
                                // layout.
                                when (rescue?.type) {
                                    "BATTERY" -> {
                                        tv_rescue_battery.text = rescue.name
                                        tv_rescue_batteryBuyVip.text =
                                            "开通会员以${rescue.marketPrice}元享受该服务"
                                        // VIP users see marketPrice and other users see price. For
                                        // example, with price 100 and marketPrice 80 a VIP user
                                        // sees "￥80", a non-VIP user sees "￥100", and the buy-VIP
                                        // line reads "开通会员以80元享受该服务".
                                        tv_rescue_batteryPrice.text =
                                            "￥" + if (userInfo?.vip == true) rescue.marketPrice else rescue.price
                                    }

                                    "TIRE" -> {
                                        tv_rescue_tire.text = rescue.name
                                        tv_rescue_tireBuyVip.text =
                                            "开通会员以${rescue.marketPrice}元享受该服务"
                                        // Same pricing rule as the battery tile: marketPrice for
                                        // VIP users, price otherwise.
                                        tv_rescue_tirePrice.text =
                                            "￥" + if (userInfo?.vip == true) rescue.marketPrice else rescue.price
                                    }

                                    "TRAILE" -> {
                                        tv_rescue_traile.text = rescue.name
                                        tv_rescue_traileBuyVip.text =
                                            "开通会员以${rescue.marketPrice}元享受该服务"
                                        // Same pricing rule, plus the suffix "起", so with
                                        // marketPrice 80 a VIP user sees "￥80起".
                                        tv_rescue_trailePrice.text =
                                            "￥" + (if (userInfo?.vip == true) rescue.marketPrice else rescue.price) + "起"
                                    }
                                }
                            }
                        }

                        //根据传入的救援类型选中对应项
                        if (intent != null && intent.hasExtra("rescueType")) {
                            // An extra "rescueType" overrides the BATTERY default. Values other
                            // than the three known types leave battery selected.
                            val rescueType = intent?.getStringExtra("rescueType")

                            when (rescueType) {
                                "BATTERY" -> {
                                    // callOnClick runs the tile's click listener, which sets
                                    // selectType and restyles the tiles, just as a user tap would.
                                    ll_rescue_battery.callOnClick()
                                }

                                "TIRE" -> {
                                    ll_rescue_tire.callOnClick()
                                }

                                "TRAILE" -> {
                                    ll_rescue_traile.callOnClick()
                                }
                            }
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
        // Called from doFinally of each request, whether it succeeded or failed.
        mLoadViewHelper?.dismissProgressDialog()
    }

    override fun inflateView(data: String?) {
        // All error and status messages on this screen go to a toast through this method.
        showToast(data)
    }

    override fun showLoadingView() {
        // The dialog is shown with an empty message.
        mLoadViewHelper?.showProgressDialog(this, "")
    }

    /**
     * 设置电池救援的样式
     */
    fun setBattery() {
        // Shows the note of the item whose type equals selectType. If several items match, the
        // last one wins; if none match, the note keeps its old text.
        if (rescues != null && rescues!!.isNotEmpty()) {
            for (rescue in rescues!!) {
                if (rescue?.type == selectType) {
                    tv_rescue_note.text = rescue?.note
                }
            }
        }

        // The chosen tile gets the blue drawable, white title and a visible selection icon. The
        // other two tiles below get the white drawable, a black title and a hidden icon.
        ll_rescue_battery.setBackgroundResource(R.drawable.shape_btn_solid_blue_r20_bg)
        tv_rescue_battery.setTextColor(Color.parseColor("#ffffffff"))
        iv_rescue_battery_selected.visibility = View.VISIBLE
        // For VIP users the VIP label shows and the buy-VIP prompt hides; for others it is the
        // reverse. On the chosen tile all these texts are white.
        if (userInfo?.vip == true) {
            tv_rescue_batteryPrice.setTextColor(
                Color.parseColor("#ffffffff")
            )
            tv_rescue_batteryVip.visibility = View.VISIBLE
            tv_rescue_batteryBuyVip.visibility = View.GONE
            tv_rescue_batteryVip.setTextColor(
                Color.parseColor("#ffffffff")
            )
        } else {
            tv_rescue_batteryPrice.setTextColor(
                Color.parseColor("#ffffffff")
            )
            tv_rescue_batteryVip.visibility = View.GONE
            tv_rescue_batteryBuyVip.visibility = View.VISIBLE
            tv_rescue_batteryBuyVip.setTextColor(
                Color.parseColor("#ffffffff")
            )
        }

        ll_rescue_tire.setBackgroundResource(R.drawable.shape_btn_solid_white_r20_bg)
        tv_rescue_tire.setTextColor(Color.parseColor("#ff000000"))
        iv_rescue_tire_selected.visibility = View.GONE
        if (userInfo?.vip == true) {
            // On tiles that are not chosen, VIP users see price and VIP label in #ffed663a.
            tv_rescue_tirePrice.setTextColor(
                Color.parseColor("#ffed663a")
            )
            tv_rescue_tireVip.visibility = View.VISIBLE
            tv_rescue_tireBuyVip.visibility = View.GONE
            tv_rescue_tireVip.setTextColor(
                Color.parseColor("#ffed663a")
            )
        } else {
            // On tiles that are not chosen, non-VIP users see a black price and the buy-VIP prompt
            // in #ffd0021b.
            tv_rescue_tirePrice.setTextColor(
                Color.parseColor("#ff000000")
            )
            tv_rescue_tireVip.visibility = View.GONE
            tv_rescue_tireBuyVip.visibility = View.VISIBLE
            tv_rescue_tireBuyVip.setTextColor(
                Color.parseColor("#ffd0021b")
            )
        }

        ll_rescue_traile.setBackgroundResource(R.drawable.shape_btn_solid_white_r20_bg)
        tv_rescue_traile.setTextColor(Color.parseColor("#ff000000"))
        iv_rescue_traile_selected.visibility = View.GONE
        if (userInfo?.vip == true) {
            tv_rescue_trailePrice.setTextColor(
                Color.parseColor("#ffed663a")
            )
            tv_rescue_traileVip.visibility = View.VISIBLE
            tv_rescue_traileBuyVip.visibility = View.GONE
            tv_rescue_traileVip.setTextColor(
                Color.parseColor("#ffed663a")
            )
        } else {
            tv_rescue_trailePrice.setTextColor(
                Color.parseColor("#ff000000")
            )
            tv_rescue_traileVip.visibility = View.GONE
            tv_rescue_traileBuyVip.visibility = View.VISIBLE
            tv_rescue_traileBuyVip.setTextColor(
                Color.parseColor("#ffd0021b")
            )
        }

    }


    /**
     * 设置轮胎救援的样式
     */
    fun setTire() {
        // Same note lookup as in setBattery, so it relies on selectType being TIRE when this is
        // called from the tile click.
        if (rescues != null && rescues!!.isNotEmpty()) {
            for (rescue in rescues!!) {
                if (rescue?.type == selectType) {
                    tv_rescue_note.text = rescue?.note
                }
            }
        }

        // The battery tile is not chosen here, so it gets the same styling setBattery gives the
        // tile that is not chosen.
        ll_rescue_battery.setBackgroundResource(R.drawable.shape_btn_solid_white_r20_bg)
        tv_rescue_battery.setTextColor(Color.parseColor("#ff000000"))
        iv_rescue_battery_selected.visibility = View.GONE
        if (userInfo?.vip == true) {
            tv_rescue_batteryPrice.setTextColor(
                Color.parseColor("#ffed663a")
            )
            tv_rescue_batteryVip.visibility = View.VISIBLE
            tv_rescue_batteryBuyVip.visibility = View.GONE
            tv_rescue_batteryVip.setTextColor(
                Color.parseColor("#ffed663a")
            )
        } else {
            tv_rescue_batteryPrice.setTextColor(
                Color.parseColor("#ff000000")
            )
            tv_rescue_batteryVip.visibility = View.GONE
            tv_rescue_batteryBuyVip.visibility = View.VISIBLE
            tv_rescue_batteryBuyVip.setTextColor(
                Color.parseColor("#ffd0021b")
            )
        }

        // The tire tile becomes the chosen one: blue drawable, white texts and a visible selection
        // icon.
        ll_rescue_tire.setBackgroundResource(R.drawable.shape_btn_solid_blue_r20_bg)
        tv_rescue_tire.setTextColor(Color.parseColor("#ffffffff"))
        iv_rescue_tire_selected.visibility = View.VISIBLE
        if (userInfo?.vip == true) {
            tv_rescue_tirePrice.setTextColor(
                Color.parseColor("#ffffffff")
            )
            tv_rescue_tireVip.visibility = View.VISIBLE
            tv_rescue_tireBuyVip.visibility = View.GONE
            tv_rescue_tireVip.setTextColor(
                Color.parseColor("#ffffffff")
            )
        } else {
            tv_rescue_tirePrice.setTextColor(
                Color.parseColor("#ffffffff")
            )
            tv_rescue_tireVip.visibility = View.GONE
            tv_rescue_tireBuyVip.visibility = View.VISIBLE
            tv_rescue_tireBuyVip.setTextColor(
                Color.parseColor("#ffffffff")
            )
        }

        ll_rescue_traile.setBackgroundResource(R.drawable.shape_btn_solid_white_r20_bg)
        tv_rescue_traile.setTextColor(Color.parseColor("#ff000000"))
        iv_rescue_traile_selected.visibility = View.GONE
        if (userInfo?.vip == true) {
            tv_rescue_trailePrice.setTextColor(
                Color.parseColor("#ffed663a")
            )
            tv_rescue_traileVip.visibility = View.VISIBLE
            tv_rescue_traileBuyVip.visibility = View.GONE
            tv_rescue_traileVip.setTextColor(
                Color.parseColor("#ffed663a")
            )
        } else {
            tv_rescue_trailePrice.setTextColor(
                Color.parseColor("#ff000000")
            )
            tv_rescue_traileVip.visibility = View.GONE
            tv_rescue_traileBuyVip.visibility = View.VISIBLE
            tv_rescue_traileBuyVip.setTextColor(
                Color.parseColor("#ffd0021b")
            )
        }

    }

    /**
     * 设置拖车的样式
     */
    fun setTraile() {
        // Same note lookup again, driven by selectType rather than by the TRAILE type.
        if (rescues != null && rescues!!.isNotEmpty()) {
            for (rescue in rescues!!) {
                if (rescue?.type == selectType) {
                    tv_rescue_note.text = rescue?.note
                }
            }
        }
        // Battery and tire both get the styling for tiles that are not chosen, VIP or not.
        ll_rescue_battery.setBackgroundResource(R.drawable.shape_btn_solid_white_r20_bg)
        tv_rescue_battery.setTextColor(Color.parseColor("#ff000000"))
        iv_rescue_battery_selected.visibility = View.GONE
        if (userInfo?.vip == true) {
            tv_rescue_batteryPrice.setTextColor(
                Color.parseColor("#ffed663a")
            )
            tv_rescue_batteryVip.visibility = View.VISIBLE
            tv_rescue_batteryBuyVip.visibility = View.GONE
            tv_rescue_batteryVip.setTextColor(
                Color.parseColor("#ffed663a")
            )
        } else {
            tv_rescue_batteryPrice.setTextColor(
                Color.parseColor("#ff000000")
            )
            tv_rescue_batteryVip.visibility = View.GONE
            tv_rescue_batteryBuyVip.visibility = View.VISIBLE
            tv_rescue_batteryBuyVip.setTextColor(
                Color.parseColor("#ffd0021b")
            )
        }

        ll_rescue_tire.setBackgroundResource(R.drawable.shape_btn_solid_white_r20_bg)
        tv_rescue_tire.setTextColor(Color.parseColor("#ff000000"))
        iv_rescue_tire_selected.visibility = View.GONE
        if (userInfo?.vip == true) {
            tv_rescue_tirePrice.setTextColor(
                Color.parseColor("#ffed663a")
            )
            tv_rescue_tireVip.visibility = View.VISIBLE
            tv_rescue_tireBuyVip.visibility = View.GONE
            tv_rescue_tireVip.setTextColor(
                Color.parseColor("#ffed663a")
            )
        } else {
            tv_rescue_tirePrice.setTextColor(
                Color.parseColor("#ff000000")
            )
            tv_rescue_tireVip.visibility = View.GONE
            tv_rescue_tireBuyVip.visibility = View.VISIBLE
            tv_rescue_tireBuyVip.setTextColor(
                Color.parseColor("#ffd0021b")
            )
        }

        // The trailer tile becomes the chosen one, with the same white-on-blue styling the other
        // set* methods give their own tile.
        ll_rescue_traile.setBackgroundResource(R.drawable.shape_btn_solid_blue_r20_bg)
        tv_rescue_traile.setTextColor(Color.parseColor("#ffffffff"))
        iv_rescue_traile_selected.visibility = View.VISIBLE
        if (userInfo?.vip == true) {
            tv_rescue_trailePrice.setTextColor(
                Color.parseColor("#ffffffff")
            )
            tv_rescue_traileVip.visibility = View.VISIBLE
            tv_rescue_traileBuyVip.visibility = View.GONE
            tv_rescue_traileVip.setTextColor(
                Color.parseColor("#ffffffff")
            )
        } else {
            // Non-VIP users get white price and prompt text on the chosen tile, in place of the
            // #ffd0021b prompt colour used on the other tiles.
            tv_rescue_trailePrice.setTextColor(
                Color.parseColor("#ffffffff")
            )
            tv_rescue_traileVip.visibility = View.GONE
            tv_rescue_traileBuyVip.visibility = View.VISIBLE
            tv_rescue_traileBuyVip.setTextColor(
                Color.parseColor("#ffffffff")
            )
        }

    }

}
