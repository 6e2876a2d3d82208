package com.eltanix.bf_swrve;

public final class R
{
	public static final class xml 
	{
		public static final int file_paths = 2131034112;
	}
	
	public static final class styleable
    {
		public static final int[] AdsAttrs = { 2130772001, 2130772002, 2130772003 };
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;

        public static final int[] LoadingImageView = { 2130772175, 2130772176, 2130772177 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int[] SignInButton = { 2130772207, 2130772208, 2130772209 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        public static final int[] Theme_Conversations = { 2130772221, 2130772222, 2130772223, 2130772224, 2130772225, 2130772226, 2130772227, 2130772228, 2130772229, 2130772230, 2130772231, 2130772232, 2130772233, 2130772234, 2130772235, 2130772236 };
        public static final int Theme_Conversations_conversationContentDescriptionStyle = 13;
        public static final int Theme_Conversations_conversationContentRatingBarContainerStyle = 15;
        public static final int Theme_Conversations_conversationContentRatingBarStyle = 14;
        public static final int Theme_Conversations_conversationContentStyle = 4;
        public static final int Theme_Conversations_conversationContentTrayBottomMargin = 1;
        public static final int Theme_Conversations_conversationControlButtonStyle = 5;
        public static final int Theme_Conversations_conversationControlLayoutMargin = 3;
        public static final int Theme_Conversations_conversationControlTrayStyle = 0;
        public static final int Theme_Conversations_conversationControlTrayTopMargin = 2;
        public static final int Theme_Conversations_conversationDialogButtonDefaultStyle = 9;
        public static final int Theme_Conversations_conversationDialogContentDefaultStyle = 8;
        public static final int Theme_Conversations_conversationInputMultiValueDescriptionStyle = 12;
        public static final int Theme_Conversations_conversationInputMultiValueItemStyle = 11;
        public static final int Theme_Conversations_conversationInputTextBoxDefaultStyle = 7;
        public static final int Theme_Conversations_conversationMVSpinner = 10;
        public static final int Theme_Conversations_conversationTextContentDefaultStyle = 6;
    }
	
	public static final class style
    {
		public static final int Theme_BaseConversations = 2131296291;
		public static final int Theme_Conversations = 2131296561;
		public static final int Theme_IAPTheme = 2131296562;
		public static final int Theme_InAppMessage = 2131296563;
		public static final int Theme_InAppMessageWithToolbar = 2131296564;
        public static final int cio__button_tray = 2131296644;
        public static final int cio__content_bold_textview = 2131296645;
        public static final int cio__content_textview = 2131296646;
        public static final int cio__control_button = 2131296647;
        public static final int cio__conversation_content_box = 2131296648;
        public static final int cio__description_item = 2131296649;
        public static final int cio__dialog_button = 2131296650;
        public static final int cio__dialog_textview = 2131296651;
        public static final int cio__edit_box = 2131296652;
        public static final int cio__list_help_text = 2131296653;
        public static final int cio__mv_description_item = 2131296654;
        public static final int cio__mv_item = 2131296655;
        public static final int cio__np_displayCell = 2131296656;
        public static final int cio__rating_bar = 2131296657;
        public static final int cio__rating_bar_container = 2131296658;
    }
	
	public static final class string
    {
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
        public static final int swrve__indexTag = 2131165267;
    }

    public static final class layout 
    {
        public static final int swrve__conversation_fragment = 2130903099;
        public static final int swrve__multiinput = 2130903100;
    }

    public static final class integer
    {
        public static final int google_play_services_version = 2131558404;
    }

    public static final class id
    {
        public static final int adjust_height = 2131492903;
        public static final int adjust_width = 2131492904;
        public static final int auto = 2131492919;
        public static final int dark = 2131492920;
        public static final int icon_only = 2131492916;
        public static final int light = 2131492921;
        public static final int none = 2131492883;
        public static final int standard = 2131492917;
        public static final int swrve__MIV_Header = 2131493025;
        public static final int swrve__content = 2131493022;
        public static final int swrve__controls = 2131493023;
        public static final int swrve__conversation_modal = 2131493021;
        public static final int swrve__full_screen = 2131493024;
        public static final int wide = 2131492918;
    }

    public static final class drawable
    {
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
        public static final int star_empty = 2130837660;
        public static final int star_full = 2130837661;
        public static final int swrve__rating_bar = 2130837662;
    }

    public static final class dimen
    {
        public static final int swrve__content_tray_bottom_margin = 2131230848;
        public static final int swrve__control_tray_item_margin = 2131230849;
        public static final int swrve__control_tray_top_margin = 2131230850;
        public static final int swrve__conversation_max_modal_width = 2131230851;
        public static final int swrve__conversation_min_modal_top_bottom_padding = 2131230852;
    }

    public static final class color
    {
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

    public static final class attr
    {
        public static final int adSize = 2130772001;
        public static final int adSizes = 2130772002;
        public static final int adUnitId = 2130772003;
        public static final int buttonSize = 2130772207;
        public static final int circleCrop = 2130772177;
        public static final int colorScheme = 2130772208;
        public static final int conversationContentDescriptionStyle = 2130772234;
        public static final int conversationContentRatingBarContainerStyle = 2130772236;
        public static final int conversationContentRatingBarStyle = 2130772235;
        public static final int conversationContentStyle = 2130772225;
        public static final int conversationContentTrayBottomMargin = 2130772222;
        public static final int conversationControlButtonStyle = 2130772226;
        public static final int conversationControlLayoutMargin = 2130772224;
        public static final int conversationControlTrayStyle = 2130772221;
        public static final int conversationControlTrayTopMargin = 2130772223;
        public static final int conversationDialogButtonDefaultStyle = 2130772230;
        public static final int conversationDialogContentDefaultStyle = 2130772229;
        public static final int conversationInputMultiValueDescriptionStyle = 2130772233;
        public static final int conversationInputMultiValueItemStyle = 2130772232;
        public static final int conversationInputTextBoxDefaultStyle = 2130772228;
        public static final int conversationMVSpinner = 2130772231;
        public static final int conversationTextContentDefaultStyle = 2130772227;
        public static final int imageAspectRatio = 2130772176;
        public static final int imageAspectRatioAdjust = 2130772175;
        public static final int scopeUris = 2130772209;
    }
}
