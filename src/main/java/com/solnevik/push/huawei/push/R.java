package com.solnevik.push.huawei.push;

public final class R {
    private R() {
    }
    public static final class string {
        public static final int hms_push_channel = 2131623991;
        public static final int hms_push_google = 2131623992;
        public static final int hms_push_vmall = 2131623993;
        public static final int push_cat_body = 2131624007;
        public static final int push_cat_head = 2131624008;

        private string() {
        }
    }
}
