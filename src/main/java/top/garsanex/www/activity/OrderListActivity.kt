/*
 * Builds the order list screen as five OrderFragment pages. Each page gets a currentStatus
 * argument: ALL, UNPAID, NOT_USED, FINISHED or CANCELED. The pages sit in a ViewPager with
 * matching tab titles, linked to the tl_order tab strip. Nothing is loaded at the activity level,
 * so its data and view-state callbacks stay empty.
 */
package top.garsanex.www.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gardalix.base.adapter.CommonFragmentAdapter
import kotlinx.android.synthetic.main.activity_orderlist.*
import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.fragment.OrderFragment
import top.garsanex.www.mvp.model.imodel.IOrderListModel
import top.garsanex.www.mvp.presenter.OrderListPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IOrderListPresenter
import top.garsanex.www.mvp.view.IOrderListView

class OrderListActivity :
    MotorBaseActivity<IOrderListView, IOrderListModel, IOrderListPresenter>(), IOrderListView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orderlist)
    }

    override fun createPresenter(): IOrderListPresenter {
        return OrderListPresenter()
    }

    override fun initView() {
        super.initView()
        with(titleBar) {
            leftImageButton?.setOnClickListener { finish() }
            centerTextView?.text = "订单列表"
        }

        // The order of this list sets the tab order. It must line up position by position with the
        // titles array below; for example, the second fragment (UNPAID) sits under the second
        // title.
        val fragments = ArrayList<Fragment>()

        val allFragment = OrderFragment().apply {
            arguments = Bundle().apply {
                putString("currentStatus", "ALL")
            }
        }
        fragments.add(allFragment)

        val payFragment = OrderFragment().apply {
            arguments = Bundle().apply {
                putString("currentStatus", "UNPAID")
            }
        }
        fragments.add(payFragment)

        val notUsedFragment = OrderFragment().apply {
            arguments = Bundle().apply {
                putString("currentStatus", "NOT_USED")
            }
        }
        fragments.add(notUsedFragment)

        val finishFragment = OrderFragment().apply {
            arguments = Bundle().apply {
                putString("currentStatus", "FINISHED")
            }
        }
        fragments.add(finishFragment)

        val invalidFragment = OrderFragment().apply {
            arguments = Bundle().apply {
                putString("currentStatus", "CANCELED")
            }
        }
        fragments.add(invalidFragment)

        // With five pages, a limit of 5 keeps every other page retained. Switching tabs therefore
        // does not destroy and recreate the fragments' views.
        viewPager.offscreenPageLimit = 5
        viewPager.adapter = CommonFragmentAdapter(
            supportFragmentManager,
            arrayOf("全部", "待付款", "未使用", "已完成", "已取消"),
            fragments
        )
        // Builds the tabs from the pager's adapter and keeps tab selection and page swipes in
        // step.
        tl_order.setupWithViewPager(viewPager)
    }

    /**
     * The activity makes no request of its own, so this method and the view callbacks below have
     * nothing to do.
     */
    override fun initData() {

    }

    override fun showLoadingView() {
    }

    override fun dismissLoadingView() {
    }

    override fun inflateView(data: String?) {
    }

    override fun hideNoDataView() {
    }

    override fun hideNoNetwork() {
    }

    override fun showNoDataView() {
    }

    override fun showNoNetwork() {
    }

    override fun finishRefreshOrLoadMore() {
    }
}
