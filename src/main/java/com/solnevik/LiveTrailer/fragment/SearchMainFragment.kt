/*
 * Builds the search landing screen from two sources: past queries stored in the SQLite table
 * searchhistroy, and hot search terms fetched over Retrofit. onViewCreated runs a fixed order: the
 * rows are read into strings, reduced into list, and then both grids are bound. The history
 * adapter holds list itself and the hot adapter holds hotList itself, so later changes go through
 * those same objects plus notifyDataSetChanged. Hot terms arrive asynchronously after the grids
 * exist. The delete-all link empties the table and the shown history, then hides the history
 * header.
 */
package com.solnevik.LiveTrailer.fragment

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.adapter.SearchTagAdapter
import com.solnevik.LiveTrailer.bean.SearchHotInfo
import com.solnevik.LiveTrailer.db.SearchDBHelper
import com.solnevik.LiveTrailer.utils.Util

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchMainFragment : Fragment() {
    private var mView: View? = null
    private var mHelper:SearchDBHelper?=null
    private var strings=ArrayList<String>()
    private var list = ArrayList<String>()
    private var mHistoryAdapter: SearchTagAdapter? = null
    private var mHotAdapter: SearchTagAdapter? = null
    private var hotList=ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_searchmain, null)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initEvent()
    }

    private fun initView() {

    }

    private fun initData() {
        // The helper must exist before initHistroyStrings opens a database through it.
        mHelper= SearchDBHelper(context)
        initHistroyStrings()
        initHistroyView()
        // Must follow initHistroyView, because initHistroyView replaces list with a new object and
        // the adapter has to receive that final instance.
        initRecyclerView()
        initHotData()
    }

    private fun initEvent() {
        requireView().findViewById<TextView>(R.id.search_deleteall).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                var db:SQLiteDatabase?=mHelper?.writableDatabase
                db?.execSQL("delete from searchhistroy where 1=1")
                db?.close()
                // This clears list in place because the adapter holds this exact object; assigning
                // a new list would leave the grid showing the old entries. strings keeps its rows,
                // but nothing reads strings again.
                list.clear()
                mHistoryAdapter?.notifyDataSetChanged()
                requireView().findViewById<ImageView>(R.id.search_main_history_icon).visibility=View.GONE
                requireView().findViewById<TextView>(R.id.seatch_main_history_text).visibility=View.GONE
                requireView().findViewById<TextView>(R.id.search_deleteall).visibility=View.GONE
            }
        })
    }

    private fun initHistroyStrings(){
        var db:SQLiteDatabase ?=mHelper?.writableDatabase
        var cursor = db?.query("searchhistroy",null,null,null,null,null,null)
        // On an empty table moveToFirst returns false, so strings stays empty and the history
        // header gets hidden later.
        if(cursor!=null&&cursor.moveToFirst()){
            do{
                // Rows come in query order, and the reverse walk in initHistroyView treats the
                // last row as the newest.
                strings.add(cursor.getString(cursor.getColumnIndex("text")))
            }while (cursor.moveToNext())
        }
        cursor?.close()
        db?.close()
    }

    private fun initHistroyView(){
        list=ArrayList<String>()
        // newest entries first, without duplicates or blanks, at most 6
        for(i in strings.size-1 downTo 0){
            // Example: strings ["a","b","a",""] is walked from the end: "" is skipped, "a" is
            // added, "b" is added, and the second "a" is a duplicate, giving ["a","b"].
            if(!list.contains(strings[i])&&strings[i]!="") {
                list.add(strings[i])
                if (list.size == 6)
                    break
            }
        }
        // With no usable history, the icon, title and delete link are hidden, so only the hot grid
        // shows.
        if(list.size==0){
            requireView().findViewById<ImageView>(R.id.search_main_history_icon).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.seatch_main_history_text).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.search_deleteall).visibility=View.GONE
        }
    }

    private fun initRecyclerView(){
        var layoutManager= GridLayoutManager(context,3)
        requireView().findViewById<RecyclerView>(R.id.search_main_history_view).layoutManager=layoutManager
        var hoLayoutManager=GridLayoutManager(context,3)
        requireView().findViewById<RecyclerView>(R.id.search_main_hot_view).layoutManager=hoLayoutManager

        // The adapters hold list and hotList themselves, not copies, which is why later in-place
        // edits plus notify calls update the grids.
        mHistoryAdapter=SearchTagAdapter(list, context = context)
        mHotAdapter=SearchTagAdapter(hotList, context = context)
        requireView().findViewById<RecyclerView>(R.id.search_main_history_view).adapter=mHistoryAdapter
        requireView().findViewById<RecyclerView>(R.id.search_main_hot_view).adapter=mHotAdapter

    }

    private fun initHotData(){
        val service=Util.getRetrofit()
        val call = service.hotSearch
        // enqueue returns at once. On Android, Retrofit runs the callback on the main thread, so
        // the adapter can be notified directly.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                // string() consumes the body, so it can be read only once.
                val strdata = response?.body()?.string()
                var data = Gson().fromJson(strdata,SearchHotInfo::class.java)
                // An error status or an empty body parses to nothing: the hot list stays empty.
                var data1=data?.hot_search ?: return
                // With an empty hot_search the range is 0..-1, so the loop does not run.
                for(i in 0..(data1.size-1)){
                    hotList.add(data1[i].content)
                }
                mHotAdapter?.notifyDataSetChanged()
            }

            // Failures are ignored, and the hot grid simply stays empty.
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {

            }
        })

    }
}
