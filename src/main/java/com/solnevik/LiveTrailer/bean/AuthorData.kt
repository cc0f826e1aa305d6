/*
 * Groups single person and live RoomInfo entries with a forecast list; only appoint_flag can
 * change after construction.
 */
package com.solnevik.LiveTrailer.bean

data class AuthorData(
    val person:RoomInfo,
    val live:RoomInfo,
    val forecast:ArrayList<RoomInfo>,
    val po_id:Int,
    val po_name:String,
    val po_img:String,
    val po_platform_id:Int,
    val po_platform:String,
    val po_platform_img:String,
    var appoint_flag:Int,
    val po_tag:String
)
