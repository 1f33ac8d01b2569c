/*
 * Shows the models of one brand and returns the one the user picks. The brand's id and name arrive
 * as intent extras. Tapping a row only records the model in brand. The next button then returns it
 * as the brandModel extra with result code 200. initData fills the list once from the server.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.base.widget.CommonTitleBar
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import top.garsanex.www.R
import top.garsanex.www.adapter.BrandModelAdapter
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.BrandModelBean
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.mvp.model.imodel.IBrandModelModel
import top.garsanex.www.mvp.presenter.BrandModelPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IBrandModelPresenter
import top.garsanex.www.mvp.view.IBrandModelView

class BrandModelActivity : MotorBaseActivity<IBrandModelView, IBrandModelModel, IBrandModelPresenter>(), IBrandModelView {
    private var adapter: BrandModelAdapter? = null
    private var brandId: Long? = null
    /**
     * This list is handed to the adapter when it is created, and initData appends the fetched
     * models through adapter.data.
     */
    private var data: ArrayList<BrandModelBean>? = null
    private var name: String? = null
    /**
     * The last tapped model. It stays null until a row is tapped, and the next button checks for
     * that.
     */
    private var brand: BrandModelBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brandmodel)
    }

    override fun createPresenter(): IBrandModelPresenter {


        return BrandModelPresenter()

    }

    override fun initView() {
        super.initView()

        findViewById<CommonTitleBar>(R.id.titleBar).leftImageButton?.setOnClickListener {
            finish()
        }
        findViewById<CommonTitleBar>(R.id.titleBar).centerTextView?.text = "选择品牌"
        mLoadViewHelper = LoadViewHelper()
        // A missing id extra gives 0, and that value is still sent to getBrandModels.
        brandId = intent.getLongExtra("id", 0)
        name = intent.getStringExtra("name")
        data = ArrayList()
        adapter = BrandModelAdapter(data)
        adapter?.name = name
        adapter?.setOnItemClickListener(object : BrandModelAdapter.OnItemClickListener {
            override fun onClick(view: View?, position: Int, brand: BrandModelBean?) {
                // A later tap replaces the earlier choice, so only the last tapped model is
                // returned.
                this@BrandModelActivity.brand = brand
            }

        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

        // With no model chosen, the button only shows a toast and the screen stays open.
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            if (brand == null) {
                showToast("请选择品牌型号")
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra("brandModel", brand as Serializable)
            setResult(200, intent)
            finish()
        }

    }

    override fun initData() {
        // The request runs on io, the later subscribeOn runs showLoadingView on the main thread,
        // and doFinally closes the dialog however the request ends.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).getBrandModels(brandId).subscribeOn(Schedulers.io()).doOnSubscribe {
            showLoadingView()

        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doFinally {
            dismissLoadingView()

        }.subscribe(object : CommonObserver<MotorResponse<List<BrandModelBean>>>() {
            override fun onSuccess(response: MotorResponse<List<BrandModelBean>>?) {
                // Any status other than 200, or a null response, shows the message as a toast and
                // leaves the list empty.
                if (response?.status != null && response.status == 200) {
                    val result = response.result

                    // Rows are appended, not replaced, so a second successful load would duplicate
                    // them. The cast throws if result is null.
                    adapter?.data?.addAll(result as List<BrandModelBean>)
                    adapter?.notifyDataSetChanged()

                } else inflateView(response?.message)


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


        mLoadViewHelper?.showProgressDialog(this, "")

    }
}
