/*
 * Pairs a content string with its id and half_life_time integer.
 */
package com.solnevik.LiveTrailer.bean

data class SearchHotBean(
    val id:Int,
    val content:String,
    val half_life_time:Int
    )
