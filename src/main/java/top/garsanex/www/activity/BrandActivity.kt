/*
 * Lists car brands fetched from the server, with an A–Z side index for jumping through the list.
 * Tapping a brand opens BrandModelActivity with the brand's id and name, under request code 200.
 * When that screen comes back with result code 200, the chosen brandModel is passed straight to
 * this screen's caller with the same code, and this screen closes. Loading and errors are shown
 * through the progress dialog and toasts.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.base.widget.CommonTitleBar
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import top.garsanex.www.R
import top.garsanex.www.adapter.BrandAdapter
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.Brand
import top.garsanex.www.http.entity.BrandListBean
import top.garsanex.www.http.entity.BrandModelBean
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.mvp.model.imodel.IBrandModel
import top.garsanex.www.mvp.presenter.BrandPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IBrandPresenter
import top.garsanex.www.mvp.view.IBrandView
import top.garsanex.www.widget.DropView
import top.garsanex.www.widget.IndexView

/**
 * 选择品牌/车型
 */
class BrandActivity : MotorBaseActivity<IBrandView, IBrandModel, IBrandPresenter>(), IBrandView, IndexView.OnWordsChangeListener,
    BrandAdapter.OnItemClickListener {
    var adapter: BrandAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand)

    }

    override fun createPresenter(): IBrandPresenter {


        return BrandPresenter()

    }

    override fun initView() {
        super.initView()

        findViewById<CommonTitleBar>(R.id.titleBar).leftImageButton?.setOnClickListener {
            finish()
        }
        findViewById<CommonTitleBar>(R.id.titleBar).centerTextView?.text = "选择品牌"
        mLoadViewHelper = LoadViewHelper()
        // Links the letter index to the drop view and sends letter changes to wordsChange.
        findViewById<IndexView>(R.id.index_view_list).dropView = findViewById<DropView>(R.id.drop_view)
        findViewById<IndexView>(R.id.index_view_list).onWordsChangeListener = this
        adapter = BrandAdapter()
        adapter?.setOnItemClickListener(this@BrandActivity)
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        // The network call keeps the first subscribeOn, so it runs on the io scheduler. The later
        // subscribeOn(mainThread) makes showLoadingView run on the main thread. doFinally
        // dismisses the dialog whether the request succeeds, fails or is disposed.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(Api::class.java).getBrand().subscribeOn(Schedulers.io()).doOnSubscribe {
            showLoadingView()

        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doFinally {
            dismissLoadingView()

        }.subscribe(object : CommonObserver<MotorResponse<List<BrandListBean>>>() {
            override fun onSuccess(response: MotorResponse<List<BrandListBean>>?) {
                // Only status 200 counts as success. Any other status, or a null response, shows
                // the server message as a toast.
                if (response?.status != null && response.status == 200) {
                    val result = response.result

                    adapter?.setData(result)
                    adapter?.notifyDataSetChanged()
                    // The index gets its letters only after data arrives. It always gets all 26
                    // letters, even when no brand starts with some of them.
                    findViewById<IndexView>(R.id.index_view_list).setWords(listOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"))
                } else inflateView(response?.message)


            }

            override fun onFailure(errorMsg: String?) {

                inflateView(errorMsg)
            }

        })
    }

    override fun wordsChange(words: String?) {

        // Letter changes are ignored while the adapter is null.
        if (words == null || adapter == null) return
        val position = adapter?.getFirstWordListPosition(words)
        val layoutManager = findViewById<RecyclerView>(R.id.rv_list).layoutManager as LinearLayoutManager
        // An offset of 0 puts the first brand for the letter at the top of the list. If
        // getFirstWordListPosition gives null, the !! throws.
        layoutManager.scrollToPositionWithOffset(position!!, 0)
    }

    override fun onClick(view: View?, position: Int, brand: Brand) {
        val intent = Intent()
        intent.setClass(this, BrandModelActivity::class.java)
        // BrandModelActivity reads this same "id" key with getLongExtra, which falls back to 0.
        intent.putExtra("id", brand.brandId as Serializable?)
        intent.putExtra("name", brand.name)
        startActivityForResult(intent, 200)
        ActivityHelper.anim(this, 1)
    }

    override fun onLongClick(view: View?, position: Int, brand: Brand) {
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 200 matches onClick, and result code 200 is what BrandModelActivity sets on
        // confirm. A back press returns a cancelled result, so this screen stays open.
        if (requestCode == 200 && resultCode == 200) {
            // The cast throws if data is null or has no brandModel extra.
            val brandModel = data?.getSerializableExtra("brandModel") as BrandModelBean
            val intent = Intent()
            intent.putExtra("brandModel", brandModel)
            setResult(200, intent)
            finish()
        }
    }
}
