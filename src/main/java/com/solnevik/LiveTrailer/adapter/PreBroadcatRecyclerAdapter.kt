/*
 * Shows upcoming live broadcasts from a list of RoomInfo beans as cards and handles the booking
 * button on each card. onCreateViewHolder inflates a card, and onBindViewHolder fills it with the
 * cover, platform icon, names, tag and start time. It then wires the clicks: the card opens
 * MaiDetailActivity through the fragment, the tag jumps through JumpUtil, and the booking button's
 * text and image share one booking flow. That flow checks system notifications and a stored
 * "notice" flag, asks for confirmation and sends appointNextOperate. Only on status 200 does it
 * change the bean's appointNext_flag and redraw the button through setYYIcon, so mList and its
 * beans are state that the network callbacks change in place.
 */
package com.solnevik.LiveTrailer.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.activity.MaiDetailActivity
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
 * mList is read by position on every bind and count. Its beans are changed in place when a booking
 * succeeds, so the caller's list keeps the booked state. mFragment starts the detail screen and so
 * receives its result, and num is only passed on to JumpUtil.JumpToDetail.
 */
class PreBroadcatRecyclerAdapter(
    val mContext: Activity,
    val mList: ArrayList<RoomInfo>,
    val mFragment: Fragment,
    val num: Int
) : RecyclerView.Adapter<PreBroadcatRecyclerAdapter.ViewHolder>() {

    /**
     * Holds the screen width in pixels and is overwritten each time a holder is created.
     */
    private var screenSize: Int = 0

    /**
     * getMetrics fills dm in place, so the width is valid only after that call. attachToRoot is
     * false because RecyclerView attaches the inflated card itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val windowsManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        windowsManager.defaultDisplay.getMetrics(dm)
        screenSize = dm.widthPixels
        val root =
            LayoutInflater.from(parent.context).inflate(R.layout.item_listview_prebroadcast_detail, parent, false)
        return ViewHolder(root)
    }

    /**
     * Every listener is set again on each bind and captures this bind's mBean and position. A
     * recycled holder therefore drops the listeners of the row it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mBean = mList[position]
        // CenterCrop runs before RoundedCorners(12), so the 12-pixel corners are cut on the
        // cropped edges rather than on the source image. The placeholder is shown while the cover
        // loads.
        Glide.with(mContext).load(mBean.live_cover)
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(12)))
            .placeholder(R.mipmap.zb_zwt_img2)
            .into(holder.img)
        Glide.with(mContext).load(mBean.live_platform_url)
            .into(holder.icon)
        holder.anchor.text = mBean.po_name
        holder.title.text = mBean.live_title
        // The tag is wrapped in # on both sides, so a live_tag of "music" shows as #music#.
        holder.tag.text = "#${mBean.live_tag}#"
        holder.tag.setOnClickListener {
            JumpUtil.JumpToTag(mContext, mBean.live_tag, mBean.live_tag_id)
        }
        holder.resource.text = mBean.live_platform_name
        // appointNext_flag 1 means the broadcast is already booked, and any other value shows the
        // bookable state. setYYIcon takes the inverse meaning, so false draws the booked look.
        if (mBean.appointNext_flag == 1) {
            setYYIcon(holder, false)
        } else {
            setYYIcon(holder, true)
        }
        holder.endTime.text = TimeUtil.getTime(mBean.live_date_forecast, "H:mm开播")

        // A card click passes event SY.CK with tab, tag and title to Util.pushUtil. The bean then
        // travels serialized under "bean" inside a nested Bundle, stored as the "bundle" extra
        // with style "2" and both i and i1 set to "-1". The detail screen must read these values
        // from that nested bundle.
        holder.itemView.setOnClickListener {
            val map = HashMap<String, Any>()
            map["tab"] = "直播预告"
            map["tag"] = mBean.live_tag as Any
            map["title"] = mBean.live_title as Any
            Util.pushUtil(mContext, "SY.CK", map)
            val intent = Intent(mContext, MaiDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("bean", mBean)
            bundle.putString("style", "2")
            bundle.putString("i", "-1")
            bundle.putString("i1", "-1")
            intent.putExtra("bundle", bundle)
            // The activity is started from the fragment with request code 4, so its result reaches
            // the fragment's onActivityResult.
            mFragment.startActivityForResult(intent, 4)
        }

        // This is the booking button's text label. On a booked row (flag 1) it opens the detail
        // screen through JumpUtil and does not cancel. Otherwise booking needs, in this order,
        // system notifications allowed, the stored "notice" flag true and the user's confirmation
        // in a dialog.
        holder.text_yy.setOnClickListener {
            if (mBean.appointNext_flag == 1) {
                JumpUtil.JumpToDetail(mFragment, mContext, mBean, position, 2, num)
            } else {
                val map = HashMap<String, Any>()
                map["tab"] = "直播预告"
                map["tag"] = mBean.live_tag
                map["title"] = mBean.live_title
                Util.pushUtil(mContext, "SY.Button.CK", map)
                val notification = NotificationManagerCompat.from(mContext)
                // If the app may not post notifications at all, the outer else branch offers the
                // permission flow and no booking request is sent.
                val isEnabled = notification.areNotificationsEnabled()
                if (isEnabled) {
                    // Notifications are allowed but the stored "notice" flag is false, so the user
                    // only gets a toast asking to turn reminders on in settings.
                    if (SPUtils.getBoolean(mContext, "notice")) {
                        val map = HashMap<String, Any>()
                        map["tab"] = "直播预告"
                        map["title"] = mBean.live_title
                        Util.pushUtil(mContext, "SY.TC.IM", map)
                        val builder = AlertDialog.Builder(mContext)
                        val view = View.inflate(mContext, R.layout.alert_go, null)
                        builder.setView(view)
                        val tvContent = view.findViewById<TextView>(R.id.alert_content)
                        tvContent.text = "确认预约，到时您将收到提醒"
                        val tvcert = view.findViewById<TextView>(R.id.certain_btn)
                        tvcert.text = "确认"
                        val tvcancel = view.findViewById<TextView>(R.id.cancel_btn)
                        tvcancel.text = "取消"

                        // The window attributes are changed after show(), when the dialog has its
                        // window. The !! throws a NullPointerException if there is no window. The
                        // transparent background lets the alert_go layout draw its own shape
                        // instead of the default dialog frame.
                        val dialog = builder.show()
                        val windowlp = dialog.window?.attributes
                        windowlp!!.width = WindowManager.LayoutParams.WRAP_CONTENT
                        windowlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        // Confirm passes SY.TC.CK with option 确定预约 to Util.pushUtil and then sends
                        // the request. The dialog is closed right after enqueue, before any reply
                        // arrives, so the dismiss calls inside the callback run on a dialog that
                        // is already closed.
                        tvcert.setOnClickListener {
                            val map = HashMap<String, Any>()
                            map["tab"] = "直播预告"
                            map["title"] = mBean.live_title
                            map["option"] = "确定预约"
                            Util.pushUtil(mContext, "SY.TC.CK", map)
                            // The request sends the new state; the bean takes it only once the
                            // server confirms. From this branch the flag was not 1, so this
                            // normally sends true.
                            val add = mBean.appointNext_flag != 1
                            // live_id is read from mList at the captured position, not from mBean.
                            // The two match only while the list keeps the order it had at this
                            // bind. The other arguments are device and app identifiers gathered at
                            // each call.
                            Util.getRetrofit().appointNextOperate(
                                mList[position].live_id,
                                add,
                                Util.getMacAddress(mContext.application), SPUtils.getString(mContext, "uuid"),
                                Util.getPackageCode(mContext.application),
                                Util.getPackageName(mContext.application), "android",
                                Constant.BRAND, Util.getAppName(mContext.application)
                            ).enqueue(object : Callback<ResponseBody> {
                                // On Android, Retrofit delivers this callback on the main thread,
                                // so the toasts and view updates below run on the UI thread.
                                override fun onResponse(
                                    call: Call<ResponseBody>,
                                    response: Response<ResponseBody>
                                ) {
                                    try {
                                        // If the body is null, string() is skipped and
                                        // fromJson(null) returns null, so reading status throws
                                        // the NullPointerException caught below. string() can
                                        // itself throw the IOException caught below.
                                        val result =
                                            Gson().fromJson(
                                                response.body()?.string(),
                                                Result::class.java
                                            )
                                        // Any status other than 200 shows no toast and leaves the
                                        // bean's flag unchanged.
                                        if (result.status == 200) {
                                            // Example: flag 0 gives add true, the request sends
                                            // true, and on 200 the flag becomes 1 and
                                            // setYYIcon(holder, false) draws the booked look.
                                            mBean.appointNext_flag = if (add) 1 else 0
                                            // A holder rebound to another row meanwhile is left to
                                            // its own bind.
                                            if (holder.bindingAdapterPosition == position) setYYIcon(holder, !add)
                                            // The toast follows add: false shows the
                                            // cancel-success text and true shows the
                                            // booking-success text.
                                            if (!add) {
                                                Toast.makeText(
                                                    mContext.application,
                                                    "取消成功",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            } else {
                                                Toast.makeText(
                                                    mContext.application,
                                                    "预约成功",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }
                                            dialog.dismiss()
                                        }
                                    } catch (e: IOException) {
                                        // Only IOException and NullPointerException are caught
                                        // here. Both show the same failure toast, and any other
                                        // exception from parsing leaves the callback uncaught.
                                        Toast.makeText(
                                            mContext.application,
                                            "预约失败",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        dialog.dismiss()
                                        e.printStackTrace()
                                    } catch (e: NullPointerException) {
                                        Toast.makeText(
                                            mContext.application,
                                            "预约失败",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        dialog.dismiss()
                                        e.printStackTrace()
                                    }
                                }

                                // Network failure only shows a toast. The flag is left unchanged.
                                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                    Toast.makeText(
                                        mContext.application,
                                        "预约失败",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    dialog.dismiss()
                                }
                            })
                            dialog.dismiss()
                        }
                        // Cancel closes the dialog and passes SY.TC.CK with option 我再想想 to
                        // Util.pushUtil. Nothing is sent and the flag stays as it was.
                        tvcancel.setOnClickListener {
                            dialog.dismiss()
                            val map = HashMap<String, Any>()
                            map["tab"] = "直播预告"
                            map["title"] = mBean.live_title
                            map["option"] = "我再想想"
                            Util.pushUtil(mContext, "SY.TC.CK", map)
                        }
                    } else {
                        Toast.makeText(mContext, "请在设置里面打开提醒通知", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Notifications are blocked, so the same alert_go layout asks to allow them,
                    // and confirm hands off to Permission.notificationPermission. No booking is
                    // made on this path, so the user has to tap the button again afterwards.
                    val builder = AlertDialog.Builder(mContext)
                    val view = View.inflate(mContext, R.layout.alert_go, null)
                    builder.setView(view)
                    val tvContent = view.findViewById<TextView>(R.id.alert_content)
                    tvContent.text = "预约提醒需要开启系统通知，是否开启权限？"
                    val tvcert = view.findViewById<TextView>(R.id.certain_btn)
                    tvcert.text = "去开启"
                    val tvcancel = view.findViewById<TextView>(R.id.cancel_btn)
                    tvcancel.text = "取消"

                    val dialog = builder.show()
                    // This works as in the confirm dialog, but the elvis throw states the
                    // missing-window case outright. Either way, a null window ends in a
                    // NullPointerException.
                    val windowlp = dialog.window?.attributes ?: throw NullPointerException()
                    windowlp.width = WindowManager.LayoutParams.WRAP_CONTENT
                    windowlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    tvcert.setOnClickListener {
                        Permission.notificationPermission(mContext)
                        dialog.dismiss()
                    }
                    tvcancel.setOnClickListener {
                        dialog.dismiss()
                    }
                }
            }
        }

        // This is the booking button's image. Its listener repeats the text label's listener line
        // for line, so any change to the booking flow has to be made in both.
        holder.img_yy.setOnClickListener {
            if (mBean.appointNext_flag == 1) {
                JumpUtil.JumpToDetail(mFragment, mContext, mBean, position, 2, num)
            } else {
                val map = HashMap<String, Any>()
                map["tab"] = "直播预告"
                map["tag"] = mBean.live_tag
                map["title"] = mBean.live_title
                Util.pushUtil(mContext, "SY.Button.CK", map)
                val notification = NotificationManagerCompat.from(mContext)
                val isEnabled = notification.areNotificationsEnabled()
                if (isEnabled) {
                    if (SPUtils.getBoolean(mContext, "notice")) {
                        val map = HashMap<String, Any>()
                        map["tab"] = "直播预告"
                        map["title"] = mBean.live_title
                        Util.pushUtil(mContext, "SY.TC.IM", map)
                        val builder = AlertDialog.Builder(mContext)
                        val view = View.inflate(mContext, R.layout.alert_go, null)
                        builder.setView(view)
                        val tvContent = view.findViewById<TextView>(R.id.alert_content)
                        tvContent.text = "确认预约，到时您将收到提醒"
                        val tvcert = view.findViewById<TextView>(R.id.certain_btn)
                        tvcert.text = "确认"
                        val tvcancel = view.findViewById<TextView>(R.id.cancel_btn)
                        tvcancel.text = "取消"

                        val dialog = builder.show()
                        val windowlp = dialog.window?.attributes
                        windowlp!!.width = WindowManager.LayoutParams.WRAP_CONTENT
                        windowlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        tvcert.setOnClickListener {
                            val map = HashMap<String, Any>()
                            map["tab"] = "直播预告"
                            map["title"] = mBean.live_title
                            map["option"] = "确定预约"
                            Util.pushUtil(mContext, "SY.TC.CK", map)
                            // The same as for the text label: the request sends the new state and
                            // the bean takes it only once the server confirms.
                            val add = mBean.appointNext_flag != 1
                            // As above, live_id comes from mList[position] while the sent state
                            // comes from the captured mBean.
                            Util.getRetrofit().appointNextOperate(
                                mList[position].live_id,
                                add,
                                Util.getMacAddress(mContext.application), SPUtils.getString(mContext, "uuid"),
                                Util.getPackageCode(mContext.application),
                                Util.getPackageName(mContext.application), "android",
                                Constant.BRAND, Util.getAppName(mContext.application)
                            ).enqueue(object : Callback<ResponseBody> {
                                // Parsing, the status check and the catches work exactly as in the
                                // text label's callback, including a null body ending in the
                                // caught NullPointerException.
                                override fun onResponse(
                                    call: Call<ResponseBody>,
                                    response: Response<ResponseBody>
                                ) {
                                    try {
                                        val result =
                                            Gson().fromJson(
                                                response.body()?.string(),
                                                Result::class.java
                                            )
                                        // Any status other than 200 shows no toast and leaves the
                                        // bean's flag and the button's look unchanged.
                                        if (result.status == 200) {
                                            mBean.appointNext_flag = if (add) 1 else 0
                                            // A holder rebound to another row meanwhile is left to
                                            // its own bind.
                                            if (holder.bindingAdapterPosition == position) setYYIcon(holder, !add)
                                            if (!add) {
                                                Toast.makeText(
                                                    mContext.application,
                                                    "取消成功",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            } else {
                                                Toast.makeText(
                                                    mContext.application,
                                                    "预约成功",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }
                                            dialog.dismiss()
                                        }
                                    } catch (e: IOException) {
                                        Toast.makeText(
                                            mContext.application,
                                            "预约失败",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        dialog.dismiss()
                                        e.printStackTrace()
                                    } catch (e: NullPointerException) {
                                        Toast.makeText(
                                            mContext.application,
                                            "预约失败",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        dialog.dismiss()
                                        e.printStackTrace()
                                    }
                                }

                                // Network failure shows the failure toast and leaves the flag
                                // unchanged.
                                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                    Toast.makeText(
                                        mContext.application,
                                        "预约失败",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    dialog.dismiss()
                                }
                            })
                            dialog.dismiss()
                        }
                        tvcancel.setOnClickListener {
                            dialog.dismiss()
                            val map = HashMap<String, Any>()
                            map["tab"] = "直播预告"
                            map["title"] = mBean.live_title
                            map["option"] = "我再想想"
                            Util.pushUtil(mContext, "SY.TC.CK", map)
                        }
                    } else {
                        // The system allows notifications but the stored "notice" flag is off, so
                        // no dialog opens and no event is passed to Util.pushUtil beyond
                        // SY.Button.CK.
                        Toast.makeText(mContext, "请在设置里面打开提醒通知", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val builder = AlertDialog.Builder(mContext)
                    val view = View.inflate(mContext, R.layout.alert_go, null)
                    builder.setView(view)
                    val tvContent = view.findViewById<TextView>(R.id.alert_content)
                    tvContent.text = "预约提醒需要开启系统通知，是否开启权限？"
                    val tvcert = view.findViewById<TextView>(R.id.certain_btn)
                    tvcert.text = "去开启"
                    val tvcancel = view.findViewById<TextView>(R.id.cancel_btn)
                    tvcancel.text = "取消"

                    val dialog = builder.show()
                    val windowlp = dialog.window?.attributes ?: throw NullPointerException()
                    windowlp.width = WindowManager.LayoutParams.WRAP_CONTENT
                    windowlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    // Confirm only starts the permission flow. On return the row still shows the
                    // bookable state until the user books again.
                    tvcert.setOnClickListener {
                        Permission.notificationPermission(mContext)
                        dialog.dismiss()
                    }
                    tvcancel.setOnClickListener {
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * add is the action the button would take next. true draws the bookable label 一键预约 in the
     * darker purple with yy_card_icon2. false draws 已预约 in the lighter purple with yg_yyy_icon.
     * Callers pass the inverse of the booked state, so flag 1 passes false.
     */
    fun setYYIcon(holder: ViewHolder, add: Boolean) {
        if (!add) {
            holder.text_yy.text = "已预约"
            holder.text_yy.setTextColor(Color.parseColor("#BDABFF"))
            holder.img_yy.setImageResource(R.mipmap.yg_yyy_icon)
        } else {
            holder.text_yy.text = "一键预约"
            holder.text_yy.setTextColor(Color.parseColor("#9678FF"))
            holder.img_yy.setImageResource(R.mipmap.yy_card_icon2)
        }
    }

    /**
     * The count is read straight from mList, so any change to the list elsewhere must be followed
     * by a notify call before the next layout.
     */
    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * The class is inner so its fields can reach mContext. Views are looked up once per holder and
     * not on each bind. findViewById returns platform types, so an id missing from the layout only
     * fails when that field is first used.
     */
    inner class ViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val img = root.findViewById<ImageView>(R.id.pre_detail_img)
        val icon = root.findViewById<ImageView>(R.id.pre_detail_small_icon)
        val resource = root.findViewById<TextView>(R.id.pre_detail_logo)
        val title = root.findViewById<TextView>(R.id.pre_detail_title)
        val anchor = root.findViewById<TextView>(R.id.pre_detail_author)
        val tag = root.findViewById<TextView>(R.id.pre_detail_tag)
        val endTime = root.findViewById<TextView>(R.id.pre_detail_time)
        val img_yy = root.findViewById<ImageView>(R.id.pre_detail_yy_btn)
        val text_yy = root.findViewById<TextView>(R.id.pre_detail_yy_text)
        val transform = RoundedCornersTransform(mContext, 8f)
    }

}
