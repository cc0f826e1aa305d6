/*
 * Lists rooms from a list handed in by its creator and keeps each room's appointNext_flag in step
 * with broadcasts. onViewCreated runs initData, initView and initEvent in that order. initData
 * sets the header text and icon and hides them when the list is empty. initView builds and
 * attaches the adapter. initEvent registers a receiver for com.solnevik.searchcontent, which stays
 * registered until onDestroy. The receiver changes the same mList the adapter shows, then
 * refreshes the adapter.
 */
package com.solnevik.LiveTrailer.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.adapter.SearchContentAdapter
import com.solnevik.LiveTrailer.bean.RoomInfo
import com.solnevik.LiveTrailer.view.MyRecyclerView

import java.util.ArrayList

/**
 *  搜索结果——内容
 */
class SearchContentFragment(private var mContext: Context?, private var mList:ArrayList<RoomInfo>, private val isHot:Boolean): Fragment() {
    // The fragment manager restores a page through this one; the list is not kept, so a restored
    // page starts empty.
    constructor() : this(null, ArrayList(), false)

    private var mView: View? = null
    /**
     * initView replaces the adapter made here, but both wrap the same mList object, so list
     * changes show through either one.
     */
    private var mContentAdapter : SearchContentAdapter = SearchContentAdapter(mList,mContext)
    private lateinit var mBroadcast: AppointNextBroadcast

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_content,null)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initEvent()
    }

    private fun initView() {
        mContentAdapter = SearchContentAdapter(mList,mContext)
        val linearLayoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<MyRecyclerView>(R.id.search_content_recycler).layoutManager = linearLayoutManager
        requireView().findViewById<MyRecyclerView>(R.id.search_content_recycler).adapter = mContentAdapter
        // Fixed size tells the RecyclerView that item changes never resize the view itself, so it
        // skips re-measuring its own bounds.
        requireView().findViewById<MyRecyclerView>(R.id.search_content_recycler).setHasFixedSize(true)
        requireView().findViewById<MyRecyclerView>(R.id.search_content_recycler).isNestedScrollingEnabled = false
    }

    private fun initData() {
        if(isHot){
            requireView().findViewById<ImageView>(R.id.search_content_icon).setImageResource(R.mipmap.sy_rmss_icon)
            requireView().findViewById<TextView>(R.id.search_content_title).text = " 热门内容"
        }else{
            requireView().findViewById<ImageView>(R.id.search_content_icon).setImageResource(R.mipmap.sy_ss_nr_icon)
            requireView().findViewById<TextView>(R.id.search_content_title).text = " 内容"
        }
        // An empty list also hides the header, so the section takes no visible room even though
        // its title and icon were set above.
        if(mList.size == 0){
            requireView().findViewById<ImageView>(R.id.search_content_icon).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.search_content_title).visibility = View.GONE
        }
        // At this point the adapter is still the one from field initialization, because initView
        // runs afterwards; it already holds mList.
        mContentAdapter?.notifyDataSetChanged()
    }

    private fun initEvent() {
        mBroadcast = AppointNextBroadcast()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.solnevik.searchcontent")
        context?.registerReceiver(mBroadcast,intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        mBroadcast?.run {
            context?.unregisterReceiver(mBroadcast)
        }
    }

    inner class AppointNextBroadcast : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            val result = intent?.getIntExtra("live_id",-1)
            val flag = intent?.getIntExtra("appointNextFlag",-1)
            // For example, live_id 42 with appointNextFlag 1 sets appointNext_flag to 1 on every
            // room whose live_id is 42, duplicates included, and then redraws the whole list.
            if(result != -1) {
                for (index in 0 until mList.size){
                    if(result == mList[index].live_id) {
                        mList[index].appointNext_flag = flag!!
                    }
                }
                mContentAdapter.notifyDataSetChanged()
            }
        }
    }
}
