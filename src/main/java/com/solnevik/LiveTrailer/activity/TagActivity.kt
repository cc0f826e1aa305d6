/*
 * Shows one tag's page: the tag name stored under the SPUtils key "tag" becomes the header, and a
 * two-tab pager holds the live and upcoming fragments. It also wires the back and share buttons
 * and logs a view event. The share flow runs in three stages. First it checks for the storage
 * permission, then for a network connection, and then it opens a bottom share sheet whose buttons
 * hand a prebuilt web link to the UMeng ShareAction for one platform. Both the permission prompt
 * and the share sheet are kept in the one dialog field.
 */
package com.solnevik.LiveTrailer.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.graphics.drawable.ColorDrawable

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.fragment.TagLivingFragment
import com.solnevik.LiveTrailer.fragment.TagPreViewFragment
import com.solnevik.LiveTrailer.utils.OnlineConfigAgent
import com.solnevik.LiveTrailer.utils.PackageUtils
import com.solnevik.LiveTrailer.utils.Permission
import com.solnevik.LiveTrailer.utils.SPUtils
import com.solnevik.LiveTrailer.utils.Util

import java.util.HashMap

class TagActivity : AppCompatActivity() {
    /**
     * Holds whichever dialog was shown last, either the permission prompt or the share sheet. The
     * listeners inside each dialog dismiss through this field, so they close the dialog stored at
     * the moment they are clicked.
     */
    private var dialog: AlertDialog? = null

    /**
     * initView must run first because it calls setContentView. The findViewById lookups in
     * initEvent depend on that layout being in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
        initEvent()
    }

    private fun initEvent() {
        //返回监听函数
        findViewById<ImageView>(R.id.btn_tag_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.btn_tag_share).setOnClickListener {
            // Sharing needs the storage permission. If it is missing, only a prompt appears.
            // Tapping accept requests the permission through Permission.askPermissions and closes
            // the prompt, but it does not open the share sheet, so the user has to tap share
            // again.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val builder = AlertDialog.Builder(this)
                val view = View.inflate(this, R.layout.alert_go, null)
                builder.setView(view)
                val tvText = view.findViewById<TextView>(R.id.tvText)
                tvText.text = "分享功能需要存储权限，请打开存储权限"
                val accept = view.findViewById<TextView>(R.id.accept)
                accept.text = "确定"
                val refuse = view.findViewById<TextView>(R.id.refuse)
                refuse.text = "取消"
                // show() creates and displays the dialog. The window and its attributes are only
                // reached through the returned dialog, so the sizing below comes after it.
                dialog = builder.show()
                val window = dialog?.window
                val attributes = window!!.attributes
                // The prompt wraps its content, and the transparent window background lets the
                // inflated layout's own look show through.
                attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                accept.setOnClickListener {
                    Permission.askPermissions(this)
                    dialog?.dismiss()
                }
                refuse.setOnClickListener {
                    dialog?.dismiss()
                }
            } else {
                // The network is checked only after the permission is granted. The labelled return
                // leaves just this click lambda, so no sheet is shown.
                if (!Util.isNetworkConnected(this)) {
                    Toast.makeText(applicationContext, "网络连接异常，请检查您的网络", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val builder = AlertDialog.Builder(this)
                val view = View.inflate(this, R.layout.dialog_share, null)
                builder.setView(view)
                //设置dialog的显示长度
                dialog = builder.show()
                val attributes = dialog?.window?.attributes
                // The sheet is full width, has a transparent backdrop and is anchored to the
                // bottom of the screen.
                attributes!!.width = ViewGroup.LayoutParams.MATCH_PARENT
                //设置透明背景
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog?.window?.setGravity(Gravity.BOTTOM)
                val cancel = view.findViewById<ConstraintLayout>(R.id.share_cancel)
                cancel.setOnClickListener {
                    dialog?.dismiss()
                }
                val qq = view.findViewById<ConstraintLayout>(R.id.share_qq)
                val wx = view.findViewById<ConstraintLayout>(R.id.share_wx)
                val pyq = view.findViewById<ConstraintLayout>(R.id.share_pyq)
                // The base URL comes from online config, with a built-in fallback. The integer
                // under "tagid" is appended as text, so a tagid of 42 gives the base URL followed
                // by "42".
                val shareUrl = OnlineConfigAgent.getInstance().getConfigParams("ShareTagUrl","https://live.example/share/#/tag?tag_id=" )
                val umImage = UMImage(this, R.mipmap.share_icon)
                // This one web object is built each time the sheet opens and is reused by all
                // three platform buttons.
                val web =UMWeb( shareUrl + SPUtils.getInt(applicationContext, "tagid"))
                web.setTitle("快来看看有你想看的${SPUtils.getString(applicationContext, "tag")}直播吗？")//标题
                web.setThumb(umImage)  //缩略图
                web.setDescription("全网直播预告，在这就能看到！")//描述
                // This event is logged when the sheet opens, before any platform is picked. Each
                // button below then logs "XQ.TAGSHARE.CK" again, this time with its target name.
                val params = HashMap<String,Any>()
                val tag = SPUtils.getString(this, "tag")
                params.put("tab",tag as Any)
                Util.pushUtil(applicationContext, "XQ.TAGSHARE.CK",params)
                wx.setOnClickListener {
                    val params = HashMap<String,Any>()
                    params.put("target","微信")
                    Util.pushLog(this, "XQ.TAGSHARE.CK",params)
                    // WeChat and Moments both check the same package before sharing, while QQ
                    // checks its own. If the app is missing, a toast appears and nothing is
                    // shared.
                    if (!PackageUtils.isAppInstalled(this, "com.tencent.mm")) {
                        Toast.makeText(this, "请先安装应用", Toast.LENGTH_SHORT).show()
                    } else {

                        ShareAction(this).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN).share()

                    }
                }
                qq.setOnClickListener {
                    val params = HashMap<String,Any>()
                    params.put("target","QQ")
                    Util.pushLog(this, "XQ.TAGSHARE.CK",params)
                    if (!PackageUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
                        Toast.makeText(this, "请先安装应用", Toast.LENGTH_SHORT).show()
                    } else {
                        ShareAction(this).withMedia(web).setPlatform(SHARE_MEDIA.QQ).share()
                    }

                }
                pyq.setOnClickListener {
                    val params = HashMap<String,Any>()
                    params.put("target","朋友圈")
                    Util.pushLog(this, "XQ.TAGSHARE.CK",params)
                    if (!PackageUtils.isAppInstalled(this, "com.tencent.mm")) {
                        Toast.makeText(this, "请先安装应用", Toast.LENGTH_SHORT).show()
                    } else {
                        ShareAction(this).withMedia(web)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)//传入平台
                            .share()

                    }
                }

            }
        }

    }

    private fun initView() {
        // Util.setTitleText(this) is called before the layout is set.
        Util.setTitleText(this)
        setContentView(R.layout.activity_tag)
        val maitagtext = findViewById<TextView>(R.id.mai_tag_text)
        // The tag name is wrapped in "#" on both sides, so a tag of "music" shows as "#music#".
        maitagtext.text = "#" + SPUtils.getString(applicationContext, "tag") + "#"

        // Tab order is fixed: live comes first, upcoming second. No argument bundle is passed to
        // either fragment here.
        val pages: FragmentPagerItems = FragmentPagerItems.with(this)
            .add("正在直播", TagLivingFragment::class.java)
            .add("直播预告", TagPreViewFragment::class.java)
            .create()
        val adapter: FragmentPagerItemAdapter = FragmentPagerItemAdapter(
            supportFragmentManager, pages
        )
        val viewpager = findViewById<ViewPager>(R.id.tag_viewpager)
        // 设置 viewpager 和 Adapter
        viewpager.adapter = adapter
        // 设置tab和viewpager联动
        val tag_smartTabLayout = findViewById<SmartTabLayout>(R.id.tag_smartTabLayout)

        // This binds the tab strip to the same pager that holds the adapter, so tabs and pages
        // switch together.
        tag_smartTabLayout.setViewPager(findViewById<ViewPager>(R.id.tag_viewpager))
        tag_smartTabLayout.setOnTabClickListener(object : SmartTabLayout.OnTabClickListener {
            override fun onTabClicked(position: Int) {
            }
        })
    }

    private fun initData() {
        val params = HashMap<String,Any>()
        val tag = SPUtils.getString(applicationContext,"tag")
        params.put("tag",tag as Any)
        // Logs a tag view event with the current tag each time onCreate runs.
        Util.pushUtil(applicationContext, "XQ.TAG.CK",params)

    }

}
