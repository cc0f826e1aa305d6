/*
 * Lazily loads and shows the live rooms for one tag, reading the tag id and uuid from SPUtils. The
 * first call to onFragmentFirst runs initData and then initEvent. initData resets the page to a
 * loading animation and calls netWorkMission, which sends the request through Retrofit. The
 * callback parses the JSON with Gson into SearchInfo and ends in one of three states: a grid of
 * rooms, an empty notice, or a failure notice. The reload button runs initData again, which starts
 * the whole sequence over.
 */
package com.solnevik.LiveTrailer.fragment

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.gson.Gson
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.abstract_.BaseLazyLoadFragment
import com.solnevik.LiveTrailer.adapter.LiveBroadcastAdapter
import com.solnevik.LiveTrailer.bean.RoomInfo
import com.solnevik.LiveTrailer.bean.SearchInfo
import com.solnevik.LiveTrailer.utils.JumpUtil
import com.solnevik.LiveTrailer.utils.SPUtils
import com.solnevik.LiveTrailer.utils.Util
import kotlinx.android.synthetic.main.fragment_tagliving.*
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TagLivingFragment : BaseLazyLoadFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_tagliving

    }

    override fun initView(rootView: View?) {

    }

    /**
     * Loading starts in this base-class callback rather than in initView, which is left empty.
     */
    override fun onFragmentFirst() {
        super.onFragmentFirst()
        initData()
        initEvent()

    }



    lateinit var mBean: SearchInfo
    lateinit var mAdapter: LiveBroadcastAdapter
    /**
     * On success this becomes the response's live list, and the adapter and the click handler both
     * read from it.
     */
    var mList = arrayListOf<RoomInfo>()


    private fun initData() {
        // The same CenterCrop is applied to static bitmaps and to each animated WebP frame, so the
        // loading image is cropped the same way in both forms.
        val transformation: Transformation<Bitmap> = CenterCrop()
        Glide.with(this).load(R.drawable.loading).optionalTransform(
            transformation
        ).optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
            .into(tag_loading_img)
        // Before each request only the loading view is visible. The callback then shows exactly
        // one outcome.
        tag_living_gridview.visibility=View.GONE
        tag_loading.visibility=View.VISIBLE
        tag_load_fail.visibility=View.GONE
        netWorkMission()

    }

    private fun netWorkMission() {
            val service = Util.getRetrofit()
        Log.d("tagliving", "netWorkMission: "+SPUtils.getInt(context,"tagid"))
            // The tag and user identifiers are read from SPUtils at call time, so a reload uses
            // the current stored values.
            val call=service.getTagLives(
                SPUtils.getInt(
                    context,
                    "tagid"
                ), SPUtils.getString(
                    context,
                    "uuid"
                )
            )
            // enqueue runs the call off the main thread. On Android, Retrofit delivers these
            // callbacks on the main thread, which lets them change views directly.
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>?,
                    response: Response<ResponseBody>?
                ) {
                    // The body can be read only once, so it is kept in str for both the log and
                    // the parse.
                    var str= response?.body()?.string()
                    Log.d("tagliving", "onResponse: "+str)

                    // An error status has no body: read as an empty answer, its status is not 200.
                    mBean=Gson().fromJson(str ?: "{}",SearchInfo::class.java)
                    if (mBean.status==200){
                        try {
                            // An empty live list shows the empty notice and hides the loader,
                            // while the grid stays hidden.
                            if(mBean.data.live.size==0){
                                tag_empty.visibility=View.VISIBLE
                                tag_loading.visibility=View.GONE
                                return
                            }
                            // A new adapter is built on each success, so a reload replaces the
                            // previous grid contents.
                            mList=mBean.data.live
                            mAdapter=LiveBroadcastAdapter(context,mList,this@TagLivingFragment,0)
                            tag_living_gridview.adapter=mAdapter
                            tag_living_gridview.visibility=View.VISIBLE
                            tag_loading.visibility=View.GONE



                            // Position i indexes both mBean.data.live and mList, which are the
                            // same list after the assignment above. The click reports the tab, the
                            // tag and the room's po_name, then opens the detail page for that
                            // room.
                            tag_living_gridview.setOnItemClickListener { _, _, i, _ ->

                                var map= hashMapOf<String,Any>()
                                map["tab"]="正在直播"
                                map["tag"]=mBean.data.live[i].live_tag as Any
                                map["zbname"]=mBean.data.live[i].po_name as Any
                                Util.pushUtil(context,"XQ.TAGLIVE.CK",map)
                                JumpUtil.JumpToDetail(
                                    this@TagLivingFragment, context, mList[i], -1, 1
                                )
                            }
                        }
                        catch (e:Exception){

                        }

                    } else {
                        // Any status other than 200 shows the failure notice, from which the
                        // reload button can retry.
                        tag_loading.visibility=View.INVISIBLE
                        tag_load_fail.visibility=View.VISIBLE
                    }



                }

                // A transport failure ends in the same failure state as a bad status.
                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    tag_loading.visibility=View.INVISIBLE
                    tag_load_fail.visibility=View.VISIBLE

                }

            })
        }



    private fun initEvent(){
        // Reloading repeats the loading reset and issues a fresh request.
        tag_living_reload.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initData()

            }

        })
    }




    }
