// Stand-in for Huawei AppGallery Connect's LazyInputStream: a configuration source the caller
// opens on demand by overriding get(Context). Written from the push library's use only.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

public abstract class LazyInputStream {

    public LazyInputStream(Context context) {
    }

    public abstract InputStream get(Context context);
}
