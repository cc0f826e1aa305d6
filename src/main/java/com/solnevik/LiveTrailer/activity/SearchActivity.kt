/*
 * Runs a search screen that shows a main fragment in the search container. Text can be submitted
 * from the keyboard's search action or from an in-app broadcast; each submission is saved to a
 * SQLite history table. The screen then either swaps in a loading fragment and starts a Retrofit
 * call, or shows a failure fragment when offline. The call's reply is parsed with Gson into
 * SearchInfo, whose search_flag picks an empty-result or result fragment and marks the pushed
 * event N or Y. The pending call and the receiver are kept as fields so onDestroy can cancel and
 * unregister them.
 */
package com.solnevik.LiveTrailer.activity

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.bean.SearchInfo
import com.solnevik.LiveTrailer.db.SearchDBHelper
import com.solnevik.LiveTrailer.fragment.LoadFailFragment
import com.solnevik.LiveTrailer.fragment.LoadingFragment
import com.solnevik.LiveTrailer.fragment.SearchEmptyFragment
import com.solnevik.LiveTrailer.fragment.SearchMainFragment
import com.solnevik.LiveTrailer.fragment.SearchResultFragment
import com.solnevik.LiveTrailer.utils.SPUtils
import com.solnevik.LiveTrailer.utils.Util

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set only in initView and in the offline branch of searchAuthor; the loading, result, empty
     * and callback failure swaps leave it unchanged.
     */
    private var mCurrentFragment: Fragment? = null
    private val searchList = ArrayList<String>()
    /**
     * Captured once when the activity object is built and used for most swaps, while the failure
     * swaps in the Retrofit callbacks call supportFragmentManager directly.
     */
    private val fragmentManager: FragmentManager = supportFragmentManager
    private var mBroadcast: ShareBroadcast = ShareBroadcast()
    private var mSearchHelper: SearchDBHelper = SearchDBHelper(this)
    private var mSearchMainFragment = SearchMainFragment()
    private var mSearchLoadingFragment: LoadingFragment = LoadingFragment()
    private var mSearchFailFragment: LoadFailFragment = LoadFailFragment()
    /**
     * initEvent runs once per onCreate, so this is always true there; focus is requested once and
     * the flag is then flipped.
     */
    private var isFirst = true
    /**
     * Each search overwrites this without cancelling the earlier call, so onDestroy cancels only
     * the most recent one.
     */
    private var mSearchCall: Call<ResponseBody>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The second argument 0 means no exit animation is played for the screen being covered.
        overridePendingTransition(R.anim.activity_open, 0)

        // initView must run first, because it sets the content view that initEvent searches with
        // findViewById.
        initView()
        initData()
        initEvent()
    }

    private fun initView() {
        setContentView(R.layout.activity_search)
        Util.setTitleText(this)
        // add is used rather than replace because the container is empty when the activity is
        // first built.
        fragmentManager.beginTransaction().add(R.id.search_fragment, mSearchMainFragment).commit()
        mCurrentFragment = mSearchMainFragment
    }

    private fun initData() {
        val filter = IntentFilter()
        filter.addAction("com.solnevik.sharetext")
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and the action string
        // must match the sender's exactly.
        ContextCompat.registerReceiver(this, mBroadcast, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun initEvent() {
        this.findViewById<TextView>(R.id.search_cancel).setOnClickListener(this)

        this.findViewById<AutoCompleteTextView>(R.id.search_edit_text).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when(actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        searchAuthor(this@SearchActivity.findViewById<AutoCompleteTextView>(R.id.search_edit_text).text.toString())
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search starts.
                return false
            }
        })
        if (isFirst) {
            focusEditText()
            isFirst = !isFirst
        }
    }

    private fun focusEditText() {
        //设置是否能获取焦点
        this.findViewById<AutoCompleteTextView>(R.id.search_edit_text).isFocusable = true
        //是否在触摸模式下获得焦点
        this.findViewById<AutoCompleteTextView>(R.id.search_edit_text).isFocusableInTouchMode = true
        //聚焦光标
        this.findViewById<AutoCompleteTextView>(R.id.search_edit_text).requestFocus()
        //设置弹出软件盘
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun searchAuthor(searchText: String) {

        // History is written before the network check, so offline searches are also recorded,
        // including an empty string.
        addSearchHelper(searchText)
        // Moves the cursor to the end of the text; for "abc" the length is 3, placing it after the
        // c.
        this.findViewById<AutoCompleteTextView>(R.id.search_edit_text).setSelection(searchText.length)

        if (Util.isNetworkConnected(this)) {
            // The loading fragment stays until a callback in startSearchMsg replaces it.
            fragmentManager.beginTransaction().replace(R.id.search_fragment, mSearchLoadingFragment).commit()
            startSearchMsg(searchText)

            // 隐藏键盘
            val v = this.findViewById<AutoCompleteTextView>(R.id.search_edit_text)
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden only on the online path; the offline branch leaves it as it
            // was.
            imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        else {
            fragmentManager.beginTransaction().replace(R.id.search_fragment, mSearchFailFragment).commit()
            mCurrentFragment = mSearchFailFragment
        }
    }

    private fun addSearchHelper(searchText: String) {
        val db: SQLiteDatabase = mSearchHelper.writableDatabase
        val values = ContentValues()
        values.put("text", searchText)
        // Each call inserts a new row, so repeating the same text stores duplicates. The table
        // name must match the helper's schema exactly as spelled, and the insert's result is not
        // checked.
        db.insert("searchhistroy", null, values)
        Log.d("SQLite", "数据库更新完成")
    }

    override fun onClick(v: View?) {

        when(v?.id) {

            R.id.search_cancel ->  finish()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when(ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Runs on every ACTION_DOWN anywhere in the window, before normal dispatch, which
                // still proceeds through super.
                Util.hideKeyboard(ev, this.findViewById<AutoCompleteTextView>(R.id.search_edit_text), this)
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    private fun startSearchMsg(searchName: String) {
        val retrofit = Util.getRetrofit()
        // The call is stored before enqueue so onDestroy can cancel it while the reply is pending.
        retrofit.searchMsg(searchName, SPUtils.getString(this, "uuid")).also { mSearchCall = it }
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                        try {
                            // If the body is null, msg is null and Gson returns null. Reading
                            // search_flag then throws, which the catch turns into the failure
                            // fragment; malformed JSON ends the same way.
                            val msg = response?.body()?.string()
                            Log.d("searchActivity", "onResponse: $msg")
                            val searchInfo = Gson().fromJson(msg, SearchInfo::class.java)

                            // Only an explicit false selects the empty fragment; any other value
                            // goes to the result branch.
                            if (searchInfo.search_flag == false){
                                // commitAllowingStateLoss is needed because the reply can arrive
                                // after the activity has saved its state, when commit would throw.
                                this@SearchActivity.fragmentManager.beginTransaction().replace(R.id.search_fragment, SearchEmptyFragment(searchInfo.data)).commitAllowingStateLoss()

                                val map = HashMap<String, String>()
                                map["zbname"] = searchName
                                map["result"] = "N"
                                // The same event key is pushed on both branches, and only the
                                // result field tells them apart.
                                Util.pushUtil(this@SearchActivity.applicationContext, "SY.SEARCH.IM", map)
                            }
                            else {
                                this@SearchActivity.fragmentManager.beginTransaction().replace(R.id.search_fragment, SearchResultFragment(searchInfo.data)).commitAllowingStateLoss()

                                val map = HashMap<String, String>()
                                map["zbname"] = searchName
                                map["result"] = "Y"
                                Util.pushUtil(this@SearchActivity.applicationContext, "SY.SEARCH.IM", map)
                            }

                        } catch (e: Exception) {
                            // A new LoadFailFragment instance is used here rather than the
                            // mSearchFailFragment field.
                            this@SearchActivity.supportFragmentManager.beginTransaction().replace(R.id.search_fragment, LoadFailFragment()).commitAllowingStateLoss()
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        // A search cancelled in onDestroy has no screen left to show its failure.
                        if (call?.isCanceled == true) return
                        this@SearchActivity.supportFragmentManager.beginTransaction().replace(R.id.search_fragment, LoadFailFragment()).commitAllowingStateLoss()
                        // The application context lets the toast show even if this activity is
                        // finishing.
                        Toast.makeText(this@SearchActivity.applicationContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    override fun onPause() {
        super.onPause()
        // Dropping focus on pause keeps the field from holding focus while the screen is in the
        // background.
        this.findViewById<AutoCompleteTextView>(R.id.search_edit_text).clearFocus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the registration in initData, so the receiver does not outlive the
        // activity; a search still waiting for its reply is cancelled for the same reason.
        unregisterReceiver(mBroadcast)
        mSearchCall?.cancel()
    }

    /**
     * 接收分享文本的广播
     */

    inner class ShareBroadcast : BroadcastReceiver() {
        /**
         * A missing style extra reads as -1, which matches no branch, so the broadcast is ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.getIntExtra("style", -1)) {

                1 -> {
                    // A null text clears the field and skips the search, so no history row is
                    // written.
                    val text = intent.getStringExtra("text")
                    this@SearchActivity.findViewById<AutoCompleteTextView>(R.id.search_edit_text)
                            .setText(text)
                    if (text != null) {
                        searchAuthor(text)
                    }
                }

                0 -> {

                    val editText = this@SearchActivity.findViewById<AutoCompleteTextView>(R.id.search_edit_text)
                    if (editText.text != null) {
                        // Offline, this branch shows a toast instead of calling searchAuthor, so
                        // neither the failure fragment nor a history row is produced.
                        if (!Util.isNetworkConnected(context)) {
                            Toast.makeText(context, "请检查网络设置", Toast.LENGTH_SHORT).show()
                        }
                        else {
                            searchAuthor(this@SearchActivity.findViewById<AutoCompleteTextView>(R.id.search_edit_text).text.toString())
                        }
                    }
                    else {
                        if (!Util.isNetworkConnected(context)) {
                            Toast.makeText(context, "请检查网络设置", Toast.LENGTH_SHORT).show()
                        }
                        else {
                            // Restores the main fragment, reusing the same instance first added in
                            // initView.
                            fragmentManager.beginTransaction().replace(R.id.search_fragment, mSearchMainFragment).commit()
                        }
                    }
                }
            }
        }
    }
}
