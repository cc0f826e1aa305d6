/*
 * Unlike AuthorData, person and live are lists here, and every field, appoint_flag included, is
 * read-only.
 */
package com.solnevik.LiveTrailer.bean

data class SearchBean(
    val person:ArrayList<RoomInfo>,
    val live:ArrayList<RoomInfo>,
    val forecast:ArrayList<RoomInfo>,
    val po_id:Int,
    val po_img:String,
    val po_name:String,
    val po_platform_id:Int,
    val po_platform:String,
    val po_platform_img:String,
    val appoint_flag:Int
)
