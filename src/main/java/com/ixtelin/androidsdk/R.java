package com.ixtelin.androidsdk;

public final class R {

    public static final class anim {

        public static final int blink = 2131034131;

        public static final int blink_lo = 2131034132;

        public static final int fade_in = 2131034139;

        public static final int fade_out = 2131034140;

    }

    public static final class attr {

        public static final int buttonLayoutResourceId = 2130772202;

        public static final int separatedSpaceWidth = 2130772204;

        public static final int stackedSpaceHeight = 2130772203;

        public static final int imageAspectRatioAdjust = 2130772417;

        public static final int imageAspectRatio = 2130772418;

        public static final int circleCrop = 2130772419;

        public static final int buttonSize = 2130772507;

        public static final int colorScheme = 2130772508;

        public static final int scopeUris = 2130772509;

    }

    public static final class animator {

        public static final int slide_down_entry = 2131099650;

        public static final int slide_down_exit = 2131099651;

        public static final int slide_left_entry = 2131099652;

        public static final int slide_left_exit = 2131099653;

        public static final int slide_right_entry = 2131099654;

        public static final int slide_right_exit = 2131099655;

        public static final int slide_up_entry = 2131099656;

        public static final int slide_up_exit = 2131099657;

    }

    public static final class color {

        public static final int common_google_signin_btn_text_dark_default = 2131689628;

        public static final int common_google_signin_btn_text_dark_disabled = 2131689629;

        public static final int common_google_signin_btn_text_dark_focused = 2131689630;

        public static final int common_google_signin_btn_text_dark_pressed = 2131689631;

        public static final int common_google_signin_btn_text_light_default = 2131689632;

        public static final int common_google_signin_btn_text_light_disabled = 2131689633;

        public static final int common_google_signin_btn_text_light_focused = 2131689634;

        public static final int common_google_signin_btn_text_light_pressed = 2131689635;

        public static final int common_google_signin_btn_text_dark = 2131689842;

        public static final int common_google_signin_btn_text_light = 2131689843;

    }

    public static final class dimen {

        public static final int bg_tooltip_padding_bottom = 2131427554;

        public static final int bg_tooltip_padding_left = 2131427555;

        public static final int bg_tooltip_padding_right = 2131427556;

        public static final int bg_tooltip_padding_top = 2131427557;

        public static final int bg_tooltip_pointer_padding_bottom = 2131427558;

    }

    public static final class drawable {

        public static final int apx_rounded_corner = 2130837611;

        public static final int cancel = 2130837687;

        public static final int common_full_open_on_phone = 2130837745;

        public static final int common_google_signin_btn_icon_dark = 2130837746;

        public static final int common_google_signin_btn_icon_dark_focused = 2130837747;

        public static final int common_google_signin_btn_icon_dark_normal = 2130837748;

        public static final int common_google_signin_btn_icon_light = 2130837751;

        public static final int common_google_signin_btn_icon_light_focused = 2130837752;

        public static final int common_google_signin_btn_icon_light_normal = 2130837753;

        public static final int common_google_signin_btn_text_dark = 2130837755;

        public static final int common_google_signin_btn_text_dark_focused = 2130837756;

        public static final int common_google_signin_btn_text_dark_normal = 2130837757;

        public static final int common_google_signin_btn_text_light = 2130837760;

        public static final int common_google_signin_btn_text_light_focused = 2130837761;

        public static final int common_google_signin_btn_text_light_normal = 2130837762;

        public static final int ic_cancel = 2130839482;

        public static final int ic_close_black = 2130839483;

        public static final int ic_close_circle_black = 2130839484;

        public static final int ic_close_circle_white = 2130839485;

        public static final int ic_close_white = 2130839486;

        public static final int modal_default_background = 2130839664;

        public static final int modal_sharp_corner = 2130839665;

        public static final int screen_background_dark_transparent = 2130840023;

        public static final int white_circle_128 = 2130840013;

    }

    public static final class id {

        public static final int adjust_height = 2131820674;

        public static final int adjust_width = 2131820675;

        public static final int auto = 2131820628;

        public static final int dark = 2131820708;

        public static final int icon_only = 2131820706;

        public static final int light = 2131820709;

        public static final int none = 2131820603;

        public static final int standard = 2131820604;

        public static final int wide = 2131820707;

        public static final int header = 2131821527;

        public static final int dismiss_button = 2131821805;

        public static final int ok_button = 2131821806;

        public static final int buttonsLayout = 2131821799;

        public static final int buttons = 2131821798;

        public static final int closeButton = 2131821812;

        public static final int okButton = 2131821811;

        public static final int roundedCorner = 2131822706;

        public static final int item1 = 2131822705;

        public static final int ixtelin_toast_container = 2131821796;

        public static final int ixtelin_helper_text = 2131821797;

        public static final int body = 2131821814;

        public static final int cancelImage = 2131821802;

        public static final int content_text_view = 2131821804;

        public static final int dialogContent = 2131821810;

        public static final int dialogTitle = 2131821809;

        public static final int dismiss = 2131821813;

        public static final int helper_image_view = 2131821803;

        public static final int html_layout = 2131821816;

        public static final int in_app_dialog_layout_1 = 2131821801;

        public static final int inapp_modal_media_header_body = 2131821819;

        public static final int info_image = 2131821808;

        public static final int mediaView = 2131821815;

        public static final int modal_content = 2131821818;

        public static final int modal_layout = 2131821820;

        public static final int progress = 2131821817;

        public static final int web_view = 2131821221;

    }

    public static final class integer {

        public static final int google_play_services_version = 2131623949;

    }

    public static final class layout {

        public static final int image_text_button_dialog = 2130968824;

        public static final int inapp_dialog_layout_top_bottom = 2130968826;

        public static final int inapp_fullscreen_button = 2130968827;

        public static final int inapp_fullscreen_header_body_media = 2130968828;

        public static final int inapp_fullscreen_header_media_body = 2130968829;

        public static final int inapp_fullscreen_media_header_body = 2130968830;

        public static final int inapp_html_layout = 2130968831;

        public static final int inapp_modal_button = 2130968832;

        public static final int inapp_modal_close_outside_meadia_header_body = 2130968833;

        public static final int inapp_modal_header_body_media = 2130968834;

        public static final int inapp_modal_header_media_body = 2130968835;

        public static final int inapp_modal_layout = 2130968836;

        public static final int inapp_modal_media_header_body = 2130968837;

        public static final int helper_layout = 2130968822;

    }

    public static final class raw {

        public static final int helper_messages_config = 2131230750;
    }

    public static final class string {

        public static final int cancel = 2131361997;

        public static final int ok = 2131362336;

        public static final int close = 2131362021;

        public static final int common_google_play_services_enable_button = 2131361834;

        public static final int common_google_play_services_enable_text = 2131361835;

        public static final int common_google_play_services_enable_title = 2131361836;

        public static final int common_google_play_services_install_button = 2131361837;

        public static final int common_google_play_services_install_title = 2131361839;

        public static final int common_google_play_services_notification_ticker = 2131361840;

        public static final int common_google_play_services_unsupported_text = 2131361842;

        public static final int common_google_play_services_update_button = 2131361843;

        public static final int common_google_play_services_update_text = 2131361844;

        public static final int common_google_play_services_update_title = 2131361845;

        public static final int common_google_play_services_updating_text = 2131361846;

        public static final int common_google_play_services_wear_update_text = 2131361847;

        public static final int common_open_on_phone = 2131361848;

        public static final int common_signin_button_text = 2131361849;

        public static final int common_signin_button_text_long = 2131361850;

        public static final int helper_image = 2131362199;

        public static final int common_google_play_services_unknown_issue = 2131361841;
    }

    public static final class style {

        public static final int IxtelinTheme = 2131493038;

        public static final int IxtelinTheme_Html = 2131493042;

        public static final int IxtelinTheme_Html_Activity = 2131493043;

        public static final int IxtelinTheme_Html_DismissButton = 2131493044;

        public static final int IxtelinTheme_Modal = 2131493045;

        public static final int IxtelinTheme_Modal_Activity = 2131493046;

        public static final int IxtelinTheme_Modal_ButtonLayout = 2131493047;

        public static final int IxtelinTheme_Modal_DismissButton = 2131493048;

        public static final int IxtelinTheme_Modal_NoActionBar = 2131493049;
        public static final int IxtelinTheme_FullScreen = 2131493039;
        public static final int IxtelinTheme_FullScreen_ButtonLayout = 2131493040;
        public static final int IxtelinTheme_FullScreen_DismissButton = 2131493041;
        public static final int DialogAnimationsTop = 2131493114;
        public static final int DialogThemeFiFo = 2131493115;
        public static final int DialogThemeLeftRight = 2131493116;
        public static final int DialogThemeUpDown = 2131493117;
        public static final int DialogAnimationsBottom = 2131493113;
    }
    public static final class styleable {

        public static final int[] IxtelinButtonsLayout = new int[]{R.attr.buttonLayoutResourceId, R.attr.stackedSpaceHeight, R.attr.separatedSpaceWidth};

        public static final int IxtelinButtonsLayout_buttonLayoutResourceId = 0;

        public static final int IxtelinButtonsLayout_separatedSpaceWidth = 2;

        public static final int IxtelinButtonsLayout_stackedSpaceHeight = 1;

        public static final int[] LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};

        public static final int LoadingImageView_circleCrop = 2;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;

    }

}
