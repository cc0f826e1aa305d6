/*
 * Shows one author's detail page. The page loads the author named by the po_id extra through a
 * Retrofit call, parses the JSON with Gson into AuthorInfo, and fills in the header, the follow
 * button, the current live card and the forecast list. onCreate runs initView to set the layout
 * and loading state, then initData to register the receiver and start the request, then initEvent
 * to attach click handlers. A successful onResponse stores bean and calls updateData, and any
 * failure switches to the fail panel, whose reload button repeats the request. The follow state
 * lives in bean.data.person.appoint_flag: MyBroadcast and onActivityResult update it, and back and
 * onBackPressed hand it to the caller.
 */
package com.solnevik.LiveTrailer.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.adapter.AuthorForecastAdapter
import com.solnevik.LiveTrailer.bean.AuthorInfo
import com.solnevik.LiveTrailer.utils.AppointUtil
import com.solnevik.LiveTrailer.utils.JumpUtil
import com.solnevik.LiveTrailer.utils.OnlineConfigAgent
import com.solnevik.LiveTrailer.utils.Permission
import com.solnevik.LiveTrailer.utils.PackageUtils
import com.solnevik.LiveTrailer.utils.RecycleViewUtil
import com.solnevik.LiveTrailer.utils.RoundedCornersTransform
import com.solnevik.LiveTrailer.utils.SPUtils
import com.solnevik.LiveTrailer.utils.Util
import com.solnevik.LiveTrailer.view.MyRecyclerView
import com.solnevik.LiveTrailer.view.MyScrollView

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.IOException
import java.util.HashMap

/**
 * The page has three top-level panels: author_detail_layout for content, author_detail_loading and
 * author_detail_fail. Every load path in this class makes one of them visible and hides the other
 * two.
 */
class AuthorDetailActivity : AppCompatActivity() {
    /**
     * A single instance is created with the activity. initData registers it and onDestroy
     * unregisters it, so the two calls always refer to the same receiver object.
     */
    private val mBroadcast = MyBroadcast()
    /**
     * Shared by the go-live confirmation, the permission prompt and the share sheet. The dismiss
     * handlers read this field when they are clicked, so they act on whichever dialog was assigned
     * last.
     */
    lateinit var dialog: AlertDialog
    private lateinit var mLayout: ConstraintLayout
    /**
     * initView must run first because it calls setContentView, and initData and initEvent look up
     * views from that layout. The request started in initData is asynchronous, so the listeners
     * from initEvent are attached before any response is handled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
        initEvent()
    }

    /**
     * Assigned only in onResponse once the response's person has been read, so the click handlers
     * and result handling below assume a successful load has happened; back, share and the receiver
     * check it.
     */
    lateinit var bean: AuthorInfo
    /**
     * Sets the layout, shows only the loading panel, and starts the loading animation.
     */
    private fun initView() {
        setContentView(R.layout.activity_authordetailactivity)
        Util.setTitleText(this)
        findViewById<MyScrollView>(R.id.author_detail_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.author_detail_fail).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.author_detail_loading).visibility = View.VISIBLE
        val transformation = CenterCrop()
        //绑定图片
        val load = Glide.with(this).load(R.drawable.loading)
        // The CenterCrop is registered both for ordinary images and for WebpDrawable. Without the
        // second registration, an animated WebP would not get the crop.
        load.optionalTransform(transformation).optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
        load.into(findViewById(R.id.loading_img))
    }

    private fun initData() {
        // If the extra is absent, -1 is used and the request is still sent with that id.
        val id = intent.getIntExtra("po_id", -1)
        mLayout = findViewById(R.id.pre_detail_layout)
        // MyBroadcast listens for this action and expects po_id and appoint int extras.
        val filter = IntentFilter()
        filter.addAction("com.solnevik.searchuser")
        this.registerReceiver(mBroadcast, filter)
        netWorkMission(id)
    }

    // 网络请求处理
    private fun netWorkMission(id: Int) {
        // The uuid stored under "uuid" in SPUtils goes with the author id. enqueue runs the call
        // in the background and reports back through the two callbacks below.
        Util.getRetrofit().getPersonLives(id, SPUtils.getString(this, "uuid"))
                .enqueue(object : Callback<ResponseBody> {
                    // Only transport-level failures arrive here. HTTP error responses go to
                    // onResponse instead.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        findViewById<MyScrollView>(R.id.author_detail_layout).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.author_detail_loading).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.author_detail_fail).visibility = View.VISIBLE
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        try {
                            // body() is null for a non-success response, so msg becomes null. Gson
                            // then returns null for a null string, and parsed!! below throws a
                            // NullPointerException that the matching catch turns into the fail
                            // panel. string() itself can throw IOException.
                            val msg = response.body()?.string()
                            Log.d("AuthorDetailActivity", "onResponse: " + msg)
                            val parsed = Gson().fromJson(msg, AuthorInfo::class.java)
                            var kv = HashMap<String, Any>()
                            // The !! chain requires data and person to be present before bean is
                            // assigned. A response missing either throws here, so bean stays
                            // uninitialized and the back, share and receiver checks treat the page
                            // as never loaded.
                            kv.put("zbname", parsed!!.data!!.person!!.po_name as Any)
                            bean = parsed
                            Util.pushUtil(this@AuthorDetailActivity.applicationContext, "XQ.ZBINFORMATION.CK", kv)
                            // updateData runs inside the same try. A NullPointerException thrown
                            // while filling the views therefore also shows the fail panel, even
                            // though bean has already been assigned.
                            updateData()
                            findViewById<MyScrollView>(R.id.author_detail_layout).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.author_detail_loading).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.author_detail_fail).visibility = View.GONE
                        } catch (e: IOException) {
                            findViewById<MyScrollView>(R.id.author_detail_layout).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.author_detail_loading).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.author_detail_fail).visibility = View.VISIBLE
                        } catch (e: NullPointerException) {
                            findViewById<MyScrollView>(R.id.author_detail_layout).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.author_detail_loading).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.author_detail_fail).visibility = View.VISIBLE
                        } catch (e: JsonSyntaxException) {
                            findViewById<MyScrollView>(R.id.author_detail_layout).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.author_detail_loading).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.author_detail_fail).visibility = View.VISIBLE
                        }
                    }
                })
    }

    /**
     * 成功拿到数据后更新数据UI
     */
    private fun updateData() {

        // The header is filled whatever the value of search_flag, so even an empty author page
        // shows the name, avatar and follow button.
        findViewById<ConstraintLayout>(R.id.author_detail_author_head).visibility = View.VISIBLE
        findViewById<TextView>(R.id.author_detail_name).text = bean!!.data!!.person!!.po_name
        // Only the value 1 counts as followed. Any other value, such as 0 or the -1 default, gets
        // the unfollowed label and background.
        if (bean!!.data!!.person.appoint_flag == 1) {
            findViewById<TextView>(R.id.search_author_subscription).text = "已关注"
            findViewById<TextView>(R.id.search_author_subscription).setTextColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.search_author_subscription).background = getDrawable(R.drawable.item_sub_author_checked)
        } else {
            findViewById<TextView>(R.id.search_author_subscription).text = "关注"
            findViewById<TextView>(R.id.search_author_subscription).setTextColor(Color.parseColor("#FFFFFF"))
            findViewById<TextView>(R.id.search_author_subscription).background = getDrawable(R.drawable.item_sub_author_uncheck)
        }
        val transformation = CircleCrop()
        // The avatar URL goes through Util.webpTojpg before loading. The CircleCrop is registered
        // for both static images and WebpDrawable.
        Glide.with(this).load(Util.webpTojpg(bean!!.data!!.person.po_img)).optionalTransform(transformation).optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation)).into(findViewById<ImageView>(R.id.author_detail_head))
        // When search_flag is false, the whole live block is hidden and the empty panel is shown
        // instead. None of the live or forecast fields are read in that case.
        if (bean!!.search_flag) {
            // The forecast heading appears only when both forecast and live are non-null. For
            // example, forecast present with live null hides it, and forecast null hides it
            // whatever live holds.
            if (bean!!.data!!.forecast != null) {
                if (bean!!.data!!.live != null) {
                    findViewById<LinearLayout>(R.id.author_detail_for_text).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.author_detail_for_text).visibility = View.GONE
                }
            } else {
                findViewById<LinearLayout>(R.id.author_detail_for_text).visibility = View.GONE
            }
            // With no live entry, the card pre_detail_layout is hidden. Its click handler in
            // initEvent and the watch button are then unreachable, which is what lets those
            // handlers dereference live with !!.
            if (bean!!.data!!.live != null) {
                findViewById<TextView>(R.id.pre_detail_tag).text = "#${bean!!.data!!.live.live_tag}#"
                // Tapping the tag opens the tag page using the tag's name and id.
                findViewById<TextView>(R.id.pre_detail_tag).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        JumpUtil.JumpToTag(this@AuthorDetailActivity, bean!!.data!!.live!!.live_tag, bean!!.data!!.live!!.live_tag_id)
                    }
                })
                Glide.with(this).load(R.drawable.living_web_icon).into(findViewById(R.id.search_content_item_style_icon))
                findViewById<LinearLayout>(R.id.pre_detail_small_tag).visibility = View.VISIBLE
                findViewById<TextView>(R.id.pre_detail_title).text = bean!!.data!!.live!!.live_title
                // Only the first two corner flags are set, so only those corners of the cover are
                // rounded, with a radius of 15.
                var transformation = RoundedCornersTransform(this, 15f)
                transformation.setNeedCorner(true, true, false, false)
                Glide.with(this).load(Util.webpTojpg(bean!!.data!!.live!!.live_cover)).transform(transformation).placeholder(R.mipmap.zb_zwt_img2).into(findViewById(R.id.pre_detail_img))
                Glide.with(this).load(Util.webpTojpg(bean!!.data!!.live!!.live_platform_url)).into(findViewById(R.id.pre_detail_small_icon))
                findViewById<ImageView>(R.id.pre_detail_yy_btn).setImageResource(R.mipmap.home_card_play_key)
                findViewById<TextView>(R.id.pre_detail_logo).text = bean!!.data!!.live!!.live_platform_name
                findViewById<TextView>(R.id.pre_detail_yy_text).text = "立即观看"
                // When live_num is 0, the watch row keeps the visibility it has in the layout.
                // Otherwise the count is formatted by Util.numberUtil.
                if (bean!!.data!!.live!!.live_num != 0) {
                    findViewById<LinearLayout>(R.id.search_content_item_watch_linear).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.search_content_item_watch_number).text = Util.numberUtil(bean!!.data!!.live!!.live_num)
                }
            } else {
                findViewById<ConstraintLayout>(R.id.pre_detail_layout).visibility = View.GONE
            }
            // The list is turned into a plain linear list of forecasts with 15 units of top and
            // bottom decoration. Nested scrolling is disabled so the list scrolls together with
            // the outer MyScrollView instead of on its own.
            if (bean!!.data!!.forecast != null) {
                var params = HashMap<String, Any>()
                params.put("top_decoration", 15)
                params.put("bottom_decoration", 15)
                findViewById<MyRecyclerView>(R.id.author_detail_for_recyclerview).addItemDecoration(RecycleViewUtil(params))
                var adapter = AuthorForecastAdapter(bean!!.data!!.forecast, this)
                var manager = LinearLayoutManager(this)
                findViewById<MyRecyclerView>(R.id.author_detail_for_recyclerview).layoutManager = manager
                findViewById<MyRecyclerView>(R.id.author_detail_for_recyclerview).adapter = adapter
                findViewById<MyRecyclerView>(R.id.author_detail_for_recyclerview).setHasFixedSize(true)
                findViewById<MyRecyclerView>(R.id.author_detail_for_recyclerview).setNestedScrollingEnabled(false)
            } else {
                // With no forecast, the follow button is restyled from data.appoint_flag instead
                // of person.appoint_flag, replacing the styling set above. For example, person
                // flag 1 with data flag 0 ends up showing unfollowed.
                if (bean!!.data!!.appoint_flag == 1) {
                    findViewById<TextView>(R.id.search_author_subscription).text = "已关注"
                    findViewById<TextView>(R.id.search_author_subscription).setTextColor(Color.parseColor("#ffffff"))
                    findViewById<TextView>(R.id.search_author_subscription).background = getDrawable(R.drawable.item_sub_author_checked)
                } else {
                    findViewById<TextView>(R.id.search_author_subscription).text = "关注"
                    findViewById<TextView>(R.id.search_author_subscription).setTextColor(Color.parseColor("#ffffff"))
                    findViewById<TextView>(R.id.search_author_subscription).background = getDrawable(R.drawable.item_sub_author_uncheck)
                }

            }
            // This repeats the panel switch that onResponse also performs after updateData
            // returns.
            findViewById<MyScrollView>(R.id.author_detail_layout).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.author_detail_loading).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.author_detail_fail).visibility = View.GONE
        } else {
            // Only the live block is swapped for the empty panel here. onResponse then makes the
            // content layout visible, so the header stays on screen.
            findViewById<ConstraintLayout>(R.id.author_live_layout).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.author_detail_empty).visibility = View.VISIBLE
        }

    }

    /**
     * 事件处理
     */
    private fun initEvent() {
        // Logs a click event with the author name, then opens the live detail for bean.data.live.
        // The card is visible only when live is non-null.
        findViewById<ConstraintLayout>(R.id.pre_detail_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var kv = HashMap<String, Any>()
                kv.put("zbname", bean!!.data!!.person!!.po_name as Any)
                Util.pushUtil(this@AuthorDetailActivity, "XQ.ZBLIVE.CK",kv)
                JumpUtil.JumpToDetail(this@AuthorDetailActivity, bean!!.data!!.live, -1, 1)
            }
        })
        // Retrying repeats the same request with the same po_id extra; the receiver stays registered
        // once.
        findViewById<TextView>(R.id.mai_reload).setOnClickListener(object : View.OnClickListener {
            // Hiding the fail panel and showing loading gives the same starting state that
            // initView sets up for the first request.
            override fun onClick(v: View?) {
                findViewById<ConstraintLayout>(R.id.author_detail_fail).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.author_detail_loading).visibility = View.VISIBLE
                netWorkMission(intent.getIntExtra("po_id", -1))
            }
        })

        findViewById<ImageView>(R.id.btn_author_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The caller receives the latest person.appoint_flag, including changes made
                // through the receiver or onActivityResult; a page that never loaded sets no result.
                if (::bean.isInitialized) {
                    var intent = Intent()
                    intent.putExtra("appoint_flag", bean!!.data!!.person.appoint_flag)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
        })
        findViewById<TextView>(R.id.search_author_subscription).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the current flag, the author id, the button view and the name to
                // AppointUtil. This handler does not write appoint_flag itself. In this class the
                // stored flag changes only through MyBroadcast and onActivityResult.
                AppointUtil.Companion.appoint(bean!!.data!!.person.appoint_flag, bean!!.data!!.person.po_id,
                        findViewById<TextView>(R.id.search_author_subscription),bean!!.data!!.person.po_name, this@AuthorDetailActivity)
            }
        })
        // Opening the live room needs two taps. The first tap logs XQ.ZBTC.IM through pushLog and
        // shows a confirmation dialog. Confirm and cancel each log the same event through
        // pushUtil, adding the chosen option.
        findViewById<TextView>(R.id.pre_detail_yy_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                var kv = HashMap<String,Any>()
                kv.put("zbname", bean!!.data!!.person.po_name)
                Util.pushLog(this@AuthorDetailActivity.applicationContext,"XQ.ZBTC.IM",kv)
                val builder = AlertDialog.Builder(this@AuthorDetailActivity)
                val view = View.inflate(this@AuthorDetailActivity, R.layout.alert_go, null)
                //设置对话框布局
                builder.setView(view)
                val tv_title = view.findViewById<TextView>(R.id.alert_go_tv)
                tv_title.text = "确认前往直播间？"
                val tv_bt = view.findViewById<TextView>(R.id.alert_go_bt_yes)
                tv_bt.text = "确认"
                val tv_cancel = view.findViewById<TextView>(R.id.alert_go_bt_no)
                tv_cancel.text = "取消"
                // show() both creates and displays the dialog. The size and transparent background
                // are applied to the shown window, so only the inflated layout's own background is
                // visible.
                dialog = builder.show()
                val attributes = dialog.window?.attributes
                attributes?.width = WindowManager.LayoutParams.WRAP_CONTENT
                attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                tv_bt.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        var kv = HashMap<String,Any>()
                        kv.put("zbname", bean!!.data!!.person.po_name)
                        kv.put("option", "确定")
                        Util.pushUtil(this@AuthorDetailActivity.applicationContext,"XQ.ZBTC.IM",kv)
                        // The jump uses the live entry's schema, URL and platform name with the
                        // application context. This button sits on the live card, which is shown
                        // only when live is non-null.
                        JumpUtil.Jump(this@AuthorDetailActivity.applicationContext, bean!!.data!!.live!!.live_schema, bean!!.data!!.live!!.live_url, bean!!.data!!.live.live_platform_name)
                        dialog.dismiss()
                    }
                })
                tv_cancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        var kv = HashMap<String,Any>()
                        kv.put("zbname", bean!!.data!!.person.po_name)
                        kv.put("option", "取消")
                        Util.pushUtil(this@AuthorDetailActivity.applicationContext,"XQ.ZBTC.IM",kv)
                        dialog.dismiss()
                    }
                })

            }
        })

        findViewById<ImageView>(R.id.btn_author_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing to share before the author has loaded.
                if (!::bean.isInitialized) return
                var kv = HashMap<String, Any>()
                kv.put("zbname", bean!!.data!!.person.po_name as Any)
                Util.pushUtil(this@AuthorDetailActivity.applicationContext, "XQ.ZBINFORMATIONSHARE.CK", kv)
                // Sharing requires WRITE_EXTERNAL_STORAGE. Without it, a prompt is shown, and
                // confirming calls Permission.askPermissions. The share sheet does not open
                // afterwards, so the user has to tap share again.
                if (ActivityCompat.checkSelfPermission(this@AuthorDetailActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    val builder = AlertDialog.Builder(this@AuthorDetailActivity)
                    val view = View.inflate(this@AuthorDetailActivity, R.layout.alert_go, null)
                    //设置对话框布局
                    builder.setView(view)
                    val tv_title = view.findViewById<TextView>(R.id.alert_go_tv)
                    tv_title.text = "分享功能需要存储权限，请打开存储权限"
                    val tv_bt = view.findViewById<TextView>(R.id.alert_go_bt_yes)
                    tv_bt.text = "确定"
                    val tv_cancel = view.findViewById<TextView>(R.id.alert_go_bt_no)
                    tv_cancel.text = "取消"
                    dialog = builder.show()
                    val attributes = dialog.window?.attributes!!
                    attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
                    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    tv_bt.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            Permission.askPermissions(this@AuthorDetailActivity)
                            dialog.dismiss()
                        }
                    })
                    tv_cancel.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            dialog.dismiss()
                        }
                    })
                } else {
                    // When offline, only a toast is shown and no share sheet opens.
                    if (!Util.isNetworkConnected(this@AuthorDetailActivity)) {
                        Toast.makeText(this@AuthorDetailActivity.applicationContext, "网络连接异常，请检查您的网络", Toast.LENGTH_SHORT).show()
                    } else {
                        val builder = AlertDialog.Builder(this@AuthorDetailActivity)
                        val view = View.inflate(this@AuthorDetailActivity, R.layout.dialog_share, null)
                        //设置对话框布局
                        builder.setView(view)
                        dialog = builder.show()
                        // The share sheet spans the full width and sits at the bottom of the
                        // screen on a transparent background.
                        val attributes = dialog.window!!.attributes
                        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.window?.setGravity(Gravity.BOTTOM)
                        view.findViewById<ConstraintLayout>(R.id.share_cancel).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                            }
                        })
                        val qqshare = view.findViewById<ConstraintLayout>(R.id.share_qq)
                        val wxshare = view.findViewById<ConstraintLayout>(R.id.share_wx)
                        val pyqshare = view.findViewById<ConstraintLayout>(R.id.share_pyq)
                        // The prefix comes from online config under ShareAnchorUrl, with a
                        // built-in default. The default ends in po_id=, so an author with po_id 42
                        // gets a link ending po_id=42.
                        val shareUrl = OnlineConfigAgent.getInstance().getConfigParams("ShareAnchorUrl", "https://share.example/share/#/anchor?po_id=")
                        val umWeb: UMWeb
                        Log.d("shareUrl", "initEvent: " + shareUrl)
                        // When the person has an avatar, the share is personalised with that
                        // avatar, the person's po_id and a title containing the name. Otherwise it
                        // uses data.po_img and data.po_id with a generic title.
                        if (bean!!.data!!.person!!.po_img != null) {
                            val image = UMImage(this@AuthorDetailActivity, Util.webpTojpg(bean!!.data!!.person.po_img))
                            umWeb = UMWeb(shareUrl + bean!!.data!!.person.po_id)
                            umWeb.setTitle("快来看看${bean!!.data!!.person.po_name}的直播你感兴趣吗？")
                            umWeb.setThumb(image)
                            umWeb.setDescription("上聚乐，精彩不再错过！")
                        } else {
                            val image = UMImage(this@AuthorDetailActivity, Util.webpTojpg(bean!!.data!!.po_img))
                            umWeb = UMWeb(shareUrl + bean!!.data!!.po_id)
                            umWeb.setTitle("快来一起看更多的直播预告！")
                            umWeb.setThumb(image)
                            umWeb.setDescription("上聚乐，精彩不再错过！")
                        }
                        // The three targets share the single umWeb built when this sheet was
                        // opened. Each target first logs XQ.SHARE.CK with its name, then checks
                        // that the receiving app's package is installed before calling
                        // ShareAction.
                        wxshare.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                var log = HashMap<String, Any>()
                                log.put("target", "微信")
                                Util.pushLog(this@AuthorDetailActivity, "XQ.SHARE.CK", log)
                                if (!PackageUtils.isAppInstalled(this@AuthorDetailActivity, "com.tencent.mm")) {
                                    Toast.makeText(this@AuthorDetailActivity, "请先安装应用", Toast.LENGTH_SHORT).show()
                                } else {
                                    ShareAction(this@AuthorDetailActivity).withMedia(umWeb).setPlatform(SHARE_MEDIA.WEIXIN).share()
                                }
                            }
                        })
                        qqshare.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                var log = HashMap<String, Any>()
                                log.put("target", "QQ")
                                Util.pushLog(this@AuthorDetailActivity, "XQ.SHARE.CK", log)
                                if (!PackageUtils.isAppInstalled(this@AuthorDetailActivity, "com.tencent.mobileqq")) {
                                    Toast.makeText(this@AuthorDetailActivity, "请先安装应用", Toast.LENGTH_SHORT).show()
                                } else {
                                    ShareAction(this@AuthorDetailActivity).withMedia(umWeb).setPlatform(SHARE_MEDIA.QQ).share()
                                }
                            }
                        })
                        pyqshare.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                var log = HashMap<String, Any>()
                                log.put("target", "朋友圈")
                                Util.pushLog(this@AuthorDetailActivity, "XQ.SHARE.CK", log)
                                // This target and the first one check the same package name and
                                // differ only in the SHARE_MEDIA target.
                                if (!PackageUtils.isAppInstalled(this@AuthorDetailActivity, "com.tencent.mm")) {
                                    Toast.makeText(this@AuthorDetailActivity, "请先安装应用", Toast.LENGTH_SHORT).show()
                                } else {
                                    ShareAction(this@AuthorDetailActivity).withMedia(umWeb).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share()
                                }
                            }
                        })
                    }
                }
            }
        })
    }

    /**
     * Same result as the back button: the current follow flag with RESULT_OK, none when the page
     * never loaded.
     */
    override fun onBackPressed() {
        if (::bean.isInitialized) {
            var intent = Intent()
            intent.putExtra("appoint_flag", bean!!.data!!.person.appoint_flag)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registerReceiver call in initData. Without it, the receiver would
        // stay registered against a destroyed activity.
        unregisterReceiver(mBroadcast)
    }

    /**
     * 广播，监听关注状态变化
     */
    inner class MyBroadcast : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra reads as -1 and the broadcast is ignored. A null intent leaves both
            // values null, passes the outer test and then fails the po_id null check in the inner
            // test, so it is ignored too.
            val po_id: Int? = intent?.getIntExtra("po_id", -1)
            val flag: Int? = intent?.getIntExtra("appoint", -1)
            if (!((po_id != null && po_id == -1) || (flag != null && flag == -1))) {
                // Broadcasts for other authors, or arriving before the author has loaded, are dropped.
                if (po_id != null && ::bean.isInitialized && po_id == bean!!.data!!.person.po_id) {
                    // Only the stored flag changes here and no view is touched. For example, po_id
                    // 7 with appoint 0 while author 7 is shown sets the flag to 0, and back then
                    // returns 0.
                    bean!!.data!!.person.appoint_flag = flag!!
                }
            }
        }
    }

    /**
     * Neither requestCode nor resultCode is checked, so any returning activity that supplies data
     * rewrites the flag and the button.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data (a detail that never loaded) changes nothing. A result without the
        // extra stores -1, which the branch below shows as not followed.
        if (data == null) return
        // This assumes bean has been assigned, which means a detail has loaded successfully before
        // another activity returned here.
        bean!!.data!!.person.appoint_flag = (data!!.getIntExtra("appoint_flag", -1))
        if (bean!!.data!!.person.appoint_flag == 1) {
            findViewById<TextView>(R.id.search_author_subscription).text = "已关注"
            findViewById<TextView>(R.id.search_author_subscription).setTextColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.search_author_subscription).background = getDrawable(R.drawable.item_sub_author_checked)
        } else {
            findViewById<TextView>(R.id.search_author_subscription).text = "关注"
            findViewById<TextView>(R.id.search_author_subscription).setTextColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.search_author_subscription).background = getDrawable(R.drawable.item_sub_author_uncheck)
        }

    }

}
