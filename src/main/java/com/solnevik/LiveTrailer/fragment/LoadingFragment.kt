/*
 * Shows the loading page by playing the loading drawable in its image view through Glide, cropped
 * to fill the view.
 */
package com.solnevik.LiveTrailer.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.solnevik.LiveTrailer.R

/**
 *  加载中页面
 */
class LoadingFragment : Fragment() {
    private var mView : View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_loading,null)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One CenterCrop instance serves both transforms: the first applies to static images, and
        // the second wraps it so animated WebP frames get the same crop.
        val transformation = CenterCrop()
        // Glide.with(this) ties the request to this fragment's lifecycle, so loading stops when
        // the fragment is destroyed.
        Glide.with(this)
            .load(R.drawable.loading)
            .optionalTransform(transformation)
            .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
            .into(requireView().findViewById<ImageView>(R.id.loading_img)
            )
    }
}
