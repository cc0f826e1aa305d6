/*
 * Shows a list of RoomInfo entries in a RecyclerView, under a header whose icon and title depend
 * on isHot. mMyList holds every entry and mLoadList holds the entries the adapter shows. initData
 * copies at most three entries from the full list into the shown list, and the load-more button
 * swaps between that short view and the full list. The fragment calls initView, initData and
 * initEvent in that order from onViewCreated, so the adapter is attached before data is loaded. A
 * receiver registered in initEvent, and unregistered in onDestroy, updates an entry's appoint_flag
 * by po_id.
 */
package com.solnevik.LiveTrailer.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.adapter.HotUserAdapter
import com.solnevik.LiveTrailer.bean.RoomInfo
import com.solnevik.LiveTrailer.utils.RecycleViewUtil
import kotlinx.android.synthetic.main.fragment_searchuser.*

class SearchUserFragment : Fragment {

    // Keeps the passed list itself as mMyList, so changes made here reach the caller's RoomInfo
    // objects.
    constructor(context: Context?, mList: ArrayList<RoomInfo>, isHot: Boolean) {
        mMyList = mList
        mContext = context
        this.isHot=isHot
    }

    // The fragment manager restores a page through this one; the list is not kept, so a restored
    // page starts empty.
    constructor()

    // False while only the first three entries are shown; each button press flips it.
    private var isExpanded = false
    private lateinit var mUserAdapter: HotUserAdapter
    private var mMyList = ArrayList<RoomInfo>()
    // The adapter holds this same list object, so it is refilled in place and then notified, never
    // reassigned.
    private var mLoadList = ArrayList<RoomInfo>()
    private var mDrawableUp: Drawable? = null
    private var mDrawableDown: Drawable? = null
    private lateinit var mBroadcast: AppointStateBroadcast
    private var mContext: Context? = null
    private var isHot=false



    private var mView: View? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_searchuser, null)
        // initView creates another adapter over the same mLoadList, and only that one is attached
        // to the RecyclerView.
        mUserAdapter = HotUserAdapter(mLoadList, mContext)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initEvent()
    }

    private fun initView() {
        // Puts 25 units of spacing above and below each item.
        search_author_recycler.addItemDecoration(
            RecycleViewUtil(HashMap<String, Int>().apply {
                this["top_decoration"] = 25
                this["bottom_decoration"] = 25
            })
        )
        mUserAdapter = HotUserAdapter(mLoadList, mContext)
        var manager = LinearLayoutManager(mContext)
        search_author_recycler.layoutManager = manager
        search_author_recycler.adapter = mUserAdapter

    }

    private fun initData() {
        // Bounds are set here because setCompoundDrawables draws a drawable only with the bounds
        // it already has; without them the arrow icons would not appear.
        mDrawableDown = resources.getDrawable(R.mipmap.load_more_icon)
        mDrawableDown?.apply {
            setBounds(
                0,
                0,
                minimumWidth,
                minimumHeight
            )
        }

        mDrawableUp = resources.getDrawable(R.mipmap.back_zoom_icon)
        mDrawableUp?.apply {
            setBounds(
                0,
                0,
                minimumWidth,
                minimumHeight
            )
        }

        setIcon()




        // With five entries, indices 0..2 are shown and the button is visible. With three or
        // fewer, every entry is shown and the button is hidden.
        if (mMyList.size > 3) {
            search_loadeMore.visibility = View.VISIBLE
            // Only the first three entries are shown until expanded
            for (i in 0..2) {
                mLoadList.add(mMyList[i])
            }
        } else {
            search_loadeMore.visibility = View.GONE
            mLoadList.addAll(mMyList)
        }

        mUserAdapter.notifyDataSetChanged()
        Log.d("searchUserFragment", "initData: " + mLoadList.size)
    }

    private fun setIcon() {
        if (isHot){
            search_user_icon.setImageResource(R.mipmap.sy_ssyh_icon)
            search_title.text=" 热门主播"
        }
        else{
            search_user_icon.setImageResource(R.mipmap.sy_ss_yh_icon)
            search_title.text=" 主播"
        }
    }

    private fun initEvent() {

        search_loadeMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Expanding shows every entry and switches to the up icon.
                if (!isExpanded) {
                    mLoadList.clear()
                    mLoadList.addAll(mMyList)
                    mUserAdapter.notifyDataSetChanged()
                    search_loadeMore.text = "点击收起"

                    search_loadeMore.setCompoundDrawables(null, null, mDrawableUp, null)

                    isExpanded = !isExpanded
                } else {
                    // Collapsing rebuilds indices 0..2. The button is visible only when there are
                    // more than three entries, so these indices exist.
                    mLoadList.clear()
                    for (i in 0..2) {
                        mLoadList.add(mMyList[i])
                    }
                    search_loadeMore.text = "点击查看更多"

                    search_loadeMore.setCompoundDrawables(null, null, mDrawableDown, null)
                    mUserAdapter.notifyDataSetChanged()
                    isExpanded = !isExpanded
                }
            }

        })

        // Listens for the "com.solnevik.searchuser" action, which carries a room's po_id and
        // appoint state.
        mBroadcast = AppointStateBroadcast()
        val filter = IntentFilter()
        filter.addAction("com.solnevik.searchuser")
        context?.registerReceiver(mBroadcast, filter)


    }


    override fun onDestroy() {
        super.onDestroy()
        if (mBroadcast != null) {
            context?.unregisterReceiver(mBroadcast)
        }

    }

    inner class AppointStateBroadcast : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing po_id reads as -1 and the broadcast is ignored.
            val truePorId = intent?.getIntExtra("po_id", -1)
            val appoint = intent?.getIntExtra("appoint", -1)
            if (truePorId == -1) return
            // Only the first entry with a matching po_id is updated. mLoadList holds the same
            // RoomInfo objects, so notifying the adapter shows the new flag.
            for (i in 0 until mMyList.size) {
                val otherPorId = mMyList[i].po_id
                if (truePorId != otherPorId) continue
                mMyList[i].appoint_flag = appoint!!

                break
            }
            mUserAdapter.notifyDataSetChanged()

        }

    }
}
