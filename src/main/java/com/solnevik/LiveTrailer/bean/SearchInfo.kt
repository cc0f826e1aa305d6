/*
 * Wraps one SearchBean with msg, status and a search_flag boolean.
 */
package com.solnevik.LiveTrailer.bean

data class SearchInfo(
    val data:SearchBean,
    val msg:String,
    val status:Int,
    val search_flag:Boolean
)
