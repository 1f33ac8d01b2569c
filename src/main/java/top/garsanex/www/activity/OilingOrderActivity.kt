/*
 * Drives the oiling order screen. initView reads the station id from the intent and wires the
 * map-navigation menu, and then initData loads the station details and fills the labels. A
 * successful load sets location and a default energyModel and attaches the fuel picker, gun picker
 * and commit listeners, so none of them work before it. Those listener classes read and write the
 * public fields here, and the commit listener posts them as the order. Loading goes through the
 * progress dialog in mLoadViewHelper, and errors are shown as toasts.
 */
package top.garsanex.www.activity

import android.os.Bundle
import android.view.View
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.android.synthetic.main.activity_oilingorder.*
import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.EnergyModel
import top.garsanex.www.http.entity.GreaseGun
import top.garsanex.www.http.entity.Location
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.OilingStationDetailBean
import top.garsanex.www.mvp.model.imodel.IOilingOrderModel
import top.garsanex.www.mvp.presenter.OilingOrderPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IOilingOrderPresenter
import top.garsanex.www.mvp.view.IOilingOrderView
import top.garsanex.www.utils.MapUtil

class OilingOrderActivity : MotorBaseActivity<IOilingOrderView, IOilingOrderModel, IOilingOrderPresenter>(), IOilingOrderView {
	
	/**
	 * Parsed from the string extra in initView; it stays null if the extra is missing.
	 */
	var refuelStationId: Long? = null
	/**
	 * Defaults to the first model on load and is replaced by the fuel picker; commit requires it
	 * to be non-null.
	 */
	var energyModel: EnergyModel? = null
	var totalVipPrice: BigDecimal? = null
	private var totalPrice: BigDecimal? = null
	var orderNo: String? = null
	var location: Location? = null
	/**
	 * Set by the gun picker; its id is sent as greaseGunId on commit.
	 */
	var greaseGun: GreaseGun? = null
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_oilingorder)
	}
	
	override fun createPresenter(): IOilingOrderPresenter {
		return OilingOrderPresenter()
	}
	override fun initView() {
		super.initView()
		titleBar.leftImageButton?.setOnClickListener { finish() }
		titleBar.centerTextView?.text = "订单确认"
		mLoadViewHelper = LoadViewHelper()
		val refuelStationIdStr = intent.getStringExtra("refuelStationId")
		// toLong throws NumberFormatException for a non-numeric extra; a missing extra leaves the
		// id null.
		refuelStationId = refuelStationIdStr?.toLong()
		
		tv_oiling_order_dh.setOnClickListener { v ->
			XPopup.Builder(v.context)
				.asBottomList("", arrayOf("百度地图", "高德地图", "腾讯地图"), OnSelectListener { position, _ ->
					when (position) {
						// Each map option starts navigation only when the station location has
						// both coordinates, and a tap does nothing otherwise. The destination is
						// the station's latitude, longitude and address text.
						0 -> if (location != null && location!!.latitude != null && location!!.longitude != null) {
							MapUtil.openBaiDuNavi(v.context, 0.0, 0.0, null,
								location!!.latitude!!, location!!.longitude!!, location?.location)
						}
						1 -> if (location != null && location!!.latitude != null && location!!.longitude != null) {
							MapUtil.openGaoDeNavi(v.context, 0.0, 0.0, null
								, location!!.latitude!!, location!!.longitude!!, location?.location)
						}
						2 -> if (location != null && location!!.latitude != null && location!!.longitude != null) {
							MapUtil.openTencentMap(v.context, 0.0, 0.0, null
								, location!!.latitude!!, location!!.longitude!!, location?.location)
						}
						else -> {
						}
					}
				})
				.show()
		}
	}
	
	override fun initData() {
		// The second subscribeOn makes doOnSubscribe run on the main thread, where the dialog is
		// shown, while the request itself subscribes on io.
		HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).oilingStationDetails(refuelStationId)
			?.subscribeOn(Schedulers.io())
			?.doOnSubscribe {
				showLoadingView()
			}
			?.subscribeOn(AndroidSchedulers.mainThread())
			?.observeOn(AndroidSchedulers.mainThread())
			?.doFinally {
				dismissLoadingView()
			}
			?.subscribe(
				object : CommonObserver<MotorResponse<OilingStationDetailBean>>() {
					override fun onSuccess(response: MotorResponse<OilingStationDetailBean>?) {
						if (null != response && response.status == 200) {
							val bean = response.result
							bean?.apply {
								this@OilingOrderActivity.location = this.location
								tv_oiling_order_name.text = this.name
								tv_oiling_order_address.text = this.location?.location
								// Distance is rounded to one decimal, half up, so 2.35 shows as
								// "2.4km". Without a distance the label stays empty.
								tv_oiling_order_distance.text = if (this.distance == null) {
									null
								} else {
									BigDecimal(this.distance!!)
										.setScale(1, RoundingMode.HALF_UP)
										.toString() + "km"
								}
								// energyModels
								if (!this.energyModels.isNullOrEmpty()) {
									this@OilingOrderActivity.energyModel = this.energyModels[0]
									// apply is inline, so this return leaves onSuccess itself, and
									// the gun and commit listeners below are not attached.
									if (this@OilingOrderActivity.energyModel == null) return
									if (this@OilingOrderActivity.energyModel!!.discount == null) {
										// A missing discount becomes 1.0 on the model object, so
										// the label then reads "会员1.0折".
										this@OilingOrderActivity.energyModel!!.discount = 1.0
									}
									tv_oiling_order_discount.text = "会员" + this@OilingOrderActivity.energyModel?.discount + "折"
									tv_oiling_order_price.text = "¥" + this@OilingOrderActivity.energyModel?.marketPrice
									tv_oiling_order_vipPrice.text = "非会员 " + this@OilingOrderActivity.energyModel?.price
									tv_oiling_order_model.text = this@OilingOrderActivity.energyModel?.name
									tv_oiling_order_hyj.text = this@OilingOrderActivity.energyModel?.marketPrice.toString()
									tv_oiling_order_yzj.text = this@OilingOrderActivity.energyModel?.stationPrice.toString()
									tv_oiling_order_zdj.text = this@OilingOrderActivity.energyModel?.price.toString()
									tv_oiling_order_xzyh.text = this@OilingOrderActivity.energyModel?.name
									// The fuel picker is attached only when the station has
									// models.
									tv_oiling_order_model.setOnClickListener(OilingPickerClickListener(this@OilingOrderActivity, this))
								}
								// grease gun
								tv_oiling_order_gun.setOnClickListener(OilingGreaseGunClickListener(this, this@OilingOrderActivity))
								// The summary appears only when both a gun and a model are set;
								// otherwise it is hidden and a different hint is shown.
								if (null != greaseGun && null != this@OilingOrderActivity.energyModel) {
									// 完整
									tv_oiling_order_selected.visibility = View.VISIBLE
									tv_oiling_order_selected.text = "您已选择" + greaseGun?.name + "，" + this@OilingOrderActivity.energyModel?.name
									tv_oiling_order_hint.text = "如有误，请联系加油员确定油枪和油品，并重新选择"
								} else {
									// 不完整
									tv_oiling_order_selected.visibility = View.GONE
									tv_oiling_order_hint.text = "请向加油人员确认加油枪号，选择后点击确认"
								}
								rb_oiling_order_commit.setOnClickListener(OilingCommitClickListener(this@OilingOrderActivity))
							}
						} else {
							// A null response, or one whose status is not 200, shows its message
							// as a toast.
							inflateView(response?.message)
						}
					}
					
					override fun onFailure(errorMsg: String?) {
						inflateView(errorMsg)
					}
				}
			)
	}
	
	override fun showLoadingView() {
		mLoadViewHelper?.showProgressDialog(this, "")
	}
	
	override fun dismissLoadingView() {
		mLoadViewHelper?.dismissProgressDialog()
	}
	
	override fun inflateView(data: String?) {
		showToast(data)
	}
	
	/**
	 * Runs after a gun is picked. It hides the gun1 label, shows the current model's name in the
	 * total label, writes the amount into the hidden total VIP label, and re-checks commit.
	 */
	fun initBottomView(){
		tv_oiling_order_gun1.visibility = View.GONE
		tv_oiling_order_totalPrice.visibility = View.VISIBLE
		tv_oiling_order_totalPrice.text = "已选择" + energyModel?.name
		
		tv_oiling_order_totalVipPrice.visibility = View.GONE
		tv_oiling_order_totalVipPrice.text = ("需支付：¥ $totalVipPrice")
		rb_oiling_order_commit.isChecked = true
	}
}
