/*
 * Shows a web page whose address comes from the intent extra "url", hosting an AgentWeb instance
 * inside the ll_webView container. initView builds and loads the page, and the title bar's left
 * button finishes the screen. The pause, resume and destroy callbacks forward to AgentWeb's web
 * lifecycle, and onKeyDown offers keys to AgentWeb before the default handling. The mAgentWeb
 * field is the shared state: it stays null when no url was passed, and every later use goes
 * through safe calls, so those paths then do nothing.
 */
package top.garsanex.www.activity

import android.os.Bundle
import android.view.KeyEvent
import android.widget.LinearLayout
import com.just.agentweb.AgentWeb
import com.gardalix.base.widget.CommonTitleBar
import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.mvp.model.imodel.IWebModel
import top.garsanex.www.mvp.presenter.WebPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IWebPresenter
import top.garsanex.www.mvp.view.IWebView

/**
 *
 * Describe : 展示网页的类
 */
class WebActivity : MotorBaseActivity<IWebView, IWebModel, IWebPresenter>(), IWebView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
    }

    override fun createPresenter(): IWebPresenter {
        return WebPresenter()
    }


    override fun initView() {
        super.initView()
        findViewById<CommonTitleBar>(R.id.titleBar).leftImageButton?.setOnClickListener { finish() }
        // Without a url extra, no AgentWeb is created and the container stays empty.
        val mUrl = intent.getStringExtra("url")
        mUrl?.let {
            // LayoutParams(-1, -1) means MATCH_PARENT for width and height, so the web view fills
            // the container.
            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(findViewById<LinearLayout>(R.id.ll_webView), LinearLayout.LayoutParams(-1, -1))
                    .useDefaultIndicator()// 使用默认进度条
                    .createAgentWeb()
                    .ready()
                    .go(it)
        }


    }

    private var mAgentWeb: AgentWeb? = null

    override fun initData() {
    }

    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        // The cache is cleared first, while the AgentWeb instance is still alive, and only then is
        // its web lifecycle destroyed.
        mAgentWeb?.clearWebCache()
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only an explicit true from AgentWeb consumes the key; a false result, or null when no
        // AgentWeb exists, falls through to the activity's default key handling.
        return if (mAgentWeb?.handleKeyEvent(keyCode, event) == true) {
            true
        } else super.onKeyDown(keyCode, event)
    }
}
