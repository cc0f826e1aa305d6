package com.solnevik.LiveTrailer.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.bean.PreViewLiveBroadcastList
import com.solnevik.LiveTrailer.utils.RecycleViewUtil
import com.solnevik.LiveTrailer.utils.TimeUtil
import com.solnevik.LiveTrailer.view.MyRecyclerView

/**
 * One row per date, each holding a nested MyRecyclerView of broadcasts. Each row's measured height
 * is kept by position.
 */
class PreRecyclerView(
    private val mContext: FragmentActivity,
    private val mPreViewList: ArrayList<PreViewLiveBroadcastList>,
    private val mFragment: Fragment)
    : RecyclerView.Adapter<PreRecyclerView.ViewHolder>() {
    private var arr:ArrayList<Int> = ArrayList()
    inner class ViewHolder(view:View):RecyclerView.ViewHolder(view){
        val timeTitle:TextView = view.findViewById(R.id.text_prelivebroadcast_time_title)
        val dataList:MyRecyclerView = view.findViewById(R.id.listview_prelivebroadcast_listview)
        var isFirst:Boolean = true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listview_item_prelivebroadcast,parent,false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mItem:PreViewLiveBroadcastList =mPreViewList[position]
        val title = TimeUtil.isRecentDay(mItem.data,"yyyy年M月d日")
        holder.timeTitle.text = title
        val mLayoutManager = LinearLayoutManager(mContext)
        // isFirst belongs to the holder, so every row's nested list gets the 10 top and 10 bottom
        // decoration once. Rebinding never adds it again.
        if (holder.isFirst){
            val map = HashMap<String,Any>()
            map["top_decoration"] = 10
            map["bottom_decoration"] = 10
            holder.dataList.addItemDecoration(RecycleViewUtil(map))
            holder.isFirst = false
        }
        holder.dataList.setLayoutManager(mLayoutManager)
        // Each bind builds a new inner adapter for that date, passing the row position.
        holder.dataList.adapter = PreBroadcatRecyclerAdapter(mContext,mItem.getmList(),mFragment,position)
        getViewHeight(holder.itemView,position)
    }

    override fun getItemCount(): Int {
        return mPreViewList.size
    }

    /**
     * Reads the height after layout, and the listener removes itself so it runs once per bind.
     * With arr size 2, index 2 appends and index 1 replaces. An index past the end is reached by
     * padding with 0 for the rows not yet laid out.
     */
    private fun getViewHeight(itemView:View,index:Int){
        itemView.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                itemView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                val height = itemView.measuredHeight
                if (arr != null){
                    if (arr.size <= index){
                        while (arr.size < index) arr.add(0)
                        arr.add(height)
                    }else{
                        arr.set(index,height)
                    }
                }else{
                    arr.add(height)
                }
            }
        })
    }


    //获取每行Recycler的高度
    fun getListItemHeight():ArrayList<Int>{
        // Returns the live list, not a copy. Rows not yet laid out have no entry, or 0 when a
        // later row was laid out first.
        return arr
    }
}
