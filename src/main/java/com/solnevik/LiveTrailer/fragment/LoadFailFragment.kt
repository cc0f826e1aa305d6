/*
 * Shows the load-failure page. Tapping its reload text sends a broadcast with action
 * com.solnevik.sharetext and style 0, and whichever receiver listens for that action does the
 * actual reload.
 */
package com.solnevik.LiveTrailer.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.solnevik.LiveTrailer.R

/**
 *  加载失败页面
 */
class LoadFailFragment : Fragment() {
    private var mView : View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_loadfail,null)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.mai_reload).setOnClickListener{
            val intent = Intent()
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setAction("com.solnevik.sharetext")
            // This page always sends style 0 for receivers of this action to read.
            intent.putExtra("style",0)
            context?.sendBroadcast(intent)
        }
    }
}
