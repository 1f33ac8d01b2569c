/*
 * Shows a news page in a web view. On data init it requests the home news entry and shows the host
 * activity's loading view while the request runs. When the status is 200 with a URL, it builds an
 * AgentWeb inside ll_webView around the WebView made in initView and loads that URL. Other
 * statuses and failures pass their message to the host's inflateView. The host activity must
 * implement BaseLoadingView, because each cast is forced with !!. AgentWeb's web lifecycle is
 * forwarded on pause, resume and view destruction.
 */
package top.garsanex.www.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout

import com.just.agentweb.AgentWeb
import com.gardalix.base.base.BaseFragment
import com.gardalix.base.mvp.base.BaseLoadingView
import com.gardalix.base.widget.CommonTitleBar
import com.gardalix.rxhttputils.http.HttpUtils
import com.gardalix.rxhttputils.observer.CommonObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import top.garsanex.www.R
import top.garsanex.www.http.Api
import top.garsanex.www.http.entity.MotorResponse
import top.garsanex.www.http.entity.NewsBean

class EquityFragment : BaseFragment() {

    private var mAgentWeb: AgentWeb? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_equity, container, false)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val titleBar = requireView().findViewById<CommonTitleBar>(R.id.titleBar)
        titleBar.leftImageButton?.visibility = View.GONE
        titleBar.centerTextView?.text = "车讯"
        // The success handler hands this instance to setWebView, so it must exist before the news
        // response arrives.
        mWebView = WebView(requireContext())
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // The first subscribeOn(io) runs the request on an io thread. The later
        // subscribeOn(mainThread) makes doOnSubscribe, above it, show the loading view on the main
        // thread. doFinally hides it after success, error or disposal.
        HttpUtils.getInstance().ConfigGlobalHttpUtils().createService(
            Api::class.java
        )
            .homeNews()
            ?.subscribeOn(Schedulers.io())
            ?.doOnSubscribe { disposable -> (activity as BaseLoadingView<*>?)!!.showLoadingView() }
            ?.subscribeOn(AndroidSchedulers.mainThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally { (activity as BaseLoadingView<*>?)!!.dismissLoadingView() }
            ?.subscribe(object : CommonObserver<MotorResponse<NewsBean?>?>() {
                // Storing the subscription in disposables lets the base fragment cancel it.
                override fun onSubscribe(d: Disposable) { disposables.add(d) }
                override fun onSuccess(response: MotorResponse<NewsBean?>?) {
                    // Only status 200 counts as success; a null response goes to the else branch
                    // with a null message.
                    val isSuccess : Boolean = response?.status == 200
                    if (isSuccess) {
                        val url = response!!.result?.url
                        // If the status is 200 but there is no URL, nothing is loaded and no
                        // message is shown.
                        if (url != null) {
                            mAgentWeb = AgentWeb.with(this@EquityFragment)
                                .setAgentWebParent(requireView().findViewById(R.id.ll_webView),
                                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件。
                                .useDefaultIndicator()// 使用默认进度条
                                .setWebView(mWebView)
                                .createAgentWeb()
                                .ready()
                                .go(url)
                        }
                    } else {
                        (activity as BaseLoadingView<String>?)!!.inflateView(response?.message)
                    }
                }

                override fun onFailure(errorMsg: String?) {
                    (activity as BaseLoadingView<String>?)!!.inflateView(errorMsg)
                }
            })

    }

    /**
     * Holds the WebView built in initView; AgentWeb wraps this view rather than making its own.
     */
    var mWebView: WebView? = null

    override fun onPause() {
        // Stays null-safe, since AgentWeb exists only after a successful response with a URL.
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroyView() {
        // The page's WebView goes with the view; super disposes a news request still running.
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroyView()
    }

}
