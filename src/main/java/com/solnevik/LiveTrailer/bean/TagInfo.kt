package com.solnevik.LiveTrailer.bean

import java.util.ArrayList

/**
 *  标签实体
 */
data class TagInfo(
    val data: ArrayList<RoomInfo>,
    val status: Int,
    val msg: String,
    val search_flag: Boolean
)
