package com.solnevik.LiveTrailer.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.bean.RoomInfo
import com.solnevik.LiveTrailer.bean.SearchBean

import java.util.ArrayList

/**
 *  搜索无结果时展示热门用户与热门内容
 */
class SearchEmptyFragment(val bean: SearchBean) : Fragment() {
    // The fragment manager restores a page through this one; the result is not kept, so a
    // restored page starts empty.
    constructor() : this(SearchBean(ArrayList(), ArrayList(), ArrayList(), 0, "", "", 0, "", "", 0))

    private var mView : View? = null
    private var mHhotLivingList = arrayListOf<RoomInfo>()  //热门直播
    /**
     * Read once at construction; later changes to bean.person are not picked up.
     */
    private var mHotUserList = bean.person
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_searchempty,null)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must fill the list before initView passes it to the child fragment.
        initData()
        initView()
        initEvent()
    }

    private fun initView() {
        // Both children go into this fragment's own manager, so they go with it when it is
        // replaced and come back with its views when it is restored.
        childFragmentManager.beginTransaction().replace(R.id.search_empty_user,SearchUserFragment(context,mHotUserList,true)).commitAllowingStateLoss()
        childFragmentManager.beginTransaction().replace(R.id.search_empty_content,SearchContentFragment(context,mHhotLivingList,true)).commitAllowingStateLoss()
    }

    private fun initData() {
        loadHotUserData()
    }

    private fun loadHotUserData() {
        // Live rooms come first, followed by forecasts, in one combined list.
        mHhotLivingList.addAll(bean.live)
        mHhotLivingList.addAll(bean.forecast)
    }

    private fun initEvent() {

    }
}
