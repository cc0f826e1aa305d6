// Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig (the app's agconnect-services
// configuration). Written from the push library's calls only. This machine has no HMS Core; nothing
// here reads the configuration, so an overlay is accepted and not opened.
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {

    private AGConnectServicesConfig() {
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public void overlayWith(LazyInputStream input) {
    }
}
