/*
 * Turns a list of RoomInfo live-stream previews into RecyclerView cards and lets the user book a
 * reminder for a stream. onBindViewHolder fills each card. A tap on the card opens the detail
 * screen. A tap on the booking icon or label opens the detail screen when the item is already
 * booked (appointNext_flag 1), and otherwise calls netWorkMission. netWorkMission checks the
 * system notification setting and a stored "notice" preference, then shows a confirm dialog; on
 * confirm it calls appointNextOperate. A 200 status sets the flag to 1 on the item inside mList,
 * refreshes the card and broadcasts the new state, so later binds of that item show it as booked.
 */
package com.solnevik.LiveTrailer.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.bean.Result
import com.solnevik.LiveTrailer.bean.RoomInfo
import com.solnevik.LiveTrailer.utils.Constant
import com.solnevik.LiveTrailer.utils.JumpUtil
import com.solnevik.LiveTrailer.utils.Permission
import com.solnevik.LiveTrailer.utils.RoundedCornersTransform
import com.solnevik.LiveTrailer.utils.SPUtils
import com.solnevik.LiveTrailer.utils.TimeUtil
import com.solnevik.LiveTrailer.utils.Util

import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * mContext serves Glide, toasts, dialogs and broadcasts, and the permission path casts it to
 * Activity, so it must be one. mList is read by reference, and its items are changed in place
 * after a booking succeeds.
 */
class TagPreAdapter(val mContext: Context,private val mList: ArrayList<RoomInfo>,private val mFragment: Fragment) : RecyclerView.Adapter<TagPreAdapter.ViewHolder>() {
    /**
     * Holds the most recently shown permission dialog. The confirm dialog is kept in a local, so
     * the dismiss calls inside network callbacks act on their own dialog only.
     */
    private lateinit var dialog: AlertDialog

    /**
     * Each view is looked up once per inflated card, so binds only assign values; yy_btn and
     * yy_text are the booking icon and label, and both trigger the same action.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var img = view.findViewById<ImageView>(R.id.tag_pre_img)
        var time = view.findViewById<TextView>(R.id.tag_pre_item_time)
        var author = view.findViewById<TextView>(R.id.tag_pre_author)
        var tag = view.findViewById<TextView>(R.id.tag_pre_tag)
        var title = view.findViewById<TextView>(R.id.tag_pre_title)
        var platformIcon = view.findViewById<ImageView>(R.id.tag_pre_small_icon)
        var platformName = view.findViewById<TextView>(R.id.tag_pre_logo)
        var yy_btn = view.findViewById<ImageView>(R.id.tag_pre_yy_btn)
        var yy_text = view.findViewById<TextView>(R.id.tag_pre_yy_text)
    }

    /**
     * Passing false keeps the inflated view detached, since RecyclerView attaches it itself while
     * parent still supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_listview_tagpreview, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every bind resets all views and replaces all three listeners; a recycled holder would
     * otherwise keep the previous item's text, booking state and captured bean and position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList[position]
        //判断图片是否为圆角
        val transform = RoundedCornersTransform(mContext, 12f)
        transform.setNeedCorner(true, true, false, false)
        Glide.with(mContext).load(bean.live_cover).transform(transform).placeholder(R.mipmap.zb_zwt_img2).into(holder.img)
        holder.time.text = TimeUtil.isRecentDayForAuthor(
                bean.live_date_forecast, "M月d日 H:mm开播")
        holder.author.text = bean.po_name
        // The tag is wrapped in # on both sides, e.g. a live_tag of "music" displays as "#music#".
        holder.tag.text = "#${bean.live_tag}#"
        Glide.with(mContext).load(bean.live_platform_url).into(holder.platformIcon)
        holder.platformName.text = bean.live_platform_name
        holder.title.text = bean.live_title
        // This runs on each bind, so a holder recycled from a booked item does not keep the booked
        // icon.
        setIconState(holder, bean)
        // The card click logs the tab, tag and streamer name, then opens the detail screen with
        // the position captured at bind time and the value 4.
        holder.itemView.setOnClickListener {
            val map = hashMapOf<String, Any?>()
            map["tab"] = "直播预告"
            map["tag"] = bean.live_tag
            map["zbname"] = bean.po_name
            Util.pushLog(mContext, "XQ.TAGLIVE.CK", map)
            JumpUtil.JumpToDetail(mContext,bean,position, 4)
        }
        // A booked item (flag 1) opens the detail screen instead of booking again; any other flag
        // value, including 0, starts the booking flow.
        holder.yy_text.setOnClickListener {
            if (bean.appointNext_flag == 1) {
                JumpUtil.JumpToDetail(mContext,bean,position, 4)
            } else {
                netWorkMission(bean,holder)
            }
        }
        // Same rule as the label above, so icon and label behave identically.
        holder.yy_btn.setOnClickListener {
            if (bean.appointNext_flag == 1) {
                JumpUtil.JumpToDetail(mContext,bean,position, 4)
            } else {
                netWorkMission(bean,holder)
            }
        }
    }

    /**
     * Only a flag of exactly 1 counts as booked; every other value gets the unbooked icon, text
     * and colour. Also called from the booking callback once the request succeeds.
     */
    fun setIconState(holder:ViewHolder,bean:RoomInfo){
        if (bean.appointNext_flag == 1){
            holder.yy_btn.setImageResource(R.mipmap.yg_yyy_icon)
            holder.yy_text.text = "已预约"
            holder.yy_text.setTextColor(Color.parseColor("#BDABFF"))
        }else{
            holder.yy_btn.setImageResource(R.mipmap.yy_card_icon2)
            holder.yy_text.text = "一键预约"
            holder.yy_text.setTextColor(Color.parseColor("#9678FF"))
        }
    }

    /**
     * The count is read live from mList, so adds or removes made elsewhere appear only after the
     * adapter is notified.
     */
    override fun getItemCount(): Int {
        return mList.size
    }
    /**
     * Branches on the system notification setting: when notifications are enabled it shows the
     * booking confirm dialog, otherwise a dialog offering to turn notifications on.
     */
    private fun netWorkMission(bean: RoomInfo,holder:ViewHolder) {
        val manager = NotificationManagerCompat.from(mContext)
        val areNotificationsEnabled = manager.areNotificationsEnabled();
        if (areNotificationsEnabled) {
            // Even with system notifications on, booking stops here with a toast unless the stored
            // "notice" flag reads true; no dialog, log or request follows.
            if (!SPUtils.getBoolean(mContext, "notice")) {
                Toast.makeText(mContext, "请在设置里面打开提醒通知", Toast.LENGTH_SHORT).show()
                return
            }
            // Logs that the confirm dialog was shown, before it appears.
            val map = hashMapOf("tab" to "直播预告")
            map["tag"] = bean.po_tag
            Util.pushUtil(mContext, "XQ.TAGTC.IM", map)
            //弹出提示框
            val builder = AlertDialog.Builder(mContext)
            val alertView = View.inflate(mContext, R.layout.alert_go, null)
            builder.setView(alertView)
            val sureText = alertView.findViewById<TextView>(R.id.dialog_content)
            sureText.text = "确认预约，到时您将收到提醒"
            val okText = alertView.findViewById<TextView>(R.id.dialog_ok)
            okText.text = "确认"
            val cancelText = alertView.findViewById<TextView>(R.id.dialog_cannle)
            cancelText.text = "取消"
            // show() builds and displays the dialog in one call; this local is the one captured by
            // the listeners below, not the field.
            val dialog = builder.show()
            //处理弹窗背景颜色
            val win = dialog.window
            val params = win!!.attributes
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Confirm logs the chosen option, sends the booking request, and closes the dialog.
            okText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val map = hashMapOf("tab" to "直播预告")
                    map["tag"] = bean.po_tag
                    map["option"] = "确认"
                    Util.pushUtil(mContext, "XQ.TAGTC.CK", map)
                    Util.getRetrofit().apply {
                        // The second argument is true only when the flag is 0; since this path is
                        // reached only when the flag is not 1, a flag of 0 asks for a booking and
                        // any other value sends false.
                        appointNextOperate(
                            bean.live_id,
                            bean.appointNext_flag == 0,
                            Util.getMacAddress(mContext),
                            SPUtils.getString(mContext, "uuid"),
                            Util.getPackageCode(mContext),
                            Util.getPackageName(mContext),
                            "android",
                            Constant.BRAND,
                            Util.getAppName(mContext)
                        ).enqueue(
                            object : Callback<ResponseBody> {
                                // Retrofit on Android calls back on the main thread, which the
                                // view, toast and dialog calls here rely on.
                                override fun onResponse(
                                    call: Call<ResponseBody>,
                                    response: Response<ResponseBody>
                                ) {
                                    try {
                                        // body() is null for a non-2xx HTTP response, so the !!
                                        // throws NullPointerException; an empty body makes
                                        // fromJson return null and reading status throws the same.
                                        // Both land in the failure handler below.
                                        val jsonStr = response.body()!!.string()
                                        val gson = Gson()
                                        val result =
                                            gson.fromJson(jsonStr, Result::class.java)
                                        // Any status other than 200 leaves the flag and the card
                                        // unchanged and shows no message.
                                        if (result.status == 200) {
                                            // Changing the shared list item means later binds show
                                            // the booked state and route taps to the detail
                                            // screen.
                                            bean.appointNext_flag = 1
                                            // A holder rebound to another item meanwhile is left
                                            // to its own bind.
                                            if (holder.bindingAdapterPosition == mList.indexOf(bean)) setIconState(holder,bean)
                                            Toast.makeText(mContext, "预约成功", Toast.LENGTH_SHORT).show()
                                            // The broadcast carries the live id and the new flag
                                            // (1), so receivers registered for this action can
                                            // update the same item.
                                            val intent =
                                                Intent().apply { action = "com.solnevik.livetrailer.appointnext";putExtra("liveId",bean.live_id);putExtra("appointNextFlag",bean.appointNext_flag) }
                                            mContext.sendBroadcast(intent)
                                            //预约成功后的埋点统计
                                            val map = hashMapOf<String, Any>()
                                            map["tag"] = "直播预告"
                                            map["zbname"] = bean.po_name as Any
                                            Util.pushUtil(mContext, "XQ.TAGLIVE.CK", map)
                                            dialog.dismiss()
                                        }
                                    } catch (e: IOException) {
                                        Toast.makeText(mContext, "预约失败", Toast.LENGTH_SHORT)
                                            .show()
                                        dialog.dismiss()
                                        e.printStackTrace()
                                    } catch (e: NullPointerException) {
                                        Toast.makeText(mContext, "预约失败", Toast.LENGTH_SHORT)
                                            .show()
                                        dialog.dismiss()
                                        e.printStackTrace()
                                    }
                                }

                                // A network error or a cancelled call leaves the flag unchanged
                                // and reports failure.
                                override fun onFailure(
                                    call: Call<ResponseBody>,
                                    t: Throwable
                                ) {
                                    Toast.makeText(mContext, "预约失败", Toast.LENGTH_SHORT)
                                        .show()
                                    dialog.dismiss()
                                }
                            })
                    }

                    // This runs as soon as enqueue returns, before either callback, so the dialog
                    // closes on tap; the dismiss calls in the callbacks then act on a dialog that
                    // is already closed.
                    dialog.dismiss()
                }

            })
            // Cancel closes the dialog first, then logs with the tag read from the stored "tag"
            // preference.
            cancelText.setOnClickListener(View.OnClickListener {
                dialog.dismiss()
                val map = hashMapOf("tab" to "直播预告")
                map["tag"] = SPUtils.getString(mContext, "tag")
                map["option"] = "取消"
                Util.pushUtil(mContext, "XQ.TAGTC.CK", map)
            })
        } else {
            // With notifications disabled, the user is offered notification permission instead of
            // a booking; nothing is logged or requested on this path.
            val builder = AlertDialog.Builder(mContext)
            val alertView = View.inflate(mContext, R.layout.alert_go, null)
            builder.setView(alertView)
            val sureText = alertView.findViewById<TextView>(R.id.dialog_content)
            sureText.text = "预约提醒需要开启系统通知，是否允许权限？"
            val okText = alertView.findViewById<TextView>(R.id.dialog_ok)
            okText.text = "去开启"
            val cancelText = alertView.findViewById<TextView>(R.id.dialog_cannle)
            cancelText.text = "取消"
            dialog = builder.show()
            //处理弹窗背景颜色
            val win = dialog.window
            val params = win!!.attributes
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            okText.setOnClickListener {
                // The cast throws ClassCastException if mContext is not an Activity, and in that
                // case the dialog stays open.
                Permission.notificationPermission(mContext as Activity)
                dialog.dismiss()
            }
            cancelText.setOnClickListener(View.OnClickListener {
                dialog.dismiss()
            })
        }
    }
}
