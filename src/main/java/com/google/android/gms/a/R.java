package com.google.android.gms.a;

/**
 * Integer resource IDs, grouped by nested class.
 */
public final class R {

    /**
     * The IDs here are consecutive except that 2131755118 has no constant.
     */
    public static final class string {

        /**
         * Fields assigned in the static block are not compile-time constants, so callers read them
         * at run time instead of copying the value in.
         */
        public static final int common_google_play_services_enable_button;
        public static final int common_google_play_services_enable_text;
        public static final int common_google_play_services_enable_title;
        public static final int common_google_play_services_install_button;
        public static final int common_google_play_services_install_text;
        public static final int common_google_play_services_install_title;
        public static final int common_google_play_services_notification_channel_name;
        public static final int common_google_play_services_notification_ticker;
        public static final int common_google_play_services_unsupported_text;
        public static final int common_google_play_services_update_button;
        public static final int common_google_play_services_update_text;
        public static final int common_google_play_services_update_title;
        public static final int common_google_play_services_updating_text;
        public static final int common_google_play_services_wear_update_text;
        public static final int common_open_on_phone;
        /**
         * These two have constant initializers, so the value is copied into any class that uses
         * them, and changing it means recompiling those classes.
         */
        public static final int common_signin_button_text = 2131755126;
        public static final int common_signin_button_text_long = 2131755127;

        static {
            common_google_play_services_enable_button = 2131755110;
            common_google_play_services_enable_text = 2131755111;
            common_google_play_services_enable_title = 2131755112;
            common_google_play_services_install_button = 2131755113;
            common_google_play_services_install_text = 2131755114;
            common_google_play_services_install_title = 2131755115;
            common_google_play_services_notification_channel_name = 2131755116;
            common_google_play_services_notification_ticker = 2131755117;
            common_google_play_services_unsupported_text = 2131755119;
            common_google_play_services_update_button = 2131755120;
            common_google_play_services_update_text = 2131755121;
            common_google_play_services_update_title = 2131755122;
            common_google_play_services_updating_text = 2131755123;
            common_google_play_services_wear_update_text = 2131755124;
            common_open_on_phone = 2131755125;
        }
    }

    /**
     * A second ID range. There are no constants for 2131230872 through 2131230881.
     */
    public static final class drawable {

        /**
         * Assigned in the static block, so it is not inlined into callers.
         */
        public static final int common_full_open_on_phone;
        public static final int common_google_signin_btn_icon_dark = 2131230854;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230855;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230856;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230857;
        public static final int common_google_signin_btn_icon_disabled = 2131230858;
        public static final int common_google_signin_btn_icon_light = 2131230859;
        public static final int common_google_signin_btn_icon_light_focused = 2131230860;
        public static final int common_google_signin_btn_icon_light_normal = 2131230861;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230862;
        public static final int common_google_signin_btn_text_dark = 2131230863;
        public static final int common_google_signin_btn_text_dark_focused = 2131230864;
        public static final int common_google_signin_btn_text_dark_normal = 2131230865;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230866;
        public static final int common_google_signin_btn_text_disabled = 2131230867;
        public static final int common_google_signin_btn_text_light = 2131230868;
        public static final int common_google_signin_btn_text_light_focused = 2131230869;
        public static final int common_google_signin_btn_text_light_normal = 2131230870;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230871;
        public static final int googleg_disabled_color_18 = 2131230882;
        public static final int googleg_standard_color_18 = 2131230883;

        static {
            common_full_open_on_phone = 2131230853;
        }
    }
}
