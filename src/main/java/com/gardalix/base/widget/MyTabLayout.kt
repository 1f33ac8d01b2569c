/*
 * Material TabLayout subclass that adds no behaviour of its own. Its three constructors pass
 * straight to the base class, so it can be inflated from XML or built in code.
 */
package com.gardalix.base.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * 项目统一使用的 TabLayout。
 */
class MyTabLayout : TabLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
