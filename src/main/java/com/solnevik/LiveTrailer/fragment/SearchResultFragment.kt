/*
 * Shows a search result held in a SearchBean as two child fragments: matching users from person go
 * into the search_result_user slot, and live plus forecast rooms, merged into one list, go into
 * search_result_content. initData runs before initView, so the merged list is complete when it is
 * handed over. The divider line is hidden when the bean has no person list.
 */
package com.solnevik.LiveTrailer.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.bean.RoomInfo
import com.solnevik.LiveTrailer.bean.SearchBean

class SearchResultFragment (val bean: SearchBean) : Fragment(){
    // The fragment manager restores a page through this one; the result is not kept, so a
    // restored page starts empty.
    constructor() : this(SearchBean(ArrayList(), ArrayList(), ArrayList(), 0, "", "", 0, "", "", 0))

    private var mView: View?=null
    /**
     * Read once from the bean when the fragment is built. A null value hides the divider instead
     * of adding a user fragment.
     */
    private var mHotUserList: ArrayList<RoomInfo>?= bean.person
    /**
     * Starts empty and is filled only by loadHotUserData, so initView must run after it.
     */
    private var mHhotLivingList:ArrayList<RoomInfo> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_searchresult,null)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("searchreslut", "onViewCreated: $bean")
        // Fills mHhotLivingList before initView passes it to SearchContentFragment.
        initData()
        initView()
        initEvent()
    }

    private fun initData() {
        loadHotUserData()
    }

    private fun initEvent() {
    }

    private fun initView() {
        if (mHotUserList == null){
            requireView().findViewById<ImageView>(R.id.search_result_line).visibility= View.GONE
        }else{
            // replace swaps out any fragment already in the slot. commitAllowingStateLoss lets the
            // commit go through even after state has been saved.
            childFragmentManager.beginTransaction()
                .replace(R.id.search_result_user, SearchUserFragment(
                    context,
                    mHotUserList!!, isHot = false))
                .commitAllowingStateLoss()
        }
        if(mHhotLivingList != null){
            childFragmentManager.beginTransaction()
                .replace(R.id.search_result_content,
                    SearchContentFragment(
                    context,
                    mHhotLivingList, false
                )
                )
                .commitAllowingStateLoss()
        }
    }


    private fun loadHotUserData(){
        // Live rooms come first, then forecasts. For example, 2 live and 3 forecast rooms give a
        // list of 5 with the live ones at indices 0 and 1. A null part is skipped.
        if(bean.live!=null)
            mHhotLivingList.addAll(bean.live!!)
        if(bean.forecast!=null)
            mHhotLivingList.addAll(bean.forecast!!)
    }
}
