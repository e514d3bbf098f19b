package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903088;
        public static final int font = 2130903317;
        public static final int fontProviderAuthority = 2130903319;
        public static final int fontProviderCerts = 2130903320;
        public static final int fontProviderFetchStrategy = 2130903321;
        public static final int fontProviderFetchTimeout = 2130903322;
        public static final int fontProviderPackage = 2130903323;
        public static final int fontProviderQuery = 2130903324;
        public static final int fontStyle = 2130903325;
        public static final int fontVariationSettings = 2130903326;
        public static final int fontWeight = 2130903327;
        public static final int ttcIndex = 2130903712;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034351;
        public static final int notification_icon_bg_color = 2131034352;
        public static final int ripple_material_light = 2131034390;
        public static final int secondary_text_default_material_light = 2131034417;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099761;
        public static final int compat_button_inset_vertical_material = 2131099762;
        public static final int compat_button_padding_horizontal_material = 2131099763;
        public static final int compat_button_padding_vertical_material = 2131099764;
        public static final int compat_control_corner_material = 2131099765;
        public static final int compat_notification_large_icon_max_height = 2131099766;
        public static final int compat_notification_large_icon_max_width = 2131099767;
        public static final int notification_action_icon_size = 2131099943;
        public static final int notification_action_text_size = 2131099944;
        public static final int notification_big_circle_margin = 2131099945;
        public static final int notification_content_margin_start = 2131099946;
        public static final int notification_large_icon_height = 2131099947;
        public static final int notification_large_icon_width = 2131099948;
        public static final int notification_main_column_padding_top = 2131099949;
        public static final int notification_media_narrow_margin = 2131099950;
        public static final int notification_right_icon_size = 2131099951;
        public static final int notification_right_side_padding_top = 2131099952;
        public static final int notification_small_icon_background_padding = 2131099953;
        public static final int notification_small_icon_size_as_large = 2131099954;
        public static final int notification_subtext_size = 2131099955;
        public static final int notification_top_pad = 2131099956;
        public static final int notification_top_pad_large_text = 2131099957;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165534;
        public static final int notification_bg = 2131165536;
        public static final int notification_bg_low = 2131165537;
        public static final int notification_bg_low_normal = 2131165538;
        public static final int notification_bg_low_pressed = 2131165539;
        public static final int notification_bg_normal = 2131165540;
        public static final int notification_bg_normal_pressed = 2131165541;
        public static final int notification_icon_background = 2131165542;
        public static final int notification_template_icon_bg = 2131165543;
        public static final int notification_template_icon_low_bg = 2131165544;
        public static final int notification_tile_bg = 2131165545;
        public static final int notify_panel_notification_icon_bg = 2131165546;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230759;
        public static final int action_divider = 2131230761;
        public static final int action_image = 2131230763;
        public static final int action_text = 2131230770;
        public static final int actions = 2131230772;
        public static final int async = 2131230808;
        public static final int blocking = 2131230822;
        public static final int chronometer = 2131230899;
        public static final int forever = 2131231054;
        public static final int icon = 2131231084;
        public static final int icon_group = 2131231086;
        public static final int info = 2131231124;
        public static final int italic = 2131231129;
        public static final int line1 = 2131231179;
        public static final int line3 = 2131231180;
        public static final int normal = 2131231248;
        public static final int notification_background = 2131231249;
        public static final int notification_main_column = 2131231250;
        public static final int notification_main_column_container = 2131231251;
        public static final int right_icon = 2131231383;
        public static final int right_side = 2131231384;
        public static final int tag_transition_group = 2131231527;
        public static final int tag_unhandled_key_event_manager = 2131231528;
        public static final int tag_unhandled_key_listeners = 2131231529;
        public static final int text = 2131231533;
        public static final int text2 = 2131231534;
        public static final int time = 2131231581;
        public static final int title = 2131231583;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296289;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427475;
        public static final int notification_action_tombstone = 2131427476;
        public static final int notification_template_custom_big = 2131427483;
        public static final int notification_template_icon_group = 2131427484;
        public static final int notification_template_part_chronometer = 2131427488;
        public static final int notification_template_part_time = 2131427489;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624497;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689808;
        public static final int TextAppearance_Compat_Notification_Info = 2131689809;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689811;
        public static final int TextAppearance_Compat_Notification_Time = 2131689814;
        public static final int TextAppearance_Compat_Notification_Title = 2131689816;
        public static final int Widget_Compat_NotificationActionContainer = 2131689986;
        public static final int Widget_Compat_NotificationActionText = 2131689987;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130903088};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903317, 2130903325, 2130903326, 2130903327, 2130903712};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130903319, 2130903320, 2130903321, 2130903322, 2130903323, 2130903324};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        private styleable() {
        }
    }
}
