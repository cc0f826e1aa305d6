// Stand-in for Huawei HMS's PackageManagerHelper; only its PackageStates values are used.
package com.huawei.hms.utils;

public class PackageManagerHelper {

    public enum PackageStates {
        ENABLED,
        NOT_INSTALLED
    }
}
