/*
 * Shows each string of mList as one tag row in a RecyclerView and, on tap, broadcasts that row's
 * text. The click listener is attached once per holder, so the text is read at tap time rather
 * than tied to a position.
 */
package com.solnevik.LiveTrailer.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solnevik.LiveTrailer.R

import java.util.ArrayList

class SearchTagAdapter(val mList: ArrayList<String>, val context: Context?) :
    RecyclerView.Adapter<SearchTagAdapter.ViewHolder>() {
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.search_tag_text)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_tag, parent, false)
        val viewHolder = ViewHolder(view)

        // Tapping a tag broadcasts its text to the share receiver
        viewHolder.name.setOnClickListener {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "com.solnevik.sharetext"
            intent.putExtra("style", 1)
            // Because the text is read here, a recycled holder sends whatever onBindViewHolder
            // last bound to it.
            intent.putExtra("text", viewHolder.name.text)
            // If context is null, the tap does nothing.
            context?.sendBroadcast(intent)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes mList directly, so it must stay within getItemCount.
        holder.name.text = mList[position]
    }

    override fun getItemCount() = mList.size


}
