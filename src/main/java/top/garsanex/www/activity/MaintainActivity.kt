/*
 * Shows one service package, either maintenance or car wash depending on the orderType extra, lets
 * the user order and pay for it, and lists nearby stores that offer it. initView reads the intent
 * extras and the saved location, then sets up the store list and the commit button. initData loads
 * the package for skuNo, replaces skuNo with the server's value, and then calls queryStore for the
 * first page. Refresh and load-more both reuse queryStore, and the shared pageNum and isLoadMore
 * fields decide whether results replace the list or extend it. Commit creates an order from the
 * loaded package and opens a payment dialog for the returned order id.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.payutil.widget.ZhifuDialog
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import com.gardalix.rxhttputils.utils.Base64Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_maintain.*

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import top.garsanex.www.R
import top.garsanex.www.adapter.MaintainAdapter
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.MaintainBean
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.PageBean
import top.garsanex.www.http.entity.Store
import top.garsanex.www.mvp.model.imodel.IMaintainModel
import top.garsanex.www.mvp.presenter.MaintainPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IMaintainPresenter
import top.garsanex.www.mvp.view.IMaintainView
import top.garsanex.www.utils.UserUtil

class MaintainActivity : MotorBaseActivity<IMaintainView, IMaintainModel, IMaintainPresenter>(),
  IMaintainView,
  OnRefreshLoadMoreListener {
  private var adapter: MaintainAdapter? = null
  /**
   * Stays null until initData succeeds, so pressing commit before the package has loaded does
   * nothing.
   */
  private var maintainBean: MaintainBean? = null
  /**
   * The adapter holds this same list instance, so queryStore clears it and appends to it in place
   * rather than assigning a new list.
   */
  private var data: MutableList<Store>? = null
  /**
   * Set by onRefresh and onLoadMore before each queryStore call; the callback reads it to choose
   * between replacing and appending, and to decide whether to roll back pageNum.
   */
  private var isLoadMore = false
  /**
   * One-based page number sent to maintainStore, which requests four stores per page.
   */
  private var pageNum = 1
  private var province: String? = null
  private var city: String? = null
  private var district: String? = null

  var skuNo: String? = null
  /**
   * Any value other than "MAINTAIN" takes the car wash branch in initView and is still sent
   * unchanged as orderType in createOrder.
   */
  var orderType = "MAINTAIN"
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_maintain)
  }

  override fun createPresenter(): IMaintainPresenter {
    return MaintainPresenter()
  }

  override fun initView() {
    super.initView()
    titleBar.leftImageButton?.setOnClickListener { finish() }
    titleBar.centerTextView?.text = "保养"
    mLoadViewHelper = LoadViewHelper()
    if (intent != null && intent.hasExtra("skuNo")) {
      skuNo = intent?.getStringExtra("skuNo")
    }
    if (intent != null && intent.hasExtra("orderType")) {
      intent?.getStringExtra("orderType")?.let {
        orderType = it
      }
    }
    // With no extras, the screen shows the maintenance title and skuNo falls back to "M001"; any
    // other orderType shows the car wash title and falls back to "M002", so skuNo is never empty
    // after this step.
    if (orderType == "MAINTAIN") {
      titleBar.centerTextView?.text = "保养"
      if (skuNo.isNullOrEmpty()) {
        skuNo = "M001"
      }
    } else {
      titleBar.centerTextView?.text = "洗车"
      if (skuNo.isNullOrEmpty()) {
        skuNo = "M002"
      }
    }
    val jsonParser = JsonParser()
    // The saved location is Base64-encoded JSON; it is decoded, parsed, and must contain province,
    // city and district as string fields, which every store query sends.
    val jsonLocation = jsonParser.parse(String(Base64Utils.decode(UserUtil.getLocation(this)))).asJsonObject
     province = jsonLocation["province"].asString
    city = jsonLocation["city"].asString
    district = jsonLocation["district"].asString
    smartRefreshLayout.setOnRefreshLoadMoreListener(this)
    data = mutableListOf()
    // The adapter is built on the data list so that in-place changes followed by
    // notifyDataSetChanged redraw the rows.
    adapter = MaintainAdapter(data, null, R.layout.layout_item_maintain)
    adapter?.setMOnItemClickListener(object : BaseAdapter.OnItemClickListener {
      override fun onItemClick(v: View, position: Int) {
      }

    })
    rv_maintain.adapter = adapter
    rv_maintain.layoutManager = LinearLayoutManager(this)
    tv_maintain_bottom_commit.setOnClickListener {
      if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
      if (maintainBean != null) {
        // If marketPrice is null the click is ignored; otherwise it becomes the dialog amount when
        // payNum is null.
        val otherPay = maintainBean?.marketPrice?.toFloat() ?: return@setOnClickListener
        val urlMap: MutableMap<String, Any?> = HashMap()
        val isMember = maintainBean?.vip == true
        // Non-members pay price and members pay marketPrice; for example, with price 199 and
        // marketPrice 99, a non-member is charged 199 and a member 99.
        val payNum = if (!isMember) {
          maintainBean?.price
        } else {
          maintainBean?.marketPrice
        }
        urlMap["amount"] = payNum
        val items: MutableList<MutableMap<String, Any?>> = ArrayList()
        val skuList: MutableMap<String, Any?> = HashMap()
        skuList["skuNo"] = maintainBean?.skuNo
        items.add(skuList)
        urlMap["orderItems"] = items
        urlMap["orderType"] = orderType
        // The body has the form {"amount": payNum, "orderItems": [{"skuNo": ...}], "orderType":
        // ...} with a single order item.
        val postBody: RequestBody = Gson().toJson(urlMap).toRequestBody("application/json".toMediaType())
        val call = HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(
          Api::class.java
        ).createOrder(postBody)
        // The loading dialog opens on subscribe, and doFinally closes it after both success and
        // failure.
        call
          ?.subscribeOn(Schedulers.io())
          ?.doOnSubscribe { showLoadingView() }
          ?.subscribeOn(AndroidSchedulers.mainThread())
          ?.observeOn(AndroidSchedulers.mainThread())
          ?.doFinally { dismissLoadingView() }
          ?.subscribe(object : CommonObserver<MotorResponse<String?>?>() {
            override fun onSuccess(t: MotorResponse<String?>?) {
              // Status 200 means the order exists and result holds its id; only payType 0 from the
              // dialog shows the success toast.
              if (t?.status == 200) {
                val orderId: String? = t.result
                val displayDialog = ZhifuDialog(this@MaintainActivity)
                displayDialog.setPaymentAmount(payNum?.toFloat() ?: otherPay)
                    .setOrderId(orderId).setOnPayResultListener { payType, orderId ->
                      if (payType == 0) {
                        showToast("支付成功")
                      }
                    }.show()
              } else {
                // Any non-200 response is shown to the user as a toast built from the server
                // message.
                inflateView(t?.message)
              }
            }

            override fun onFailure(error: String?) {
              inflateView(error)
            }

          })
      }
    }
  }

  override fun initData() {
    // An empty skuNo is sent as null instead of an empty string.
    val call =
      HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java)
          .maintainCard(if ("" == skuNo) null else skuNo)
    call
      ?.subscribeOn(Schedulers.io())
      ?.doOnSubscribe { showLoadingView() }
      ?.subscribeOn(AndroidSchedulers.mainThread())
      ?.observeOn(AndroidSchedulers.mainThread())
      ?.doFinally { dismissLoadingView() }
      ?.subscribe(object : CommonObserver<MotorResponse<MaintainBean?>?>() {
        override fun onSuccess(t: MotorResponse<MaintainBean?>?) {
          if (t?.status == 200) {
            t.result?.let {
              maintainBean = it
              tv_maintain_name.text = it.name
              // Members see only the marketPrice line, marked as the member price; non-members see
              // price together with a prompt that membership lowers it to marketPrice.
              if (it.vip == true) {
                tv_maintain_VipPrice.visibility = View.INVISIBLE
                tv_maintain_price.visibility = View.VISIBLE
                tv_maintain_remake.visibility = View.INVISIBLE
                tv_maintain_price.text = "¥" + it.marketPrice + " （会员价）"
                tv_maintain_bottom_price.text = "¥" + it.marketPrice
                tv_maintain_bottom_remake.text = "会员价"
              } else {
                tv_maintain_VipPrice.visibility = View.VISIBLE
                tv_maintain_price.visibility = View.INVISIBLE
                tv_maintain_remake.visibility = View.VISIBLE
                tv_maintain_VipPrice.text = "¥" + it.price + " （非会员）"
                tv_maintain_remake.text = "开通会员可以" + it.marketPrice + "元享有"
                tv_maintain_bottom_price.text = "¥" + it.price
                tv_maintain_bottom_remake.text = "开通会员可以" + it.marketPrice + "元享有"
              }
              tv_maintain_equity.text = "随时退 过期退"
              tv_maintain_note.text = Html.fromHtml(it.inform, Html.FROM_HTML_MODE_LEGACY)
              // skuNo takes the server's value so that queryStore and the store list screen both
              // use the loaded package's sku.
              skuNo = it.skuNo
              // Store loading starts here, after the package has loaded, with the initial pageNum
              // of 1 and isLoadMore false.
              queryStore()
              // The more-stores link is wired only after a successful load and passes the current
              // skuNo and orderType on to MaintainStoreActivity.
              tv_home_moduleMore.setOnClickListener {
                val intent = Intent()
                intent.setClass(this@MaintainActivity, MaintainStoreActivity::class.java)
                intent.putExtra("skuNo", skuNo)
                intent.putExtra("orderType", orderType)
                startActivity(intent)
                ActivityHelper.anim(this@MaintainActivity, 1)
              }
            }
          } else {
            inflateView(t?.message)
          }
        }

        override fun onFailure(error: String?) {
          inflateView(error)
        }

      })
  }

  /**
   * Resets to page 1 in replace mode so the list is rebuilt from scratch.
   */
  override fun onRefresh(refreshLayout: RefreshLayout) {
    pageNum = 1
    isLoadMore = false
    queryStore()
  }

  /**
   * The page number advances before the request; queryStore moves it back if that page fails.
   */
  override fun onLoadMore(refreshLayout: RefreshLayout) {
    pageNum++
    isLoadMore = true
    queryStore()
  }

  override fun dismissLoadingView() {
    mLoadViewHelper?.dismissProgressDialog()
  }

  /**
   * Both are finished because either a refresh or a load-more may be in progress.
   */
  override fun finishRefreshOrLoadMore() {
    smartRefreshLayout?.finishRefresh()
    smartRefreshLayout?.finishLoadMore()
  }

  override fun hideNoDataView() {
    mLoadViewHelper?.hiddenContentNodataView(smartRefreshLayout)

  }

  override fun hideNoNetwork() {
    mLoadViewHelper?.hiddenNetNodataView(smartRefreshLayout)

  }

  /**
   * Every error or notice passed to this view is shown as a toast.
   */
  override fun inflateView(data: String?) {
    showToast(data)
  }

  override fun showLoadingView() {
    mLoadViewHelper?.showProgressDialog(this, "")

  }

  override fun showNoDataView() {
    mLoadViewHelper?.showContentNodataView(smartRefreshLayout)

  }

  override fun showNoNetwork() {
    mLoadViewHelper?.showNetNodataView(smartRefreshLayout)

  }

  /**
   * Requests page pageNum with four items per page, filtered by the saved location and the current
   * skuNo.
   */
  fun queryStore() {
    val call =
      HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).maintainStore(pageNum, 4, province, city, district,"1", skuNo)
    call
      ?.subscribeOn(Schedulers.io())
      ?.doOnSubscribe { showLoadingView() }
      ?.subscribeOn(AndroidSchedulers.mainThread())
      ?.observeOn(AndroidSchedulers.mainThread())
      ?.doFinally { dismissLoadingView() }
      ?.subscribe(object : CommonObserver<MotorResponse<PageBean<Store>?>?>() {
        override fun onSuccess(t: MotorResponse<PageBean<Store>?>?) {
          if (t?.status == 200) {
            val pageBean = t.result
            // On a refresh or first load the list is cleared even when the page is empty, and in
            // that case a no-stores toast is also shown, so stale stores never remain.
            if (!isLoadMore) {
              if (pageBean?.data.isNullOrEmpty()) {
                inflateView("当前地址暂无门店支持")
              }
              data?.clear()
              adapter?.notifyDataSetChanged()
            }
            pageBean?.let {
              it.data?.let { stores ->
                data?.addAll(stores)
                adapter?.notifyDataSetChanged()
              }
            }
            // The refresh or load-more spinner stops only after the list has been updated.
            finishRefreshOrLoadMore()
          } else {
            // A failed load-more gives its page back, so the next one asks again.
            if (isLoadMore) pageNum--
            inflateView(t?.message)
            finishRefreshOrLoadMore()
          }
        }

        override fun onFailure(error: String?) {
          // A network failure rolls back the page exactly like a non-200 response does; for
          // example, a failed load of page 3 leaves pageNum at 2.
          if (isLoadMore) pageNum--
          inflateView(error)
          finishRefreshOrLoadMore()
        }

      })
  }
}
