/*
 * Base for this app's MVP activities. It locks the screen to portrait and makes the status bar
 * transparent. It wires the title bar's left controls to close the page. It pins the font scale at
 * 1, so text in sp units ignores the system font size setting. Subclasses get an empty initData
 * and a nullable LoadViewHelper field.
 */
package top.garsanex.www.base

import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle

import com.gardalix.base.base.BaseMvpActivity
import com.gardalix.base.mvp.base.IModel
import com.gardalix.base.mvp.base.IPresenter
import com.gardalix.base.mvp.base.IView
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.base.widget.CommonTitleBar

import top.garsanex.www.R
import top.garsanex.www.utils.StatusNavUtils

abstract class MotorBaseActivity<V : IView, M : IModel, P : IPresenter<V, M>> : BaseMvpActivity<V, M, P>() {

    var mLoadViewHelper: LoadViewHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate, so every subclass screen opens in portrait whatever the device
        // rotation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun initView() {
        super.initView()
        StatusNavUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // Safe-call: layouts without R.id.titleBar just get no close listener.
        findViewById<CommonTitleBar>(R.id.titleBar)?.setListener { v, action, extra ->
            // 标题栏左侧文字或按钮点击时关闭页面
            if (action == CommonTitleBar.ACTION_LEFT_TEXT || action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
    }

    /**
     * Empty default, so subclasses without data loading need not override it.
     */
    override fun initData() {}

    /**
     * 固定字体缩放为1，不跟随系统字体大小
     */
    override fun getResources(): Resources {
        var resources = super.getResources()
        val configuration = resources.configuration
        val displayMetrics = resources.displayMetrics
        // Only a non-default scale is rebuilt. For example, with a system scale of 1.3, a
        // configuration context with scale 1 is created and its resources are returned instead.
        if (configuration.fontScale != 1f) {
            configuration.fontScale = 1f
            resources = createConfigurationContext(configuration).resources
            // This updates the metrics of the original resources so scaledDensity equals density.
            // For example, a density of 3.0 gives a scaledDensity of 3.0, so 1sp renders as 1dp.
            displayMetrics.scaledDensity = displayMetrics.density * configuration.fontScale
        }
        return resources
    }
}
