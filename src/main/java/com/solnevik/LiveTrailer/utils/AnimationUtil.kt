/*
 * Builds a rotation for spinning an image: one turn from 0 to 359 degrees every 500 ms at constant
 * speed, repeated with no end, about a pivot given in pixels.
 */
package com.solnevik.LiveTrailer.utils

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

class AnimationUtil {
    companion object{
        /**
         * 获取RotateAnimation，用于图片旋转
         *
         * @param centerW 旋转中心X坐标
         * @param centerH 旋转中心Y坐标
         *
         * @return RotateAnimation
         */
        fun getRotateAnimation(centerW: Int, centerH: Int): RotateAnimation {
            // Animation.ABSOLUTE makes centerW and centerH pixel offsets from the animated view's
            // own left and top edges, not fractions of its size.
            val animation = RotateAnimation(
                0f,
                359f,
                Animation.ABSOLUTE,
                centerW.toFloat(),
                Animation.ABSOLUTE,
                centerH.toFloat()
            )
            animation.setDuration(500)
            // Spins until cleared.
            animation.setRepeatCount(Animation.INFINITE)
            animation.setFillAfter(true)
            animation.setInterpolator(LinearInterpolator())
            return animation
        }
    }
}
