/*
 * Hosts three fragments in a swipe-free pager that a bottom navigation bar drives, and keeps the
 * bar's checked item and currentFragment in step with the shown page. The activity registers with
 * EventBus in initView and unregisters in onDestroy. While registered, a GetUserInfo event makes
 * the presenter fetch user info, and getUserInfoSuccess then saves the result through UserUtil.
 * Back presses first walk back through the equity page's web view history.
 */
package top.garsanex.www

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.gardalix.base.adapter.CommonFragmentAdapter
import com.gardalix.base.utils.ActivityHelper
import com.gardalix.base.utils.LoadViewHelper
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.garsanex.www.activity.LoginActivity
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.events.GetUserInfo
import top.garsanex.www.fragment.EquityFragment
import top.garsanex.www.fragment.HomeFragment
import top.garsanex.www.fragment.MineFragment
import top.garsanex.www.http.entity.LoginResult
import top.garsanex.www.mvp.model.imodel.IMainModel
import top.garsanex.www.mvp.presenter.MainPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IMainPresenter
import top.garsanex.www.mvp.view.IMainView
import top.garsanex.www.utils.StatusNavUtils
import top.garsanex.www.utils.UserUtil
import top.garsanex.www.widget.NoScrollViewPager

class MainActivity : MotorBaseActivity<IMainView, IMainModel, IMainPresenter>(), IMainView {

    /**
     * Set to the home fragment in initView and updated in onPageSelected. onBackPressed reads it,
     * so initView must have run before any back press.
     */
    private lateinit var currentFragment: Fragment

    override fun createPresenter(): IMainPresenter {
        return MainPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun initView() {
        super.initView()
        // Paired with the unregister call in onDestroy, and needed for onMessageEvent to receive
        // GetUserInfo events.
        EventBus.getDefault().register(this)
        StatusNavUtils.setStatusBarColor(this, Color.TRANSPARENT)

        // Returning true lets the tapped item become selected, and returning false leaves the
        // selection as it was. Item ids map to pager pages 0, 1 and 2, matching the order of the
        // fragments list below.
        nav_view.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    view_pager.setCurrentItem(0, false)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_equity -> {
                    view_pager.setCurrentItem(1, false)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_mine -> {
                    // Without login, the login screen opens and the item is not selected, as the
                    // pager stays put. With login, page 2 shows only once the location permission
                    // callback runs.
                    if (!UserUtil.isLogin(this)) {
                        ActivityHelper.jumpToActivity(this, LoginActivity::class.java, 1)
                        return@setOnNavigationItemSelectedListener false
                    } else {
                        UserUtil.requestLocationPermission(this){
                            view_pager.setCurrentItem(2, false)
                        }
                    }
                    return@setOnNavigationItemSelectedListener true
                }
                else -> {
                    return@setOnNavigationItemSelectedListener false
                }
            }
        }
        // A null tint list stops the bar from recoloring icons, so they keep their own drawable
        // colors.
        nav_view.itemIconTintList = null
        nav_view.labelVisibilityMode = BottomNavigationView.LABEL_VISIBILITY_LABELED
        val fragments = ArrayList<Fragment>()
        val homeFragment = HomeFragment()
        currentFragment = homeFragment
        val equityFragment = EquityFragment()
        val mineFragment = MineFragment()
        fragments.add(homeFragment)
        fragments.add(equityFragment)
        fragments.add(mineFragment)

        // With a limit of 3 for three pages, every fragment stays alive, so switching tabs does
        // not rebuild a page or lose its state.
        view_pager.offscreenPageLimit = fragments.size
        view_pager.adapter = CommonFragmentAdapter(supportFragmentManager, fragments)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Checks the menu item at the same index as the page, so the menu order must match
                // the fragments list order.
                nav_view.menu.getItem(position).isChecked = true
                currentFragment = fragments[position]
            }
        })
        // The loading methods below use a safe call on this helper, so they do nothing if called
        // before it is created here.
        mLoadViewHelper = LoadViewHelper()
    }

    override fun initData() {
    }

    override fun inflateView(data: String?) {
        // Shows the text the presenter hands over as a toast.
        showToast(data)
    }

    override fun getUserInfoSuccess(loginResult: LoginResult) {
        // Stores the fetched login result through UserUtil.
        UserUtil.saveUser(this, loginResult)
    }


    override fun showLoadingView() {
        mLoadViewHelper?.showProgressDialog(this, "")
    }

    override fun dismissLoadingView() {
        mLoadViewHelper?.dismissProgressDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GetUserInfo) {
        // Runs on the main thread, and the presenter's success path ends in getUserInfoSuccess.
        mPresenter?.getUserInfo()
    }

    override fun onBackPressed() {
        // Goes back only when the equity page is current and its web view exists with history. A
        // null web view or an empty history falls through to the default back action.
        if(currentFragment is EquityFragment &&(currentFragment as EquityFragment).mWebView?.canGoBack() == true){
            (currentFragment as EquityFragment).mWebView?.goBack()
        }else{
            super.onBackPressed()
        }
    }


}
