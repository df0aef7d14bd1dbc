package com.qihoo.gamecenter.sdk.in;

public final class R {
    private R() {}

    public static final class anim {
        public static final int umcsdk_anim_loading = 0x7f01000c;

        private anim() {}
    }

    public static final class drawable {
        public static final int qihoo360_a_bg = 0x7f060062;
        public static final int qihoo360_a_orange_icon = 0x7f060063;
        public static final int qihoo360_a_upglide = 0x7f060064;
        public static final int qihoo360bg_text_bounced = 0x7f060065;
        public static final int umcsdk_check_image = 0x7f060069;
        public static final int umcsdk_exception_bg = 0x7f06006a;
        public static final int umcsdk_exception_icon = 0x7f06006b;
        public static final int umcsdk_get_smscode_btn_bg = 0x7f06006c;
        public static final int umcsdk_load_complete_w = 0x7f06006d;
        public static final int umcsdk_load_dot_white = 0x7f06006e;
        public static final int umcsdk_login_btn_bg = 0x7f06006f;
        public static final int umcsdk_login_btn_normal = 0x7f060070;
        public static final int umcsdk_login_btn_press = 0x7f060071;
        public static final int umcsdk_login_btn_unable = 0x7f060072;
        public static final int umcsdk_mobile_logo = 0x7f060073;
        public static final int umcsdk_return_bg = 0x7f060074;
        public static final int umcsdk_shape_input = 0x7f060075;
        public static final int umcsdk_sms_normal = 0x7f060076;
        public static final int umcsdk_sms_press = 0x7f060077;
        public static final int umcsdk_sms_unable = 0x7f060078;
        public static final int umcsdk_toast_bg = 0x7f060079;
        public static final int umcsdk_uncheck_image = 0x7f06007a;

        private drawable() {}
    }

    public static final class style {
        public static final int chinamobileloginDialog = 0x7f0b0164;
        public static final int cmTheme = 0x7f0b0165;
        public static final int progressDialog = 0x7f0b0166;

        private style() {}
    }

    public static final class xml {
        public static final int f_file_paths = 0x7f0d0000;

        private xml() {}
    }
}
