/*
 * Shows the upcoming live rooms of the tag whose id is stored in preferences, loaded over Retrofit
 * once the fragment's first-show hook runs. initData puts the view into its loading state, starts
 * the request and registers a receiver. The callback then shows the list, the empty notice or the
 * failure notice. mList is shared by the adapter, by the receiver, which changes one room's
 * appointment flag, and by onActivityResult, which swaps in a returned room; both then redraw
 * through mAdapter. The reload button repeats initData, and onDestroyView unregisters the
 * receiver.
 */
package com.solnevik.LiveTrailer.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.gson.Gson
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.abstract_.BaseLazyLoadFragment
import com.solnevik.LiveTrailer.adapter.TagPreAdapter
import com.solnevik.LiveTrailer.bean.RoomInfo
import com.solnevik.LiveTrailer.bean.SearchInfo
import com.solnevik.LiveTrailer.utils.RecycleViewUtil
import com.solnevik.LiveTrailer.utils.SPUtils
import com.solnevik.LiveTrailer.utils.Util
import com.solnevik.LiveTrailer.view.MyRecyclerView
import kotlinx.android.synthetic.main.fragment_tagpreview.*
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TagPreViewFragment : BaseLazyLoadFragment() {
    private lateinit var mAdapter: TagPreAdapter
    private lateinit var mBean: SearchInfo
    private var mBroadcast: AppointNextBroadcast? = null
    /**
     * Replaced by the response's forecast list, and the adapter is built on that same object, so
     * the in-place edits below appear after notifyDataSetChanged.
     */
    private var mList = arrayListOf<RoomInfo>()

    override fun getLayoutId(): Int = R.layout.fragment_tagpreview

    override fun initView(rootView: View?) {

    }

    override fun onFragmentFirst() {
        super.onFragmentFirst()
        initData()
        initEvent()
    }

    private fun initData() {
        // CenterCrop is applied to plain bitmaps and, through WebpDrawableTransformation, to
        // animated WebP frames, so the loading animation is cropped either way.
        val transformation: Transformation<Bitmap> = CenterCrop()
        Glide.with(this)
            .load(R.drawable.loading)
            .optionalTransform(transformation)
            .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
            .into(tag_pre_loading_img)
        tag_pre_listview.visibility = View.GONE
        tag_pre_loading.visibility = View.VISIBLE
        tag_pre_load_fail.visibility = View.GONE
        netWorkMission()
        // A reload gets here again: the receiver of the last load is released first.
        mBroadcast?.let { context?.unregisterReceiver(it) }
        mBroadcast = AppointNextBroadcast()
        val mFilter = IntentFilter()
        mFilter.addAction("com.solnevik.livetrailer.appointnext")
        context?.registerReceiver(mBroadcast, mFilter)
    }

    private fun netWorkMission() {
        // Tag id and uuid are read again on every load, so a reload uses values changed since the
        // last one.
        val typeId = SPUtils.getInt(context, "tagid")
        val uuid = SPUtils.getString(context, "uuid")
        val call = Util.getRetrofit().getTagLives(typeId, uuid)
        call.enqueue(object :Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                // string() consumes the body stream, so the body can be read only once.
                val jsonStr = response?.body()?.string()
                Log.d("tagliving", "onResponse: $jsonStr")
                // An error status has no body: read as an empty answer, its status is not 200.
                mBean = Gson().fromJson(jsonStr ?: "{}", SearchInfo::class.java)
                // This is the status field inside the JSON, not the HTTP code; the "{}" fallback
                // has no status, so it lands in the failure branch.
                if (mBean.status == 200) {
                    if (mBean.data.forecast.size != 0){
                        try {
                            mList = mBean.data.forecast
                            // A detached fragment makes context!! or requireView() throw; the
                            // catch swallows that and any other exception, leaving the loading
                            // view as it was.
                            mAdapter = TagPreAdapter(context!!, mList, this@TagPreViewFragment)
                            val manager = LinearLayoutManager(context)
                            tag_pre_listview.layoutManager = manager
                            val params = hashMapOf<String, Int>()
                            params["top_decoration"] = 15
                            params["bottom_decoration"] = 15
                            requireView().findViewById<MyRecyclerView>(R.id.tag_pre_listview)
                                .addItemDecoration(RecycleViewUtil(params))
                            requireView().findViewById<MyRecyclerView>(R.id.tag_pre_listview)
                                .adapter = mAdapter
                            requireView().findViewById<MyRecyclerView>(R.id.tag_pre_listview)
                                .visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.tag_pre_loading)
                                .visibility = View.GONE
                        }catch (e:java.lang.Exception){

                        }

                    }else{
                        // With zero forecasts, the empty notice replaces the loading view, and the
                        // list stays hidden from initData.
                        tag_pre_empty.visibility = View.VISIBLE
                        tag_pre_loading.visibility = View.GONE
                    }
                } else {
                    // INVISIBLE, unlike GONE, keeps the loading view's space in the layout.
                    tag_pre_loading.visibility = View.INVISIBLE
                    tag_pre_load_fail.visibility = View.VISIBLE
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                tag_pre_loading.visibility = View.INVISIBLE
                tag_pre_load_fail.visibility = View.VISIBLE
            }

        })

    }


    private fun initEvent() {
        requireView().findViewById<TextView>(R.id.tag_living_reload).setOnClickListener{
            initData()
        }
    }


    // Updates the appointment flag of the matching live room and refreshes the list.
    inner class AppointNextBroadcast : BroadcastReceiver() {
        /**
         * Inner, so it reads and edits this fragment's mList and mAdapter.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val currentId = intent?.getIntExtra("liveId", -1)
            val appointNext = intent?.getIntExtra("appointNextFlag", -1)
            // Only an intent with both extras set, neither equal to -1, passes; for example,
            // liveId 7 with appointNextFlag 1 sets flag 1 on the room whose live_id is 7. A null
            // intent also passes, but the loop's null check then changes nothing.
            if ((currentId == null || currentId != -1) && (appointNext == null || appointNext != -1)) {
                for (i in 0 until mList.size) {
                    if (currentId != null && mList[i].live_id == currentId) {
                        // The break stops at the first room with that id, so later duplicates keep
                        // their old flag.
                        mList[i].appointNext_flag = appointNext!!
                        break
                    }
                }
                // The list is redrawn even when no room matched; a tag without forecasts has none.
                if (::mAdapter.isInitialized) mAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result must carry a bundle holding the RoomInfo under "bean" and its list position
        // under "i"; bundle!! throws when data or the bundle is absent.
        val bundle = data?.getBundleExtra("bundle")
        val bean = bundle?.getSerializable("bean") as RoomInfo?
        val itemPos = bundle!!.getInt("i")
        bean?.run {
            // The returned room replaces the entry at position i, so that index must still be
            // valid in the current mList.
            mList[itemPos] = this
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the receiver from the latest initData is registered, since each reload releases the
        // previous one first.
        if (mBroadcast != null) {
            context?.unregisterReceiver(mBroadcast)
        }
    }
}
