package com.eltanix.bf_localytics;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772001;
        public static final int adSizes = 2130772002;
        public static final int adUnitId = 2130772003;
        public static final int buttonSize = 2130772207;
        public static final int circleCrop = 2130772177;
        public static final int colorScheme = 2130772208;
        public static final int imageAspectRatio = 2130772176;
        public static final int imageAspectRatioAdjust = 2130772175;
        public static final int scopeUris = 2130772209;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131427442;
        public static final int common_google_signin_btn_text_dark_default = 2131427329;
        public static final int common_google_signin_btn_text_dark_disabled = 2131427330;
        public static final int common_google_signin_btn_text_dark_focused = 2131427331;
        public static final int common_google_signin_btn_text_dark_pressed = 2131427332;
        public static final int common_google_signin_btn_text_light = 2131427443;
        public static final int common_google_signin_btn_text_light_default = 2131427333;
        public static final int common_google_signin_btn_text_light_disabled = 2131427334;
        public static final int common_google_signin_btn_text_light_focused = 2131427335;
        public static final int common_google_signin_btn_text_light_pressed = 2131427336;
        public static final int common_google_signin_btn_tint = 2131427444;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837614;
        public static final int common_google_signin_btn_icon_dark = 2130837615;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837616;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837617;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837618;
        public static final int common_google_signin_btn_icon_disabled = 2130837619;
        public static final int common_google_signin_btn_icon_light = 2130837620;
        public static final int common_google_signin_btn_icon_light_focused = 2130837621;
        public static final int common_google_signin_btn_icon_light_normal = 2130837622;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837623;
        public static final int common_google_signin_btn_text_dark = 2130837624;
        public static final int common_google_signin_btn_text_dark_focused = 2130837625;
        public static final int common_google_signin_btn_text_dark_normal = 2130837626;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837627;
        public static final int common_google_signin_btn_text_disabled = 2130837628;
        public static final int common_google_signin_btn_text_light = 2130837629;
        public static final int common_google_signin_btn_text_light_focused = 2130837630;
        public static final int common_google_signin_btn_text_light_normal = 2130837631;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837632;
        public static final int googleg_disabled_color_18 = 2130837633;
        public static final int googleg_standard_color_18 = 2130837634;
    }

    public static final class id {
        public static final int adjust_height = 2131492903;
        public static final int adjust_width = 2131492904;
        public static final int auto = 2131492919;
        public static final int dark = 2131492920;
        public static final int icon_only = 2131492916;
        public static final int light = 2131492921;
        public static final int none = 2131492883;
        public static final int standard = 2131492917;
        public static final int wide = 2131492918;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558404;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131165220;
        public static final int common_google_play_services_enable_text = 2131165221;
        public static final int common_google_play_services_enable_title = 2131165222;
        public static final int common_google_play_services_install_button = 2131165223;
        public static final int common_google_play_services_install_text = 2131165224;
        public static final int common_google_play_services_install_title = 2131165225;
        public static final int common_google_play_services_notification_ticker = 2131165226;
        public static final int common_google_play_services_unknown_issue = 2131165227;
        public static final int common_google_play_services_unsupported_text = 2131165228;
        public static final int common_google_play_services_update_button = 2131165229;
        public static final int common_google_play_services_update_text = 2131165230;
        public static final int common_google_play_services_update_title = 2131165231;
        public static final int common_google_play_services_updating_text = 2131165232;
        public static final int common_google_play_services_wear_update_text = 2131165233;
        public static final int common_open_on_phone = 2131165234;
        public static final int common_signin_button_text = 2131165235;
        public static final int common_signin_button_text_long = 2131165236;
        public static final int s1 = 2131165238;
        public static final int s2 = 2131165239;
        public static final int s3 = 2131165240;
        public static final int s4 = 2131165241;
        public static final int s5 = 2131165242;
        public static final int s6 = 2131165243;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131296562;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
    }

    public static final class xml {
        public static final int file_paths = 2131034112;
    }
}
