/*
 * Serves a fixed list of fragments to a ViewPager, with optional tab titles taken by the same
 * index; with this behavior flag only the current page's fragment is resumed and the others stay
 * started.
 */
package com.gardalix.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * 固定 Fragment 列表的 ViewPager 适配器；titles 为 Tab 标题（可无）。
 */
class CommonFragmentAdapter(
    fm: FragmentManager,
    private val titles: Array<String>?,
    private val fragments: List<Fragment>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    constructor(fm: FragmentManager, fragments: List<Fragment>) : this(fm, null, fragments)

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * A null or shorter titles array gives a null title for the positions it lacks.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles?.getOrNull(position)
}
