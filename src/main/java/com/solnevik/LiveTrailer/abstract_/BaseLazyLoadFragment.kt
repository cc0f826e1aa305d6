package com.solnevik.LiveTrailer.abstract_

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Lazy loading for pager pages: onFragmentFirst runs once, the first time the page is resumed
 * while shown to the user. A pager that sets the user-visible hint makes a page shown when it
 * becomes the current one; a pager that resumes only the current page needs no hint.
 */
abstract class BaseLazyLoadFragment : Fragment() {
    // Set before onFragmentFirst runs, so it never runs twice for one instance.
    private var isFirstShown = false

    abstract fun getLayoutId(): Int

    abstract fun initView(rootView: View?)

    open fun onFragmentFirst() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(getLayoutId(), container, false)
        initView(rootView)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        checkFirstShown()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkFirstShown()
    }

    private fun checkFirstShown() {
        if (!isFirstShown && isResumed && userVisibleHint) {
            isFirstShown = true
            onFragmentFirst()
        }
    }
}
