/*
 * Shows the membership plans fetched from the server and creates an order for the plan the user
 * picks. initData requests the plan list, binds up to four entries to the four cards and
 * preselects the first one. Each card's click handler replaces the shared vipBean and moves the
 * highlight. The buy button in initView reads vipBean and posts an order request; on a 200 status
 * it opens a ZhifuDialog with the returned order id, and a result code of 0 posts GetUserInfo on
 * EventBus. Error statuses and request failures go to inflateView as a toast, and both requests
 * show and hide the progress dialog through mLoadViewHelper.
 */
package top.garsanex.www.activity

import android.graphics.Paint
import android.os.Bundle
import android.view.View

import com.google.gson.Gson
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.imagepicker.imageloader.GlideImageLoader
import com.gardalix.payutil.widget.ZhifuDialog
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_buyvip.*

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.EventBus

import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.events.GetUserInfo
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.VipBean
import top.garsanex.www.mvp.model.imodel.IBuyVipModel
import top.garsanex.www.mvp.presenter.BuyVipPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IBuyVipPresenter
import top.garsanex.www.mvp.view.IBuyVipView
import top.garsanex.www.utils.UserUtil

/**
 * MVP screen whose presenter comes from createPresenter, although both network calls here go
 * straight to Api through HttpUtils.
 */
class BuyVipActivity : MotorBaseActivity<IBuyVipView, IBuyVipModel, IBuyVipPresenter>(), IBuyVipView  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buyvip)
    }

    override fun createPresenter(): IBuyVipPresenter {
        return BuyVipPresenter()
    }

    /**
     * Plan the buy button will order. It stays null until the plan list has loaded its first
     * entry, and until then buy clicks do nothing.
     */
    var vipBean:VipBean?=null
    override fun initView() {
        super.initView()
        mLoadViewHelper = LoadViewHelper()

        titleBar.leftImageButton?.setOnClickListener { finish() }
        titleBar.centerTextView?.text = "购买会员"


        // Fills the header from the stored user: the plate text, and the first car's brand passed
        // as the image source for tv_buyvip_carImg.
        val login_result = UserUtil.getUser(this)
        tv_buyvip_car.text = login_result.licensePlate
        // Guards the [0] index, so a null or empty car list loads no image.
        if(!login_result.cars.isNullOrEmpty()) {
            GlideImageLoader().loadImage(this, tv_buyvip_carImg, login_result.cars!![0]?.brand)
        }

        tv_bug_vip.setOnClickListener {
            // Returns early when AntiShakeUtils reports the click invalid, so those taps create no
            // order.
            if (AntiShakeUtils.isInvalidClick(it))return@setOnClickListener
            if(vipBean!=null) {
                // A selected plan without a marketPrice also sends nothing.
                val marketPrice = vipBean?.marketPrice ?: return@setOnClickListener
                // The price must parse as a float or toFloat throws. For example, "99.00" gives
                // 99.0f, which only feeds setPaymentAmount, while the order body carries the
                // original string.
                val fl = marketPrice.toFloat()
                var params = HashMap<String, Any?>()
                params["amount"] = vipBean?.marketPrice
                var orderItems: MutableList<HashMap<String, Any?>> = java.util.ArrayList()
                orderItems.add(HashMap<String, Any?>().apply {
                    put("skuNo", vipBean?.skuNo)
                })
                params["orderItems"] = orderItems
                params["orderType"] = "VIP_CARD"
                // Produces a body like
                // {"amount":"99.00","orderItems":[{"skuNo":"..."}],"orderType":"VIP_CARD"}. Gson
                // drops null values by default, so a null skuNo leaves an empty item object.
                val requestBody = Gson().toJson(params)
                    .toRequestBody("application/json".toMediaType())
                // The request runs on the io scheduler. The second subscribeOn moves the
                // doOnSubscribe callback to the main thread, so showLoadingView touches the UI
                // there, and doFinally hides the dialog after success, error or disposal.
                HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java)
                    .createOrder(requestBody)
                    ?.subscribeOn(Schedulers.io())
                    ?.doOnSubscribe(Consumer<Disposable> { showLoadingView() })
                    ?.subscribeOn(AndroidSchedulers.mainThread())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.doFinally(Action { dismissLoadingView() })
                    ?.subscribe(object : CommonObserver<MotorResponse<String>>() {
                        override fun onSuccess(response: MotorResponse<String>?) {
                            // Only status 200 counts as success; the result string is then used as
                            // the order id.
                            if (response?.status == 200) {
                                var orderId = response?.result
                                // The float from above is the amount handed to the dialog, so it
                                // must be computed before the request, while vipBean is the plan
                                // that was ordered.
                                ZhifuDialog(this@BuyVipActivity).setPaymentAmount(fl)
                                    .setOrderId(orderId)
                                    .setOnPayResultListener(object : ZhifuDialog.OnPayResultListener {
                                        override fun onResult(code: Int, msg: String?) {
                                            // Only code 0 is handled: it toasts and posts
                                            // GetUserInfo so subscribers can refresh the user. Any
                                            // other code is ignored without a message.
                                            if (code == 0) {
                                                showToast("支付成功")
                                                EventBus.getDefault().post(GetUserInfo())
                                            }
                                        }
                                    })
                                    .show()
                            } else {
                                // A non-200 status shows the server's message as a toast.
                                inflateView(response?.message)
                            }
                        }


                        // Transport or parsing failures arrive here with CommonObserver's message.
                        override fun onFailure(errorMsg: String?) {
                            inflateView(errorMsg)
                        }

                    })

            }
        }
    }

    /**
     * Loads the plans once, and all card handlers are bound inside this response, so until it
     * arrives the cards do nothing.
     */
    override fun initData() {

        // Same scheduler arrangement as the order request: the network call runs on io, and the
        // loading view is shown and hidden on the main thread.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java)
            .vips()
            ?.subscribeOn(Schedulers.io())
            ?.doOnSubscribe(Consumer<Disposable> { showLoadingView() })
            ?.subscribeOn(AndroidSchedulers.mainThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally(Action { dismissLoadingView() })
            ?.subscribe(object : CommonObserver<MotorResponse<List<VipBean>>>() {
                override fun onSuccess(response: MotorResponse<List<VipBean>>?) {
                    if (response?.status == 200) {
                        val value = response?.result
                        // A null result leaves the cards exactly as the layout defines them.
                        if(value!=null) {
                            for (i in value) {
                                // The position from indexOf picks the card: positions 0 to 3 map
                                // to cards 1 to 4. Entries after the fourth are ignored, and a
                                // list shorter than four leaves the remaining cards without a
                                // handler.
                                if(value.indexOf(i)==0) {
                                    // The first entry becomes the default selection, and its price
                                    // is put on the button before any tap.
                                    vipBean=i
                                    cl_buy_vip_1.setBackgroundResource(R.drawable.shape_cl_solid_yellow_r10_bg)
                                    // Each card handler resets all four backgrounds and highlights
                                    // only its own, so one card appears selected at a time. It
                                    // also rewrites the button text with that plan's price and
                                    // period label.
                                    cl_buy_vip_1.setOnClickListener {
                                        vipBean=i
                                        cl_buy_vip_1.setBackgroundResource(R.drawable.shape_cl_solid_yellow_r10_bg)
                                        cl_buy_vip_2.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                        cl_buy_vip_3.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                        cl_buy_vip_4.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                        tv_bug_vip.text = "立即购买 ¥${i?.marketPrice} 月卡会员"
                                    }
                                    tv_buyvip_name1.text = i?.name
                                    // A newbie plan shows newbiePrice with the struck-through
                                    // original price, while other plans show marketPrice and the
                                    // slogan. Only the first card has this newbie handling.
                                    if(i?.newbie==true) {
                                        iv_newbie.visibility = View.VISIBLE
                                        tv_buyvip_slogan.visibility = View.GONE
                                        tv_buyvip_oldprice1.visibility = View.VISIBLE
                                        tv_buyvip_price1.text = i.newbiePrice
                                    }else{
                                        iv_newbie.visibility = View.GONE
                                        tv_buyvip_slogan.visibility = View.VISIBLE
                                        tv_buyvip_oldprice1.visibility = View.GONE
                                        tv_buyvip_price1.text = i?.marketPrice
                                    }
                                    tv_buyvip_oldprice1.text = i?.price
                                    // setFlags replaces the existing paint flags with the
                                    // strike-through flag alone.
                                    tv_buyvip_oldprice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                                    tv_bug_vip.text = "立即购买 ¥${i?.marketPrice} 月卡会员"
                                }else if(value.indexOf(i)==1){
                                    cl_buy_vip_2.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                    cl_buy_vip_2.setOnClickListener {
                                        vipBean=i
                                        cl_buy_vip_1.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                        cl_buy_vip_2.setBackgroundResource(R.drawable.shape_cl_solid_yellow_r10_bg)
                                        cl_buy_vip_3.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                        cl_buy_vip_4.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                        tv_bug_vip.text = "立即购买 ¥${i?.marketPrice} 季卡会员"
                                    }
                                    tv_buyvip_name2.text = i?.name
                                    tv_buyvip_price2.text = i?.marketPrice
                                }else if(value.indexOf(i)==2){
                                    cl_buy_vip_3.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                    cl_buy_vip_3.setOnClickListener {
                                        vipBean=i
                                        cl_buy_vip_1.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                        cl_buy_vip_2.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                        cl_buy_vip_3.setBackgroundResource(R.drawable.shape_cl_solid_yellow_r10_bg)
                                        cl_buy_vip_4.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                        tv_bug_vip.text = "立即购买 ¥${i?.marketPrice} 半年卡会员"
                                    }
                                    tv_buyvip_name3.text = i?.name
                                    tv_buyvip_price3.text = i?.marketPrice
                                }else if(value.indexOf(i)==3){
                                    cl_buy_vip_4.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                    cl_buy_vip_4.setOnClickListener {
                                        vipBean=i
                                        cl_buy_vip_1.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                        cl_buy_vip_2.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                        cl_buy_vip_3.setBackgroundResource(R.drawable.shape_cl_solid_white_r10_bg)
                                        cl_buy_vip_4.setBackgroundResource(R.drawable.shape_cl_solid_yellow_r10_bg)
                                        tv_bug_vip.text = "立即购买 ¥${i?.marketPrice} 年卡会员"
                                    }
                                    tv_buyvip_name4.text = i?.name
                                    tv_buyvip_price4.text = i?.marketPrice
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

    /**
     * The progress dialog is shown with an empty message.
     */
    override fun showLoadingView() {
        mLoadViewHelper?.showProgressDialog(this, "")
    }

    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    /**
     * Every error path surfaces only as a toast; the screen state is left unchanged.
     */
    override fun inflateView(data: String?) {
        showToast(data)
    }

}
