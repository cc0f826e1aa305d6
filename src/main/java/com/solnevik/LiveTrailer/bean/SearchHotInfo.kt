/*
 * Carries a list of SearchHotBean entries alongside msg and status.
 */
package com.solnevik.LiveTrailer.bean

data class SearchHotInfo(
    val hot_search:ArrayList<SearchHotBean>,
    val msg:String,
    val status:Int
)
