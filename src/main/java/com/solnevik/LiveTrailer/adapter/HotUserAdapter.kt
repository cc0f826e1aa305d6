/*
 * Lists authors as rows with a name, a round avatar and a follow button, and handles following
 * from the list. Tapping a row opens AuthorDetailActivity with that author's po_id. The button's
 * look is chosen by setSubText from appoint_flag. Pressing the button either opens the detail
 * screen or sends a request through netWorkMission, and its reply callback updates mList and
 * redraws the list. Each button press also logs an event with the author's name through
 * Util.pushUtil.
 */
package com.solnevik.LiveTrailer.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.activity.AuthorDetailActivity
import com.solnevik.LiveTrailer.bean.RoomInfo
import com.solnevik.LiveTrailer.utils.Constant
import com.solnevik.LiveTrailer.utils.SPUtils
import com.solnevik.LiveTrailer.utils.Util
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Author rows with name, round avatar and follow button. appoint_flag 1 means followed and 0 means
 * not. The flag lives in mList and is flipped locally after a successful reply.
 */
class HotUserAdapter(val mList:ArrayList<RoomInfo>,private val mContext: Context?) : RecyclerView.Adapter<HotUserAdapter.ViewHolder>() {
    /**
     * Set by alertMission when it shows the confirm dialog, so that dialog's button listeners can
     * dismiss it; null until then.
     */
    private var dialog: AlertDialog? = null
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val name : TextView = view.findViewById(R.id.search_author_name)
        val head : ImageView = view.findViewById(R.id.search_author_head)
        val sub : TextView = view.findViewById(R.id.search_author_subscription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_user,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The row-click listener and the analytics maps use this captured bean, while the follow
        // checks read mList[position] again at click time.
        val bean:RoomInfo = mList[position]
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(mContext,AuthorDetailActivity::class.java)
                intent.putExtra("po_id",bean.po_id)
                mContext?.startActivity(intent)
            }
        })
        holder.name.text = bean.po_name
        // One CircleCrop is used twice: the plain optionalTransform crops static images, and the
        // WebpDrawable one wraps it so animated WebP avatars are cropped too. The Glide call needs
        // mContext to be non-null, because of the !! on it.
        val transformation = CircleCrop()
        //使用glide加载
        Glide.with(mContext!!.applicationContext)
            .load(mList[position].po_img)
            .optionalTransform(transformation)
            .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
            .into(holder.head)
        // Called on every bind because holders are recycled, so the button must be restyled for
        // each author.
        setSubText(mList[position].appoint_flag,holder)
        holder.sub.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // A followed author is not unfollowed from here: the press opens the detail screen
                // and logs FOLLOWCANCEL.CK. Only an unfollowed author triggers netWorkMission.
                // Both branches need po_name to be non-null, since !! throws otherwise.
                if(mList[position].appoint_flag == 1){
                    val intent = Intent(mContext,AuthorDetailActivity::class.java)
                    intent.putExtra("po_id",bean.po_id)
                    mContext?.startActivity(intent)
                    val map = HashMap<String, Any>()
                    map.put("zbname",bean.po_name!!)
                    Util.pushUtil(mContext, "FOLLOWCANCEL.CK", map)
                }else{
                    netWorkMission(position)
                    val map = HashMap<String, Any>()
                    map.put("zbname",bean.po_name!!)
                    Util.pushUtil(mContext, "FOLLOW.CK", map)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    private fun setSubText(state:Int, holder:ViewHolder){

        // Only 0 and 1 restyle the button. Any other value leaves the text, colour and background
        // that the recycled view last showed.
        when(state){
            0 -> {
                //未订阅
                holder.sub.setTextColor(Color.parseColor("#9577FF"))
                holder.sub.text = "关注"
                holder.sub.background = mContext?.getDrawable(R.drawable.item_sub_uncheck)
            }
            1 -> {
                //已订阅
                holder.sub.setTextColor(Color.parseColor("#999999"))
                holder.sub.text = "已关注"
                holder.sub.background = mContext?.getDrawable(R.drawable.item_sub_checked)
            }
        }
    }

    /**
     * Builds a confirm dialog from alert_go. The right button runs netWorkMission for the position
     * and then dismisses. The left button only dismisses.
     */
    private fun alertMission(holder:ViewHolder,position: Int) {

        val builder = AlertDialog.Builder(mContext)
        val view = View.inflate(mContext, R.layout.alert_go, null)
        builder.setView(view)
        val title: TextView = view.findViewById(R.id.alert_go_title)
        title.text = "确定取消关注？"
        val left: TextView = view.findViewById(R.id.alert_go_left)
        left.text = "取消"
        val right: TextView = view.findViewById(R.id.alert_go_right)
        right.text = "确定"

        dialog = builder.show()
        val lp: WindowManager.LayoutParams = dialog?.window?.attributes!!
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        //不设置背景会出现白色块
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        left.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog?.dismiss()
            }
        })
        right.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                netWorkMission(position)
                dialog?.dismiss()
            }
        })
    }

    /**
     * The boolean argument is true while the author is unfollowed, which asks to follow, and false
     * when appoint_flag is 1. Example: flag 0 sends true, and a successful reply sets the flag to
     * 1 so the rebind shows 已关注. uuid and token are read from SPUtils on each call.
     */
    private fun netWorkMission(position: Int){
        val mRetrofit = Util.getRetrofit()
        mRetrofit.appointOperate(
            mList[position].po_id, mList[position].appoint_flag == 0,
            SPUtils.getString(mContext, "uuid"),
            SPUtils.getString(mContext, "token"),
            Util.getPackageCode(mContext),
            Util.getPackageName(mContext),
            "android",
            Constant.BRAND,
            Util.getAppName(mContext)
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // onResponse runs for any HTTP reply; an error status is a failure and leaves the
                // flag as it was. The position is read again here, at callback time.
                if (!response.isSuccessful) {
                    Toast.makeText(mContext, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    return
                }
                // Both the toast and the new flag come from the flag's current value, so they
                // always agree.
                if(mList[position].appoint_flag == 1){
                    Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT).show()
                    mList[position].appoint_flag = 0
                }else{
                    Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show()
                    mList[position].appoint_flag = 1

                }
                // This rebinds every row, not only the pressed one, and that rebind is how
                // setSubText repaints the changed button.
                this@HotUserAdapter.notifyDataSetChanged()
            }

            // Called for transport errors, when no HTTP reply arrives. mList and the button stay
            // as they were.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(mContext, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
