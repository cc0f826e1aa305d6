// Stand-in for the Umeng share SDK's UMImage, a share thumbnail from a URL or a resource. The
// stand-in share sends text only, so the image is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }

    public UMImage(Context context, int resId) {
    }
}
