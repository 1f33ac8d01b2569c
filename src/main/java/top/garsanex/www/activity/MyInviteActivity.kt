/*
 * Shows invite records in four tabs. Each tab is a MyInviteFragment told which subset to show by
 * an integer "status" argument from 0 to 3. The fragments are paged by a ViewPager with a matching
 * title for each page, and the pager is linked to a tab strip. The title bar's left button closes
 * the screen, and the view-interface callbacks for loading, empty and network states are left
 * empty.
 */
package top.garsanex.www.activity

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.gardalix.base.adapter.CommonFragmentAdapter
import com.gardalix.base.widget.CommonTitleBar
import com.gardalix.base.widget.MyTabLayout
import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.fragment.MyInviteFragment
import top.garsanex.www.mvp.model.imodel.IMyInviteModel
import top.garsanex.www.mvp.presenter.MyInvitePresenter
import top.garsanex.www.mvp.presenter.ipresenter.IMyInvitePresenter
import top.garsanex.www.mvp.view.IMyInviteView

class MyInviteActivity : MotorBaseActivity<IMyInviteView, IMyInviteModel, IMyInvitePresenter>(), IMyInviteView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myinvite)
    }

    override fun createPresenter(): IMyInvitePresenter = MyInvitePresenter()
    override fun initView() {
        super.initView()
        findViewById<CommonTitleBar>(R.id.titleBar).leftImageButton?.setOnClickListener { finish() }
        findViewById<CommonTitleBar>(R.id.titleBar).centerTextView?.text = "我的邀请"
    }

    override fun initData() {
        // Fragment order pairs index by index with the title array below, so status 0 goes to the
        // first tab and status 3 to the last.
        val fragmentSparse = mutableListOf<MyInviteFragment>().apply {
            add(MyInviteFragment().apply {
                arguments = Bundle().apply {
                    putInt("status", 0)
                }
            })
            add(MyInviteFragment().apply {
                arguments = Bundle().apply {
                    putInt("status", 1)
                }
            })
            add(MyInviteFragment().apply {
                arguments = Bundle().apply {
                    putInt("status", 2)
                }
            })
            add(MyInviteFragment().apply {
                arguments = Bundle().apply {
                    putInt("status", 3)
                }
            })

        }
        // A limit of 4 covers the three off-screen pages any page can have, so all four fragments
        // stay alive and are not rebuilt when tabs switch.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 4
        findViewById<ViewPager>(R.id.viewPager)
            .adapter =
            CommonFragmentAdapter(
                supportFragmentManager, arrayOf(
                    "全部",
                    "待完成",
                    "未领取",
                    "已领取"
                ), fragmentSparse
            )
        // Runs after the adapter is set, so the tab strip links to a pager that already holds its
        // four titled pages.
        findViewById<MyTabLayout>(R.id.tl_invite).setupWithViewPager(
            findViewById<ViewPager>(R.id.viewPager)
        )
    }
    /**
     * This and the view callbacks below do nothing, so this screen shows no refresh, empty,
     * network or loading state of its own.
     */
    override fun finishRefreshOrLoadMore() {

    }

    override fun hideNoDataView() {
    }

    override fun hideNoNetwork() {
    }

    override fun inflateView(data: String?) {
    }

    override fun showLoadingView() {
    }

    override fun dismissLoadingView() {
    }

    override fun showNoDataView() {
    }

    override fun showNoNetwork() {
    }

}
