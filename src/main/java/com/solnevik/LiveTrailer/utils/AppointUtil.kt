/*
 * Follows or unfollows a streamer: flag 0 means follow and flag 1 means unfollow. appoint logs a
 * click event first. An unfollow then goes through a confirmation dialog, while a follow goes
 * straight to appointMission. appointMission sends the request with Retrofit. On success it
 * restyles the given TextView and broadcasts the new state. The dialog is held in one companion
 * field shared by every call, so showing a new dialog overwrites the reference to the previous
 * one.
 */
package com.solnevik.LiveTrailer.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.solnevik.LiveTrailer.R
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class AppointUtil {
    companion object{
        /**
         * Held here so the button listeners can dismiss the dialog they belong to; each call to
         * appointDialog replaces it.
         */
        private var dialog: AlertDialog? = null

        fun appoint(flag: Int, po_id: Int, view: TextView, name: String, context: Context) {
            // flag is the current state, so 1 means the streamer is already followed and the user
            // must confirm the unfollow first.
            if (flag == 1) {
                val map: HashMap<String, Any> = HashMap()
                map["zbname"] = name
                Util.pushUtil(context, "FOLLOWCANCEL.CK", map)
                appointDialog(flag, po_id, view, context)

            } else {
                val map: HashMap<String, Any> = HashMap()
                map["zbname"] = name
                Util.pushUtil(context, "FOLLOW.CK", map)
                appointMission(flag, po_id, view, context)
            }
        }
        //弹窗
        fun appointDialog(flag: Int, po_id: Int, view: TextView, context: Context) {

            val builder = AlertDialog.Builder(context)
            var lp: WindowManager.LayoutParams? = null
            val contentVIew = View.inflate(context, R.layout.alert_go, null)
            builder.setView(contentVIew)
            contentVIew.findViewById<TextView>(R.id.alert_go_text).text =
                "取消关注后，主播开播您将不会收到提醒，确定取消？"
            contentVIew.findViewById<TextView>(R.id.alert_btn_positive).text = "取消"
            contentVIew.findViewById<TextView>(R.id.alert_btn_negative).text = "确定"
            // show() creates and displays the dialog in one step, and the window read below exists
            // only from this point.
            dialog = builder.show()
            if (dialog?.getWindow() != null) {
                lp = dialog?.getWindow()!!.getAttributes()
            }
            // Without a window there are no attributes to size, so the method stops here by
            // throwing a NullPointerException.
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                throw NullPointerException()
            }
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            if (dialog != null) {
                // Fully transparent, so only the inflated layout's own background shows.
                dialog?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            contentVIew.findViewById<TextView>(R.id.alert_btn_positive)
                .setOnClickListener {
                    dialog?.dismiss()
                }
            // Only this button sends the unfollow request; the other button just closes the dialog
            // and leaves the state as it was.
            contentVIew.findViewById<TextView>(R.id.alert_btn_negative).setOnClickListener {
                appointMission(flag, po_id, view, context)
                dialog?.dismiss()
            }

        }

        //关注
        fun appointMission(flag: Int, po_id: Int, view: TextView, context: Context) {
            // The second argument is true for a follow (flag 0) and false for an unfollow. The
            // uuid and token come from stored preferences, and the app identity comes from the
            // package info.
            val call: Call<ResponseBody> = Util.getRetrofit().appointOperate(
                po_id,
                flag == 0,
                SPUtils.getString(context, "uuid"),
                SPUtils.getString(context, "token"),
                Util.getPackageCode(context),
                Util.getPackageName(context),
                "android",
                Constant.BRAND,
                Util.getAppName(context)
            )
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // The body is read once, for logging only; on an error status body() is null,
                    // so res is null.
                    val res = response.body()?.string()
                    Log.d("appointUtil", "onResponse: $res")
                    // An error status changed nothing: it fails like a request with no answer.
                    if (!response.isSuccessful) return onFailure(call, HttpException(response))
                    if (flag == 0) {
                        Toast.makeText(context, "关注成功，主播开播时您将收到我们的提醒！", Toast.LENGTH_SHORT).show()
                        view.text = "已关注"
                        view.setBackgroundResource(R.drawable.item_sub_author_checked)

                    } else {
                        view.text = "关注"
                        view.setBackgroundResource(R.drawable.item_search_content_click_dark)
                    }
                    // Lets receivers of com.solnevik.searchuser sync the follow state of this
                    // po_id.
                    val intent = Intent()
                    intent.action = "com.solnevik.searchuser"
                    intent.putExtra("po_id", po_id)
                    // The extra carries the new state: flag 0 sends 1 (now followed), and flag 1
                    // sends 0.
                    intent.putExtra("appoint", 1 - flag)
                    context.sendBroadcast(intent)
                }

                // Used both for network errors and, through onResponse, for error statuses; the
                // view and the broadcast are left untouched.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Toast.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show()

                }
            })
        }

    }
}
