/*
 * Wraps one AuthorData with the msg, status and search_flag accompanying it.
 */
package com.solnevik.LiveTrailer.bean

data class AuthorInfo(
    val msg:String,
    val search_flag:Boolean,
    val status:Int,
    val data:AuthorData
)
