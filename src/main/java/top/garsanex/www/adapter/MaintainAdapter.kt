/*
 * Binds Store rows, using a layout id supplied by the caller, to show each store's name, rounded
 * distance and address. Each row also has buttons for navigation, dialing and a settlement QR
 * code. The navigation button opens a bottom sheet of three map apps and passes the store's
 * coordinates to MapUtil. The QR button is visible only when orderNo is non-empty. Tapping it
 * requests a code for orderNo and the tapped store's id through Api, and a status 200 answer opens
 * a StoreQrDialog.
 */
package top.garsanex.www.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lxj.xpopup.XPopup
import com.gardalix.base.base.BaseAdapter
import com.gardalix.base.utils.ToastUtils
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.math.RoundingMode

import top.garsanex.www.R
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.SettleQrCode
import top.garsanex.www.http.entity.Store
import top.garsanex.www.widget.StoreQrDialog

import top.garsanex.www.utils.MapUtil

class MaintainAdapter(
    data: MutableList<Store>?,
    val orderNo: String?,
    val layoutId: Int
) : BaseAdapter<Store, MaintainAdapter.MaintainViewHolder>(data) {



    val selectedArray = SparseIntArray()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaintainViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

        return MaintainViewHolder(view)
    }

    /**
     * Silences the lint warning about text built by concatenation, such as the distance with "km"
     * appended below.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MaintainViewHolder, position: Int) {

        super.onBindViewHolder(holder, position)

        // 点击定位
        (holder.getView(R.id.iv_maintain_item_dz) as ImageView?)?.setOnClickListener {
            // The store is read when the button is tapped, so a map picked after the list has
            // changed still leads to that store.
            val store = data?.get(holder.adapterPosition)

            // 加入百度地图 高德地图 腾讯地图
            XPopup.Builder(it.context)
                .asBottomList("", arrayOf("百度地图", "高德地图","腾讯地图")) { index, text ->
                    when(index){
                        // Every map choice opens only when both latitude and longitude are
                        // non-null, and otherwise does nothing. The start point is passed as 0.0,
                        // 0.0 with a null name, followed by the store's coordinates and its
                        // location text.
                        0 -> {
                            store?.location?.latitude?.let { latitude ->
                                store?.location?.longitude?.let { longitude ->
                                    MapUtil.openBaiDuNavi(
                                        it.context,
                                        0.0,
                                        0.0,
                                        null,
                                        latitude,
                                        longitude,
                                        store?.location?.location
                                    )
                                }
                            }
                        }
                        // Same null checks and arguments as the first entry, sent to
                        // openGaoDeNavi.
                        1 -> {
                            store?.location?.latitude?.let { latitude ->
                                store?.location?.longitude?.let { longitude ->
                                    MapUtil.openGaoDeNavi(
                                        it.context,
                                        0.0,
                                        0.0,
                                        null,
                                        latitude,
                                        longitude,
                                        store?.location?.location
                                    )
                                }
                            }
                        }
                        // Same null checks and arguments again, sent to openTencentMap.
                        2 -> {
                            store?.location?.latitude?.let { latitude ->
                                store?.location?.longitude?.let { longitude ->
                                    MapUtil.openTencentMap(
                                        it.context,
                                        0.0,
                                        0.0,
                                        null,
                                        latitude,
                                        longitude,
                                        store?.location?.location
                                    )
                                }
                            }
                        }
                    }
                }.show()
        }

        // 填充数据显示
        holder.setText(R.id.tv_maintain_item_name, data?.get(position)?.name)
        // Rounds half-up to one decimal, so 1.25 becomes "1.3km". A store without a distance
        // shows none.
        holder.setText(
            R.id.tv_maintain_item_distance,
            (data?.get(position)?.distance?.let { BigDecimal(it) }
                ?.setScale(1, RoundingMode.HALF_UP)
                ?.let { it.toString() + "km" })
        )
        // The address is the same location.location text that the map apps receive as their last
        // argument.
        holder.setText(R.id.tv_maintain_item_address, data?.get(position)?.location?.location)

        // 拨打电话
        (holder.getView(R.id.iv_maintain_item_phone) as ImageView?)?.setOnClickListener {
            // This handler uses the position captured at bind time, unlike the other handlers,
            // which read adapterPosition. A store without a phone makes the tap do nothing.
            data?.get(position)?.phone?.let { phone ->
                callPhone(it.context, phone)
            }
        }


        // 点击二维码生成
        if (!TextUtils.isEmpty(orderNo)) {
            (holder.getView(R.id.iv_maintain_item_qr) as ImageView?)?.visibility = View.VISIBLE
        } else {
            (holder.getView(R.id.iv_maintain_item_qr) as ImageView?)?.visibility = View.GONE

        }
        (holder.getView(R.id.iv_maintain_item_qr) as ImageView?)?.setOnClickListener {
            // The store is read when the button is tapped: the row may be gone or show another
            // store by the time the answer arrives.
            val store = data?.get(holder.adapterPosition)
            // A new Api service is built from the global HTTP configuration on every tap.
            val api = HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java)
            // The first subscribeOn runs the request on the io scheduler. The later
            // subscribeOn(mainThread) only moves the doOnSubscribe hook onto the main thread.
            // observeOn delivers the answer on the main thread, where the dialog and toasts are
            // created.
            api.qrCode(orderNo, store?.id)
                ?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe(Consumer<Disposable?> { })
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally(Action {

                })
                ?.subscribe(object : CommonObserver<MotorResponse<SettleQrCode?>?>() {
                    override fun onSuccess(response: MotorResponse<SettleQrCode?>?) {
                        // Only status 200 opens the dialog. Other statuses and failures show
                        // their message as a toast.
                        if (response?.status == 200) {
                            val result = response.result

                            // The dialog receives the store's name and address as read at tap
                            // time, the returned qrCode, and a hint that embeds supplierName.
                            StoreQrDialog(
                                holder.itemView.context,
                                store?.name.toString(),
                                store?.location?.location.toString(),
                                result?.qrCode.toString(),
                                "提示商家使用${result?.supplierName}扫码核销"
                            ).show()

                        } else {

                           ToastUtils.showShort(holder.itemView.context, response?.message)

                        }
                    }

                    override fun onFailure(errorMsg: String?) {
                        ToastUtils.showShort(holder.itemView.context, errorMsg)
                    }
                })


        }


    }





    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user, so the call permission is not required.
     */
    fun callPhone(context: Context, phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        context.startActivity(intent)
    }

    /**
     * Adds nothing to DefaultViewHolder and gives this adapter a holder type of its own.
     */
    class MaintainViewHolder(view: View) : BaseAdapter.DefaultViewHolder(view) {

    }
}
