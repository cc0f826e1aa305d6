/*
 * Shows an author's upcoming broadcasts, one row per RoomInfo in mList, with a start time and the
 * live title. Rows map to mList by position, and tapping a row passes that entry and the calling
 * Activity to JumpUtil.JumpToDetail.
 */
package com.solnevik.LiveTrailer.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.bean.RoomInfo
import com.solnevik.LiveTrailer.utils.JumpUtil
import com.solnevik.LiveTrailer.utils.TimeUtil

class AuthorForecastAdapter(val mList: ArrayList<RoomInfo>, private val mContext: Activity?) : RecyclerView.Adapter<AuthorForecastAdapter.ViewHolder>() {
    /**
     * Holds the two TextViews found once per inflated row, so binding only sets their text.
     */
    inner class ViewHolder(view: View):RecyclerView.ViewHolder(view){
        val time : TextView = view.findViewById(R.id.author_detail_forecast_item_time)
        val title : TextView= view.findViewById(R.id.author_detail_forecast_item_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_author_forecast_recycler,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mItem: RoomInfo = mList[position]
        // The text is a leading space followed by TimeUtil's rendering of live_date_forecast with
        // the month, day and start-time pattern.
        holder.time.text = " " + TimeUtil.isRecentDayForAuthor(mItem.live_date_forecast,"M月d日 H:mm开播")
        holder.title.text = mItem.live_title
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The entry is read from mList by the bound position when the click happens, not
                // when the row was bound.
                JumpUtil.JumpToDetail(
                    mContext,
                    mList[position] as RoomInfo,
                    1,
                    4
                )
            }
        })
    }

    override fun getItemCount(): Int {
        return mList.size
    }
}
