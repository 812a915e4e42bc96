package com.brabenix.updater;

public final class R {
    private R() {}

    public static final class color {
        public static final int add_button_background=2131034139;
        public static final int alt_blue=2131034140;
        public static final int black=2131034147;
        public static final int connected=2131034161;
        public static final int disconnected=2131034204;
        public static final int header_light_text=2131034209;
        public static final int header_text=2131034210;
        public static final int ic_launcher_background=2131034213;
        public static final int ic_public_key_background=2131034214;
        public static final int main_blue=2131034533;
        public static final int step_active=2131034707;
        public static final int step_done=2131034708;
        public static final int step_wait=2131034709;
        public static final int white=2131034721;

        private color() {}
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=2131099730;
        public static final int activity_vertical_margin=2131099731;
        public static final int fab_margin=2131099804;
        public static final int nav_header_height=2131100211;
        public static final int nav_header_vertical_spacing=2131100212;

        private dimen() {}
    }
    public static final class drawable {
        public static final int ic_baseline_add_to_home_screen_24=2131165290;
        public static final int ic_baseline_color_lens_24=2131165291;
        public static final int ic_baseline_format_paint_24=2131165292;
        public static final int ic_baseline_more_horiz_24=2131165293;
        public static final int ic_baseline_more_vert_24=2131165294;
        public static final int ic_baseline_power_24=2131165295;
        public static final int ic_baseline_save_24=2131165296;
        public static final int ic_baseline_vpn_key_24=2131165297;
        public static final int ic_launcher_background=2131165300;
        public static final int ic_launcher_foreground=2131165301;
        public static final int ic_menu_camera=2131165305;
        public static final int ic_menu_gallery=2131165306;
        public static final int ic_menu_slideshow=2131165307;
        public static final int ic_public_key_background=2131165312;
        public static final int ic_public_key_foreground=2131165313;
        public static final int side_nav_bar=2131165356;

        private drawable() {}
    }
    public static final class id {
        public static final int action_edit=2131230781;
        public static final int app_bar_main=2131230802;
        public static final int availableProgress=2131230810;
        public static final int availableVersionView=2131230811;
        public static final int button_save_options=2131230824;
        public static final int button_save_to_device=2131230825;
        public static final int buttonsLayout=2131230826;
        public static final int close_button=2131230853;
        public static final int colorName=2131230856;
        public static final int colorsContainer=2131230857;
        public static final int decorationButton=2131230885;
        public static final int deviceLoader=2131230894;
        public static final int deviceVersionView=2131230895;
        public static final int divider=2131230904;
        public static final int divider2=2131230905;
        public static final int divider_label=2131230906;
        public static final int drawer_layout=2131230915;
        public static final int editText=2131230923;
        public static final int editor_divider=2131230925;
        public static final int errorTextView=2131230933;
        public static final int fab=2131230937;
        public static final int fileSelector=2131230939;
        public static final int firmwareButton=2131230944;
        public static final int how_connect=2131230973;
        public static final int imagePreview=2131230981;
        public static final int imageView=2131230982;
        public static final int keyButton=2131230996;
        public static final int linearLayout=2131231006;
        public static final int linearLayout2=2131231007;
        public static final int mobile_navigation=2131231038;
        public static final int more_title=2131231045;
        public static final int nav_firmware=2131231072;
        public static final int nav_home=2131231073;
        public static final int nav_host_fragment_content_main=2131231075;
        public static final int nav_palletes=2131231076;
        public static final int nav_themes=2131231077;
        public static final int nav_view=2131231078;
        public static final int on_device_empty=2131231100;
        public static final int on_device_list=2131231101;
        public static final int on_smartphone_empty=2131231102;
        public static final int on_smartphone_list=2131231103;
        public static final int optionColor=2131231104;
        public static final int optionColorA=2131231105;
        public static final int optionColorB=2131231106;
        public static final int optionName=2131231107;
        public static final int palettesButton=2131231112;
        public static final int progress_layout=2131231129;
        public static final int publicKeyView=2131231130;
        public static final int radioFromFile=2131231132;
        public static final int radioFromSite=2131231133;
        public static final int save_button=2131231146;
        public static final int scrollView2=2131231156;
        public static final int seekBar=2131231168;
        public static final int sensitivitySeekBar=2131231174;
        public static final int textView2=2131231244;
        public static final int textView3=2131231245;
        public static final int textView5=2131231246;
        public static final int theme_options_list=2131231256;
        public static final int themesButton=2131231257;
        public static final int titleTextView=2131231261;
        public static final int title_on_device=2131231262;
        public static final int title_on_smartphone=2131231263;
        public static final int toolbar=2131231266;
        public static final int updateButton=2131231286;
        public static final int versionTextview=2131231288;

        private id() {}
    }
    public static final class layout {
        public static final int activity_firmware=2131427356;
        public static final int activity_import=2131427357;
        public static final int activity_main=2131427358;
        public static final int activity_palette_edit=2131427359;
        public static final int activity_theme_edit=2131427360;
        public static final int app_bar_main=2131427361;
        public static final int content_main=2131427362;
        public static final int fragment_firmware=2131427388;
        public static final int fragment_home=2131427389;
        public static final int fragment_palettes=2131427390;
        public static final int fragment_themes=2131427391;
        public static final int name_editor=2131427440;
        public static final int nav_header_main=2131427441;
        public static final int row_decoration_layout=2131427464;
        public static final int row_option_layout=2131427465;

        private layout() {}
    }
    public static final class menu {
        public static final int activity_main_drawer=2131492864;
        public static final int main=2131492867;

        private menu() {}
    }
    public static final class mipmap {
        public static final int ic_launcher=2131558400;
        public static final int ic_launcher_round=2131558401;
        public static final int ic_public_key_round=2131558402;

        private mipmap() {}
    }
    public static final class navigation {
        public static final int mobile_navigation=2131623936;

        private navigation() {}
    }
    public static final class raw {
        public static final int palette_preview=2131755008;

        private raw() {}
    }
    public static final class string {
        public static final int action_edit=2131820571;
        public static final int app_name=2131820573;
        public static final int click_to_select_file=2131820582;
        public static final int close=2131820583;
        public static final int create_palette_help=2131820589;
        public static final int create_theme_help=2131820590;
        public static final int device_not_connected=2131820591;
        public static final int device_status_title=2131820592;
        public static final int file_version=2131820598;
        public static final int firmware_process_title=2131820599;
        public static final int firmware_variant_title=2131820600;
        public static final int how_connect_device=2131820602;
        public static final int how_connect_title=2131820603;
        public static final int last_version_title=2131820607;
        public static final int menu_about=2131820643;
        public static final int menu_firmware=2131820644;
        public static final int menu_home=2131820645;
        public static final int menu_palettes=2131820646;
        public static final int menu_themes=2131820647;
        public static final int more_actions_title=2131820648;
        public static final int nav_header_desc=2131820687;
        public static final int nav_header_subtitle=2131820688;
        public static final int nav_header_title=2131820689;
        public static final int navigation_drawer_close=2131820690;
        public static final int navigation_drawer_open=2131820691;
        public static final int no_info=2131820692;
        public static final int public_key_share_desc=2131820698;
        public static final int save_to_device=2131820699;
        public static final int select_file_title=2131820701;
        public static final int start_button=2131820702;
        public static final int title_activity_firmware=2131820705;
        public static final int title_on_device=2131820706;
        public static final int title_on_smartphone=2131820707;
        public static final int updates_button=2131820708;
        public static final int upload_to_device=2131820709;

        private string() {}
    }
    public static final class style {
        public static final int Theme_ОбновлениеПрактик8=2131886716;
        public static final int Theme_ОбновлениеПрактик8_AppBarOverlay=2131886717;
        public static final int Theme_ОбновлениеПрактик8_NoActionBar=2131886718;
        public static final int Theme_ОбновлениеПрактик8_PopupOverlay=2131886719;

        private style() {}
    }
    public static final class xml {
        public static final int backup_rules=2132017152;
        public static final int data_extraction_rules=2132017153;
        public static final int file_path=2132017154;
        public static final int usb_filter=2132017160;

        private xml() {}
    }
}
