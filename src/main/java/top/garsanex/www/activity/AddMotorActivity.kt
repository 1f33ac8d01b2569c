/*
 * Collects a vehicle's details in a form, lets the user fill that form by photographing a vehicle
 * license and running OCR on it, and sends the result to the server as JSON. initData asks for the
 * phone-state permission and then calls initAccessToken, which sets hasGotToken; the scan button
 * only opens the camera once that flag is true. The camera writes its photo to the file
 * FileUtil.getSaveFile names, onActivityResult reads that same file back into recVehicleLicense,
 * and its ServiceListener fills the fields. Pickers and the brand screen fill other fields, and
 * btn_next hands seven of them to addMotor, which validates, posts and closes on status 200.
 */
package top.garsanex.www.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.google.gson.Gson
import com.gardalix.androidpermission.AndroidPermission
import com.gardalix.androidpermission.callback.Callback
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.AntiShakeUtils
import com.gardalix.base.utils.DateUtils
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.base.utils.SoftInputUtils
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_addmotor.*

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.EventBus

import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.events.GetUserInfo
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.BaseResponse
import top.garsanex.www.http.entity.BrandModelBean
import top.garsanex.www.http.entity.VehicleLicense
import top.garsanex.www.mvp.model.imodel.IAddMotorModel
import top.garsanex.www.mvp.presenter.AddMotorPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IAddMotorPresenter
import top.garsanex.www.mvp.view.IAddMotorView
import top.garsanex.www.utils.FileUtil
import top.garsanex.www.utils.PickerUtil

class AddMotorActivity :
    MotorBaseActivity<IAddMotorView, IAddMotorModel, IAddMotorPresenter>(), IAddMotorView {
    /**
     * Set only by initAccessToken's success callback and never reset, so once true it stays true
     * while the activity lives; checkTokenStatus reads it to gate the scan button.
     */
    private var hasGotToken = false
    /**
     * Filled from the brand screen's result in onActivityResult, but only its name reaches the
     * form; addMotor reads add_motor_brand_tv, not this field.
     */
    private var brand:BrandModelBean?=null
    /**
     * One-method callback through which recVehicleLicense returns either the OCR JSON or the OCR
     * error message as a plain string.
     */
    interface ServiceListener {
        fun onResult(result: String?)
    }

    /**
     * Request code for the camera screen, matched with RESULT_OK in onActivityResult; the brand
     * screen uses 200 instead.
     */
    private val REQUEST_CODE_VEHICLE_LICENSE = 120

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_addmotor)
    }

    override fun createPresenter(): IAddMotorPresenter {
        return AddMotorPresenter()
    }

    /**
     * Each picker row closes the soft keyboard first, builds its list from a string-array
     * resource, and writes the entry at the first option index into its text view.
     */
    override fun initView() {
        super.initView()
        titleBar.leftImageButton?.setOnClickListener {
            finish()
        }
        titleBar.centerTextView?.text="添加车辆"
        iv_scan.setOnClickListener {
            // Until the token arrives, checkTokenStatus shows a toast and returns false, so an
            // early tap opens nothing.
            if (checkTokenStatus()) {
                val intent = Intent(this, CameraActivity::class.java)
                intent.putExtra(
                    CameraActivity.KEY_OUTPUT_FILE_PATH,
                    FileUtil.getSaveFile(application).absolutePath
                )
                intent.putExtra(
                    CameraActivity.KEY_CONTENT_TYPE,
                    CameraActivity.CONTENT_TYPE_GENERAL
                )
                startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE)
            }
        }

        add_motor_type_rl.setOnClickListener {
            SoftInputUtils.closeKeybord(this@AddMotorActivity)
             val types = resources?.getStringArray(R.array.motor_type)?.toList() as List<String>
            val pickerUtil = PickerUtil<String>()
            // options1 is the index of the picked entry in types; the other callback arguments are
            // unused.
            pickerUtil.initConditionPicker(this@AddMotorActivity, "", types) { options1, option2, option3, v ->
                add_motor_type_tv.text = types[options1]
            }.show()
        }
        add_motor_fun_rl.setOnClickListener {
            SoftInputUtils.closeKeybord(this@AddMotorActivity)
            val funs = resources?.getStringArray(R.array.using_properties)?.toList() as List<String>
            val pickerUtil = PickerUtil<String>()
            pickerUtil.initConditionPicker(this@AddMotorActivity, "", funs) { options1, option2, option3, v ->
                add_motor_fun_tv.text = funs[options1]
            }.show()
        }

        add_motor_time_rl.setOnClickListener {
            SoftInputUtils.closeKeybord(this@AddMotorActivity)
            // The picker range runs from 1 January 1949 to the current date, since endDate starts
            // as now and only has its year set to the current year.
            val startDate = Calendar.getInstance()
            startDate.set(1949, 0, 1)
            val nowYear = DateUtils.getTime(System.currentTimeMillis(),DateUtils.FORMAT_Y)
            val endDate = Calendar.getInstance()
            endDate.set(Calendar.YEAR, nowYear!!.toInt())
            val selectedDate = Calendar.getInstance()
            // Formatting now with FORMAT_YMD and parsing it back drops the time of day, so the
            // picker opens on today's date.
            selectedDate.time = DateUtils.parse(DateUtils.getTime(System.currentTimeMillis(),DateUtils.FORMAT_YMD),DateUtils.FORMAT_YMD)

            val pickerUtil = PickerUtil<Date>()
            // The six flags and labels line up by position: year, month and day columns are shown,
            // and hour, minute and second are hidden.
            val pvTime = pickerUtil.initTimePicker(
                this@AddMotorActivity,
                booleanArrayOf(true, true, true, false, false, false),
                arrayOf("年", "月", "日", "", "", ""),
                { date, v ->
                    add_motor_time_tv.text = DateUtils.date2Str(date,DateUtils.FORMAT_YMD)
                },
                startDate, endDate, selectedDate
            )
            pvTime.show()
        }

        add_motor_color_rl.setOnClickListener {
            SoftInputUtils.closeKeybord(this@AddMotorActivity)
           val colors = resources?.getStringArray(R.array.licence_color)?.toList() as List<String>
            val pickerUtil = PickerUtil<String>()
            pickerUtil.initConditionPicker(this@AddMotorActivity, "", colors) { options1, option2, option3, v ->
                add_motor_color_tv.text = colors[options1]
            }.show()
        }

        add_motor_saddle_rl.setOnClickListener {
            SoftInputUtils.closeKeybord(this@AddMotorActivity)
           val saddles = resources?.getStringArray(R.array.saddle_num)?.toList() as List<String>
            val pickerUtil = PickerUtil<String>()
            pickerUtil.initConditionPicker(this@AddMotorActivity, "", saddles) { options1, option2, option3, v ->
                add_motor_saddle_tv.text = saddles[options1]
            }.show()
        }
        add_motor_brand_rl.setOnClickListener {
            // Rapid repeat taps are dropped so the brand screen is not opened twice.
            if (AntiShakeUtils.isInvalidClick(it)) {
                return@setOnClickListener
            }
            // Request code 200 is paired with resultCode 200 in onActivityResult.
            ActivityHelper.jumpActivityResult(this@AddMotorActivity,BrandActivity::class.java,200,1)

        }
        btn_next.setOnClickListener {
            // Arguments go in the order vin, type, engine, owner, plate, date, brand; the use,
            // colour and saddle fields are not part of the request.
            addMotor(
                add_motor_frame_et.text.toString(),
                add_motor_type_tv.text.toString(),
                add_motor_engine_et.text.toString(),
                add_motor_owner_et.text.toString(),
                add_motor_num_et.text.toString(),
                add_motor_time_tv.text.toString(),
                add_motor_brand_tv.text.toString())
        }
    }

    override fun initData() {
        // Both success and nonExecution lead to initAccessToken; failure only shows a toast, so
        // hasGotToken stays false and scanning stays blocked.
        AndroidPermission.Buidler()
            .with(this)
            .permission(Manifest.permission.READ_PHONE_STATE)
            .callback(object : Callback {
                override fun success(permissionActivity: Activity?) {
                    //申请成功执行操作
                    initAccessToken()
                }

                override fun failure(permissionActivity: Activity?) {
                    //申请失败执行操作
                    Toast.makeText(
                        applicationContext,
                        "需要${Manifest.permission.READ_PHONE_STATE}",
                        Toast.LENGTH_LONG
                    ).show()
                }

                override fun nonExecution(permissionActivity: Activity?) {
                    initAccessToken()
                }
            })
            .build()
            .execute()
    }


    /**
     * Called as the doFinally action of the add request in addMotor.
     */
    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    /**
     * Shows the text as a toast; addMotor routes both a non-200 server message and a failure
     * description here.
     */
    override fun inflateView(data: String?) {
        showToast(data)
    }

    /**
     * Triggered from doOnSubscribe when the add request is subscribed.
     */
    override fun showLoadingView() {
        mLoadViewHelper?.showProgressDialog(this, "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The brand screen must answer with resultCode 200, not RESULT_OK; with no data or no
        // extra, brand is null and the text view gets a null name.
        if (requestCode == 200&&resultCode==200){
            brand=data?.getSerializableExtra("brandModel") as BrandModelBean?
            add_motor_brand_tv.text=brand?.name
        }
        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            // Created here if absent so the progress dialog can be shown while OCR runs.
            if (mLoadViewHelper == null) {
                mLoadViewHelper = LoadViewHelper()
            }
            mLoadViewHelper?.showProgressDialog(this)
            //识别车辆证照正/反面
            val filePath = FileUtil.getSaveFile(applicationContext).absolutePath
            // The OCR result and the OCR error text both arrive here as a string. Only a
            // successful Gson parse tells them apart: an error message fails to parse, is shown
            // to the user, and the form stays as it was.
            recVehicleLicense(this, filePath, object : ServiceListener {
                override fun onResult(result: String?) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            val vehicleLicense = Gson().fromJson(result, VehicleLicense::class.java)
                            // Fields are filled only when words_result is present; a parsed
                            // response without it leaves the form unchanged and shows no toast.
                            if (vehicleLicense.words_result != null) {
                                add_motor_num_et.setText(vehicleLicense.words_result.号牌号码.words)
                                add_motor_type_tv.text = vehicleLicense.words_result.车辆类型.words
                                add_motor_fun_tv.text = vehicleLicense.words_result.使用性质.words
                                add_motor_owner_et.setText(vehicleLicense.words_result.所有人.words)
                                add_motor_frame_et.setText(vehicleLicense.words_result.车辆识别代号.words)
                                add_motor_engine_et.setText(vehicleLicense.words_result.发动机号码.words)
                                // The license date arrives as yyyyMMdd, so 20150301 is shown as
                                // 2015-03-01, the same format the date picker writes.
                                add_motor_time_tv.text=DateUtils.date2Str(DateUtils.parse(vehicleLicense.words_result.注册日期.words,"yyyyMMdd"),"yyyy-MM-dd")

                            }
                        } catch (e: Exception) {
                            showToast(result)
                        } finally {
                            // The dialog is dismissed in this finally block for a non-empty
                            // result, and in the else branch below for an empty one.
                            mLoadViewHelper?.dismissProgressDialog()
                        }
                    } else mLoadViewHelper?.dismissProgressDialog()
                }
            })

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from releasing the OCR instance is ignored, so it cannot interrupt
        // teardown.
        try {
            OCR.getInstance(this).release();
        } catch (e: Exception) {
        }
    }

    /**
     * Checks run in a fixed order and the first empty field shows its own toast and stops the
     * request; TextUtils.isEmpty checks only length, so a field of spaces passes.
     */
    private fun addMotor(
        car: String,
        type: String,
        engine: String,
        name: String,
        number: String,
        date: String,
        brand: String
    ) {
        if (TextUtils.isEmpty(car)) {
            showToast("请输入车辆识别码")
            return
        }
        if (TextUtils.isEmpty(type)) {
            showToast("请输入车辆类型")
            return
        }
        if (TextUtils.isEmpty(engine)) {
            showToast("请输入发动机号")
            return
        }
        if (TextUtils.isEmpty(name)) {
            showToast("请输入车辆所有人姓名")
            return
        }
        if (TextUtils.isEmpty(number)) {
            showToast("请输入车牌号码")
            return
        }
        if (TextUtils.isEmpty(date)) {
            showToast("请输入注册日期")
            return
        }

        if (TextUtils.isEmpty(brand)){
            showToast("请输入车辆品牌")
            return
        }
        // Form values are mapped to the server's keys, for example the frame number field becomes
        // vin and the plate field becomes licensePlate.
        val params = HashMap<String, String>()
        params["vin"] = car
        params["carType"] = type
        params["engineNumber"] = engine
        params["carOwner"] = name
        params["licensePlate"] = number
        params["registrationDate"] = date
        params["brand"]=brand

        // Gson writes the map as one flat JSON object such as {"vin":"…","carType":"…"}; key order
        // follows the HashMap, not insertion.
        val requstJson = Gson().toJson(params)

        val requestBody: RequestBody =
            requstJson.toRequestBody(
                "application/json".toMediaType()
            )

        if (mLoadViewHelper == null) {
            mLoadViewHelper = LoadViewHelper()
        }
        mLoadViewHelper?.showProgressDialog(this)
        // The request is built on the global HttpUtils config, and doFinally dismisses the dialog
        // whether the call succeeds, fails or is disposed.
        HttpUtils.getInstance().ConfigGlobalHttpUtils()
            .createService(Api::class.java)
            .addCar(requestBody)
            ?.subscribeOn(Schedulers.io()) // 在IO线程进行网络请求
            ?.doOnSubscribe {
                showLoadingView()
            } // 请求之前的准备工作
            ?.subscribeOn(AndroidSchedulers.mainThread()) // 执行之前的准备工作在主线程
            ?.observeOn(AndroidSchedulers.mainThread()) // 在主线程回调
            ?.doFinally { dismissLoadingView() }
            ?.subscribe(
                object : CommonObserver<BaseResponse>() {
                    override fun onSuccess(data: BaseResponse?) {
                        // Only status 200 counts as success: GetUserInfo is posted so subscribers
                        // can refresh user data, then the activity closes; any other status shows
                        // the server message.
                        if (data?.status==200){
                            EventBus.getDefault().post(GetUserInfo())
                            finish()
                        }
                        else
                            inflateView(data?.message)
                    }

                    override fun onFailure(desc: String?) {
                        inflateView(desc)
                    }

                }
            )
    }

    /**
     * Both OCR callbacks call the same listener method, success with the raw JSON in jsonRes and
     * failure with the error message, so the caller must tell them apart by parsing.
     */
    private fun recVehicleLicense(ctx: Context, filePath: String, listener: ServiceListener) {

        val param = OcrRequestParams()
        val file = File(filePath);
        param.imageFile = file;
        OCR.getInstance(ctx).recognizeVehicleLicense(
            param, object : OnResultListener<OcrResponseResult> {
                override fun onResult(result: OcrResponseResult) {
                    listener.onResult(result.jsonRes)
                }

                override fun onError(error: OCRError) {
                    listener.onResult(error.message)
                }
            })
    }


    /**
     * Returns the flag and, as a side effect, shows a toast when the token is still missing.
     */
    private fun checkTokenStatus(): Boolean {
        if (!hasGotToken) {
            Toast.makeText(
                applicationContext,
                "token还未成功获取",
                Toast.LENGTH_LONG
            ).show()
        }
        return hasGotToken
    }

    /**
     * 以license文件方式初始化
     */
    private fun initAccessToken() {
        // The success callback only flips hasGotToken; nothing else waits on it, so the user
        // learns the token is ready only by the scan button starting to work.
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                hasGotToken = true
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                // The toast is posted through runOnUiThread so it runs on the main thread whatever
                // thread the SDK calls back on.
                runOnUiThread {
                    showToast("licence方式获取token失败" + error.message)
                }
            }
        }, applicationContext)
    }
}
