/*
 * Shows search results as cards, each either a live room or a forecast, with a cover, title,
 * author, tag, watch count and an action button. onBindViewHolder picks the card kind from
 * live_date_forecast: zero means live, and any other value is a forecast timestamp. A live card's
 * button asks for confirmation before JumpUtil.Jump. A forecast card's button opens the detail if
 * it is already booked; otherwise it goes through alertMission and then netWorkMission. On
 * success, netWorkMission flips appointNext_flag in mList and rebinds the whole list, so the flags
 * in mList are the state every bind reads.
 */
package com.solnevik.LiveTrailer.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.bean.RoomInfo
import com.solnevik.LiveTrailer.utils.Constant
import com.solnevik.LiveTrailer.utils.JumpUtil
import com.solnevik.LiveTrailer.utils.RoundedCornersTransform
import com.solnevik.LiveTrailer.utils.SPUtils
import com.solnevik.LiveTrailer.utils.TimeUtil
import com.solnevik.LiveTrailer.utils.Util

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Entries of mList are changed in place by netWorkMission. Binding needs a non-null mContext,
 * because the Glide call asserts it with !!.
 */
class SearchContentAdapter(val mList: ArrayList<RoomInfo>, val mContext: Context?) : RecyclerView.Adapter<SearchContentAdapter.ViewHolder>() {
    /**
     * Holds the last booking dialog from alertMission so its button listeners can dismiss it; the
     * live confirmation dialog uses a local variable instead.
     */
    private var dialog: AlertDialog? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_content, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Turns on rounding for all four corners of this holder's transform on every bind.
        holder.transform.setNeedCorner(true,true,true,true)
        val bean = mList[position]
        // This code is passed to JumpToDetail from a click on the card: 4 for a forecast and 1 for
        // live. For example, live_date_forecast 0 gives 1.
        var code = if (bean.live_date_forecast!=0) 4 else 1
        holder.itemView.setOnClickListener {
            JumpUtil.JumpToDetail(mContext,bean,-1,code)
        }
        // The cover is center-cropped first and then given the holder's rounded-corner transform,
        // in that order.
        Glide.with(mContext!!).load(Util.webpTojpg(Util.webpTojpg(bean.live_cover))).transform(CenterCrop(),holder.transform).into(holder.img)
        holder.title.text = bean.live_title
        holder.author.text = bean.po_name
        // Wraps the tag in # on both sides, so a tag "x" shows as "#x#".
        holder.tag.text = "#"+bean.live_tag+"#"
        holder.tag.setOnClickListener {
            Log.d("SearchContentAdapter", "onBindViewHolder: ${bean.live_tag}${bean.live_tag_id}")
            JumpUtil.JumpToTag(mContext, bean.live_tag, bean.live_tag_id)
        }
        // The watch row is shown only for a positive count; zero or less hides the whole row. The
        // else branch is needed because a recycled holder may still show an earlier count.
        if (bean.live_num>0){
            holder.watchNumber.text = Util.numberUtil(bean.live_num)
            holder.watchLinear.visibility = View.VISIBLE
        }else{
            holder.watchLinear.visibility = View.GONE
        }
        if (bean.live_date_forecast==0) {
            holder.style.text = "直播"
            holder.styleIcon.visibility = View.VISIBLE
            Glide.with(mContext).load(R.drawable.living_web_icon).into(holder.styleIcon)
            // INVISIBLE rather than GONE keeps the space of the forecast date and time, so the
            // layout does not shift between the two card kinds.
            holder.time.visibility = View.INVISIBLE
            holder.timeDetail.visibility = View.INVISIBLE
            // Resets a recycled forecast holder's appointed colour and background.
            setClickStyle(0, holder)
            holder.click.text = "立即观看"
            // Each click builds a new confirmation dialog; the dialog is dismissed only after
            // JumpUtil.Jump has been called or cancel is pressed.
            holder.click.setOnClickListener {
                var builder = AlertDialog.Builder(mContext)
                var view = View.inflate(mContext, R.layout.alert_go,null)
                builder.setView(view)
                var sureText = view.findViewById<TextView>(R.id.alert_go_text)
                sureText.text = "确认前往直播间？"
                var okView = view.findViewById<TextView>(R.id.alert_go_sure)
                okView.text = "确认"
                var cancelView = view.findViewById<TextView>(R.id.alert_go_cancel)
                cancelView.text = "取消"
                var dialog = builder.show()
                // The window attributes are changed after show(), when the dialog window exists.
                // Wrap-content size and a transparent background leave only the inflated layout
                // visible.
                var params = dialog.window?.attributes
                params?.width = WindowManager.LayoutParams.WRAP_CONTENT
                params?.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                okView.setOnClickListener {
                    JumpUtil.Jump(mContext,
                        bean.live_schema,bean.live_url,bean.live_platform_name)
                    dialog.dismiss()
                }
                cancelView.setOnClickListener {
                    dialog.dismiss()
                }
            }

        }else{
            holder.style.text = "预告"
            holder.styleIcon.visibility = View.GONE
            holder.time.visibility = View.VISIBLE
            // The same forecast timestamp is formatted twice: once as a date pattern and once as a
            // start-time pattern.
            holder.time.text = TimeUtil.isRecentDay(bean.live_date_forecast,"M月d日")
            holder.timeDetail.visibility = View.VISIBLE
            holder.timeDetail.text = TimeUtil.getTime(bean.live_date_forecast,"H:mm开播")
            // A flag of 1 shows the booked style; any other value shows the unbooked style.
            setClickStyle(bean.appointNext_flag, holder)
            holder.click.setOnClickListener {
                // Reads mList[position] at click time rather than the bound bean, so a flag
                // changed by netWorkMission after this bind is seen here. If the item is booked,
                // the detail opens with code 4; otherwise the booking dialog is shown.
                if (mList[position].appointNext_flag==1){
                    JumpUtil.JumpToDetail(mContext,mList[position],-1,4)
                }else {
                    alertMission(holder, position)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Declared inner so that transform can read the adapter's mContext.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.search_content_item_img)
        val style = view.findViewById<TextView>(R.id.search_content_item_style)
        val styleIcon = view.findViewById<ImageView>(R.id.search_content_item_style_icon)
        val watchLinear = view.findViewById<LinearLayout>(R.id.search_content_item_watch_linear)
        val watchNumber = view.findViewById<TextView>(R.id.search_content_item_watch_number)
        val title = view.findViewById<TextView>(R.id.search_content_item_title)
        val author = view.findViewById<TextView>(R.id.search_content_item_author)
        val time = view.findViewById<TextView>(R.id.search_content_item_time)
        val tag = view.findViewById<TextView>(R.id.search_content_tag)
        val click = view.findViewById<TextView>(R.id.search_content_button)
        /**
         * Each holder gets its own corner transform with radius 15f.
         */
        var transform= RoundedCornersTransform(mContext,15f)
        val timeDetail = view.findViewById<TextView>(R.id.search_content_item_time_detail)
    }

    /**
     * Both branches set the text, colour and background, so a recycled holder never keeps the
     * other state's look.
     */
    private fun setClickStyle(flag:Int,holder: ViewHolder){
        if (flag==1) {
            holder.click.text = "已预约"
            holder.click.setTextColor(Color.parseColor("#A98FFF"))
            holder.click.background = mContext?.resources?.getDrawable(R.drawable.item_search_content_click_light,null)
        }else{
            holder.click.text = "一键预约"
            holder.click.setTextColor(Color.parseColor("#FFFFFF"))
            holder.click.background = mContext?.resources?.getDrawable(R.drawable.item_search_content_click_dark,null)
        }
    }

    /**
     * Pressing confirm starts netWorkMission and dismisses the dialog at once, without waiting for
     * the response. If the dialog has no window attributes, the method throws before any button
     * gets a listener.
     */
    private fun alertMission(holder: ViewHolder,position: Int){
        var builder = AlertDialog.Builder(mContext)
        var alertView = View.inflate(mContext, R.layout.alert_go,null)
        builder.setView(alertView)
        var sureText = alertView.findViewById<TextView>(R.id.alert_go_text)
        sureText.text = "确认预约，到时您将收到提醒？"
        var okView = alertView.findViewById<TextView>(R.id.alert_go_sure)
        okView.text = "确认"
        var cancelView = alertView.findViewById<TextView>(R.id.alert_go_cancel)
        cancelView.text = "取消"
        dialog = builder.show()
        var params = dialog?.window?.attributes
        if (params==null)throw NullPointerException()
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        okView.setOnClickListener {
            netWorkMission(position)
            dialog?.dismiss()
        }
        cancelView.setOnClickListener {
            dialog?.dismiss()
        }
    }

    /**
     * The second argument is true when the item's current flag is 0, which asks the server to
     * book, and false otherwise. Stored uuid and token from SPUtils and package details go with
     * it. The call is enqueued asynchronously, and Retrofit on Android delivers callbacks on the
     * main thread, so the toasts and list updates run there.
     */
    private fun netWorkMission(position: Int){
        var call = Util.getRetrofit().appointNextOperate(
            mList[position].live_id,
            mList[position].appointNext_flag == 0, SPUtils.getString(mContext,"uuid"),
            SPUtils.getString(mContext,"token"),Util.getPackageCode(mContext),
            Util.getPackageName(mContext),
            "android", Constant.BRAND, Util.getAppName(mContext)
        )
        call.enqueue(object : Callback<ResponseBody>{
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>?
            ) {
                // An HTTP error status is a failure: the flag is left unchanged. Otherwise the body
                // is read but its content is not used.
                if (response?.isSuccessful != true) {
                    Toast.makeText(mContext,"操作失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    return
                }
                response.body()?.string()
                // The flag is read again at response time. A value of 1 is treated as a successful
                // cancellation and reset to 0. Any other value is treated as a booking: the flag
                // is set to 1 and a NEXTBROAD broadcast is sent with liveId.
                if (mList[position].appointNext_flag==1){
                    Toast.makeText(mContext,"取消成功", Toast.LENGTH_SHORT).show()
                    mList[position].appointNext_flag = 0
                }else{
                    Toast.makeText(mContext,Constant.TOAST_YUYUE, Toast.LENGTH_SHORT).show()
                    var intent = Intent(Constant.NEXTBROAD)
                    intent.putExtra("liveId",mList[position].live_id)
                    // The flag is set first, so the broadcast carries the booked value, 1.
                    mList[position].appointNext_flag = 1
                    intent.putExtra("appointNextFlag",mList[position].appointNext_flag)
                    mContext?.sendBroadcast(intent)
                }
                // Rebinds every item, so setClickStyle redraws the buttons from the updated flags.
                notifyDataSetChanged()

            }

            // A transport failure only shows a toast; appointNext_flag and the list stay
            // unchanged.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(mContext,"操作失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
